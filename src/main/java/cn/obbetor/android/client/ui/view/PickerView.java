/*
 * Shows a vertical scrolling list of strings in which the row in the middle of the visible window
 * counts as the chosen value. Items come from setItems or from a string array given in layout
 * attributes. The adapter pads both ends with blank rows, so the first visible position equals the
 * index of the centered item in the unpadded list. When scrolling stops, a scroll listener records
 * that first visible position in selectedPosition and snaps the list through
 * PickerViewListview.scrollToCenter; the getters derive the chosen item from it. Row height is
 * fixed once the view first gains window focus.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.client.R;

import java.util.ArrayList;
import java.util.Arrays;

public class PickerView extends RelativeLayout {

    private PickerViewListview listView = null;
    private PickerAdapter adapter = null;
    private boolean initialized = false;

    private Context context;
    /**
     * Number of rows shown at once; visibleCount / 2 is both the blank padding on each end and the
     * offset from the first visible row to the center row, so 3 gives one blank row per end.
     */
    private int visibleCount = 3;
    /**
     * First visible adapter position, which because of the padding is also the index of the
     * centered item in the caller's list.
     */
    private int selectedPosition = 0;
    private int centerPosition;
    /**
     * Height forced on every row in getView; stays 0 until onWindowFocusChanged divides the list
     * height by visibleCount.
     */
    private int itemHeight;

    private int highlightColor = Color.parseColor("#116b2b66");
    private ArrayList<String> items = null;
    private AbsListView.OnScrollListener scrollListener;
    private boolean circular = false;

    public PickerView(Context context) {
        super(context);
        initView(context);
    }

    public PickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Items must be read before initView, because initView hands them to setItems.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PickerView);
        int count = a.getIndexCount();
        int attr;
        for (int i = 0; i < count; i++) {

            attr = a.getIndex(i);
            // The cases compare the styleable index directly, so they follow the attribute order
            // declared in the PickerView styleable.
            switch (attr) {
                case 0: // string array resource with the items
                    int arrayId = a.getResourceId(attr, 0);
                    String[] itemArray = getResources().getStringArray(arrayId);
                    items = new ArrayList<String>(Arrays.asList(itemArray));
                    break;
                case 1: // number of visible rows
                    visibleCount = a.getInt(attr, 5);
                    break;
                case 2: // highlight color
                    highlightColor = Color.parseColor(a.getString(attr));
                    break;
            }
        }
        a.recycle();
        initView(context);
    }

    /**
     * The list calls this listener at the start of every snap, and setItems calls it when it
     * replaces items.
     */
    public void setSettleListener(PickerViewListview.SettleListener considerScrollSettled){
        listView.setSettleListener(considerScrollSettled);
    }

    public void selectItem(final int position) {
        // Posted so the selection runs on a later pass of the UI thread's queue; position is an
        // index into the caller's list and becomes the first visible row, which puts that item in
        // the center.
        this.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(position);
                selectedPosition = position;
            }
        });
    }

    public void setItems(ArrayList<String> list, int textSize) {
        // An empty list is ignored, leaving any current items in place.
        if (list.size() == 0) return;
        // First call builds the adapter; textSize is applied only here, and -1 keeps the layout's
        // size.
        if (adapter == null) {
            adapter = new PickerAdapter(context, R.layout.list_item, list);
            if (textSize != -1) {
                adapter.setTextSize(textSize);
            }
            if (listView != null) {
                adapter.addPadding(visibleCount / 2);
                listView.setAdapter(adapter);
            }
            listView.setSelection(0);
        } else {
            // Later calls keep the same string selected if the new list contains it, else fall
            // back to the first item; the unpadded index i works as a first visible position
            // because padding is re-added after replaceItems cleared it.
            String old = getSelectedItem();
            adapter.replaceItems(list);
            adapter.addPadding(visibleCount / 2);
            adapter.notifyDataSetChanged();
            int i = list.indexOf(old);
            if (i < 0) {
                i = 0;
            }
            listView.setSelection(i);
            this.selectedPosition = i;
            // Notified directly because no scroll happens here to reach scrollToCenter.
            if(listView.settleListener!=null){
                listView.settleListener.onSettled();
            }
        }
    }

    /** Index of the selected item in the list given to setItems. */
    public int getSelectedIndex() {
        return selectedPosition;
    }

    /**
     * Adapter position of the center row: with visibleCount 3 and selectedPosition 4 it is 5;
     * returns 0 before any items are set.
     */
    public int getCenterIndex() {
        if (adapter == null) return 0;
        return selectedPosition + visibleCount / 2;
    }

    public String getSelectedItem() {
        if (adapter == null) return "";
        // Clamps to the last padded row when the center would run past the end. Example: 5 items
        // with visibleCount 3 make 7 rows, and selectedPosition 2 gives row 3, the third item.
        if (selectedPosition + visibleCount / 2 >= adapter.getCount()) {
            return adapter.getItem(adapter.getCount() - 1);
        } else {
            return adapter.getItem(selectedPosition + visibleCount / 2);
        }
    }

    public void setCircular(boolean isCircular) {
        circular = isCircular;
    }

    /**
     * Subtracts 2 from the center index, adding 1 back only for circular lists whose padded count
     * is not 7; a non-circular center index of 3 gives 1.
     */
    public int getRealPosition() {
        int position;
        if (circular) {
            if (adapter.getCount() == 7) {
                position = getCenterIndex() - 2;
            } else {
                position = getCenterIndex() - 2 + 1;
            }
        } else {
            position = getCenterIndex() - 2;
        }
        return position;
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.picker_view, this, true);
        listView = (PickerViewListview) findViewById(R.id.listview);
        if (items != null) {
            setItems(items, -1);
        }
        scrollListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(final AbsListView view, int scrollState) {
                // Reacts only when scrolling stops; an empty list has no child and is left alone.
                if (scrollState == SCROLL_STATE_IDLE) {
                    View firstView = view.getChildAt(0);
                    if (firstView == null) {
                        return;
                    }
                    selectedPosition = listView.getFirstVisiblePosition();
                    // getChildVisibleRect clips the rectangle to the part of the first row still
                    // on screen, so its height tells how much of that row shows.
                    Rect rect = new Rect(0, 0, firstView.getWidth(), firstView.getHeight());
                    int height = firstView.getHeight();
                    view.getChildVisibleRect(firstView, rect, null);
                    int appearRange = (int) (height * 1.0);
                    // less than half of the first row visible: snap to the next one
                    if (Math.abs(rect.height()) < appearRange / 2) {
                        // Example: a 60px row with 20px showing is under 30, so the next row
                        // becomes the first visible one and is snapped to the top.
                        selectedPosition++;
                        listView.scrollToCenter(listView, selectedPosition);
                    } else {
                        listView.scrollToCenter(listView, selectedPosition);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };

        // Stored so scrollToCenter can restore it after its own one-shot listener; it is installed
        // on the list only in onWindowFocusChanged.
        listView.setScrollListener(scrollListener);
    }


    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Runs once, on the first focus change after items exist, when the list has been laid out
        // and its height is known.
        if (!initialized && adapter != null) {
            initialized = true;
            // Example: a 300px list with visibleCount 3 gives 100px rows.
            itemHeight = listView.getHeight() / visibleCount;
            centerPosition = visibleCount / 2;
            // Setting the adapter again makes the list rebuild its rows, so getView applies the
            // new itemHeight.
            listView.setAdapter(adapter);
            listView.setOverScrollMode(PickerViewListview.OVER_SCROLL_NEVER);
            selectedPosition = 0;
            listView.setOnScrollListener(scrollListener);
        }
    }

    /**
     * Unlike selectItem, moves the list at once and leaves selectedPosition unchanged.
     */
    public void scrollToItem(int position) {
        listView.setSelection(position);
    }

    /**
     * Keeps its own copy of the strings and overrides getCount and getItem, so padding and
     * replacements act on that copy rather than the caller's list.
     */
    private class PickerAdapter extends ArrayAdapter<String> {

        private int textSize = -1;
        private ArrayList<String> items = new ArrayList<String>();

        public PickerAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
            super(context, textViewResourceId, objects);
            if (objects != null) {
                items.addAll(objects);
            }
        }

        /**
         * Also drops the padding, so addPadding must be called again, as setItems does.
         */
        public void replaceItems(ArrayList<String> list) {
            items.clear();
            items.addAll(list);
        }

        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }

        public int getCount() {
            return items.size();
        }

        public String getItem(int index) {
            return items.get(index);
        }

        // empty rows at both ends so the first and last items can reach the center
        public void addPadding(int paddingLength) {
            // Each pass adds a blank at both ends: padding 1 turns A, B into blank, A, B, blank.
            for (int i = 0; i < paddingLength; i++) {
                items.add("");
                items.add(0, "");
            }
        }

        public long getItemId(int position) {
            return position;
        }

        public boolean hasStableIds() {
            return true;
        }

        private class ViewHolder {

            TextView textView;
        }

        /**
         * Reuses recycled rows through the ViewHolder tag, then sets the text, the halved text
         * size and the fixed row height.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = convertView;
            ViewHolder holder = null;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item, null);
                holder = new ViewHolder();
                holder.textView = (TextView) v.findViewById(R.id.item_text);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            if (holder != null) {
                holder.textView.setText("" + items.get(position));
                if (textSize != -1) {
                    // The size is halved and read as sp, so 32 shows as 16sp.
                    holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize / 2);
                }
                // Height is forced only when the row's layout params support margins.
                if (holder.textView.getLayoutParams() instanceof MarginLayoutParams) {
                    MarginLayoutParams marginLayoutParams = (MarginLayoutParams) holder.textView.getLayoutParams();
                    marginLayoutParams.height = itemHeight;//控制每个条目的高度
                    holder.textView.setLayoutParams(marginLayoutParams);
                    holder.textView.requestLayout();
                }
            }
            return v;
        }
    }
}
