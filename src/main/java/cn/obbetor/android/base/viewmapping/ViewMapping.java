package cn.obbetor.android.base.viewmapping;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a class: the layout resource ViewMapUtil.map inflates for it. On a field: the id of the view
 * in that layout the field is bound to.
 */
@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewMapping {
    int value();
}
