package cn.obbetor.android.base;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An ordered list that holds each element once: adding an element that is already in the list
 * (by equals) leaves the list unchanged.
 */
public class SetList<E> extends ArrayList<E> {

    @Override
    public boolean add(E e) {
        if (contains(e)) {
            return false;
        }
        return super.add(e);
    }

    @Override
    public void add(int index, E element) {
        if (!contains(element)) {
            super.add(index, element);
        }
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        boolean changed = false;
        for (E e : c) {
            changed |= add(e);
        }
        return changed;
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        boolean changed = false;
        for (E e : c) {
            if (!contains(e)) {
                super.add(index++, e);
                changed = true;
            }
        }
        return changed;
    }
}
