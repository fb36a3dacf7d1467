/*
 * Declares an empty public class that holds no fields, methods or state.
 */
package app.art.android.eplus.misc;

public class PlaceholderHolder {

}
