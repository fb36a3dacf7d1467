package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;

/**
 * A part of a screen kept in a {@link ViewStub} and inflated the first time it is shown.
 */
public abstract class StubView {

    private final ViewStub stub;
    private final Context context;
    private View inflatedView;

    public StubView(ViewStub stub, Context context) {
        this.stub = stub;
        this.context = context;
    }

    /** The layout the stub inflates. */
    public abstract int getLayoutResId();

    /** Called once, right after the layout has been inflated. */
    public abstract void onInflated(View view);

    public ViewStub getStub() {
        return stub;
    }

    public Context getContext() {
        return context;
    }

    /** The inflated layout, or null while it has not been inflated. */
    public View getInflatedView() {
        return inflatedView;
    }

    /** Inflates the layout if that has not happened yet. */
    public void ensureInflated() {
        if (inflatedView == null) {
            stub.setLayoutResource(getLayoutResId());
            inflatedView = stub.inflate();
            onInflated(inflatedView);
        }
    }

    /** Shows or hides the part; showing inflates it first, hiding an uninflated part does nothing. */
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            if (inflatedView == null) {
                stub.setLayoutResource(getLayoutResId());
                inflatedView = stub.inflate();
                onInflated(inflatedView);
            }
            inflatedView.setVisibility(View.VISIBLE);
        } else if (inflatedView != null) {
            inflatedView.setVisibility(visibility);
        }
    }
}
