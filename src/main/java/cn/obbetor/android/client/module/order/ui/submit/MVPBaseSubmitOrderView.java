/*
 * Base for submit-order views that own a presenter: the constructor calls the subclass's
 * createPresenter and attaches this view, and release detaches it after the parent's release.
 * Because this runs in the superclass constructor, createPresenter executes before subclass fields
 * are initialised and must not rely on them.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Context;
import android.util.AttributeSet;

import cn.obbetor.android.client.module.mvp.MvpView;
import cn.obbetor.android.client.module.mvp.Presenter;

public abstract class MVPBaseSubmitOrderView<V extends MvpView,T extends Presenter<V>> extends BaseSubmitOrderView {
    protected T presenter;

    public MVPBaseSubmitOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        presenter = createPresenter();
        presenter.attachView((V) this);
    }

    protected abstract T createPresenter();


    @Override
    public void release() {
        super.release();
        presenter.detachView();
    }


}
