/*
 * Base activity that builds its presenter and attaches itself as that presenter's view in
 * onCreate, then detaches it in onDestroy.
 */
package cn.obbetor.android.client.module.mvp;

import android.app.Activity;
import android.os.Bundle;

public abstract class MVPBaseActivity<V extends MvpView, T extends Presenter<V>> extends Activity {
    protected T presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        presenter = createPresenter();
        // The cast requires the concrete activity to implement the view type V, otherwise this
        // line throws.
        presenter.attachView((V) this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    protected abstract T createPresenter();
}
