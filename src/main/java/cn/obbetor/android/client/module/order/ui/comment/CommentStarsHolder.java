/*
 * Shows a five-star row for an order bill and opens OrderCommentDialog at the tapped rating.
 * bindData chooses between hiding the row, showing an overtime notice, or showing the stars either
 * locked or open. A StarListener registered in bindViews receives a successful rating from the
 * dialog, fills the stars and sets ratingLocked. onInflated must run before bindData or setStars,
 * which use the views it looks up.
 */
package cn.obbetor.android.client.module.order.ui.comment;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.model.OrderBill;
import cn.obbetor.android.client.module.order.ui.current.view.OrderFeeView;
import cn.obbetor.android.client.ui.view.StubView;
import cn.obbetor.android.client.util.ScreenUtil;

public class CommentStarsHolder extends StubView implements View.OnClickListener {

	private CommentView.OnCommentListener commentListener;

	private OrderCommentDialog commentDialog; private OrderCommentDialog.StarListener starListener;

	private ConstraintLayout titleContainer;
	private TextView titleText;
	private TextView overtimeText;
	private LinearLayout starsLayout;

	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;
	private ImageView[] starViews;
	private OrderBill orderInfo;
	/**
	 * True once the order holds a rating, whether from the bill or from the dialog; while true,
	 * star taps do nothing.
	 */
	private boolean ratingLocked = false;

    public CommentStarsHolder(ViewStub stub, Context cxt) {
        super(stub, cxt);
    }

	@Override
    public int getLayoutResId(){
		return getStub().getLayoutResource();
	}

	@Override
	public void onClick(View v) {
		if (ratingLocked) {
			return;
		}

		// The tapped star's tag is parsed as the rating to preselect; the dialog's show returns
		// the dialog itself, so the chained show() displays it.
		Integer rating = ScreenUtil.parseInt((String) v.getTag());
		if (null != orderInfo) {
			commentDialog.show(orderInfo.orderId, orderInfo.orderNo, rating, ratingLocked, null).show();
		}
	}

	@Override
	public void onInflated(View rootView) {
		titleContainer = (ConstraintLayout) rootView.findViewById(R.id.id_cl_comment_title_container);
		titleText = (TextView) rootView.findViewById(R.id.id_tv_comment_title);
		starsLayout = (LinearLayout) rootView.findViewById(R.id.id_ll_comment_stars);
		overtimeText = (TextView) rootView.findViewById(R.id.id_tv_overtime);

		bindViews(rootView);

	}

	public void bindViews(View rootView) {
		star1 = (ImageView) rootView.findViewById(R.id.level1);
		star1.setOnClickListener(this);

		star2 = (ImageView) rootView.findViewById(R.id.level2);
		star2.setOnClickListener(this);

		star3 = (ImageView) rootView.findViewById(R.id.level3);
		star3.setOnClickListener(this);

		star4 = (ImageView) rootView.findViewById(R.id.level4);
		star4.setOnClickListener(this);

		star5 = (ImageView) rootView.findViewById(R.id.level5);
		star5.setOnClickListener(this);

		starViews = new ImageView[]{star1, star2, star3, star4, star5};

		commentDialog = new OrderCommentDialog(getContext());
		starListener = new OrderCommentDialog.StarListener() {
			@Override
			public void onRated(int rating) {
				setStars(rating, true);
				ratingLocked = true;
			}

			@Override
			public void onStart() {
			}
		};
		commentDialog.addListener(starListener);
	}

	public void bindData(OrderBill orderInfo, OrderFeeView.FeeCallback listener) {
		this.orderInfo = orderInfo;
		// A null bill, or any canComment other than 1, hides the row and reports onFeeHidden.
		if (orderInfo != null && orderInfo.canComment == 1) {
			setVisibility(View.VISIBLE);
			if (listener != null) {
				listener.onFeeShown();
			}

			// Outside the comment window the overtime notice replaces the stars.
			if (orderInfo.inCommentTime != 1) {
				overtimeText.setVisibility(View.VISIBLE);
				starsLayout.setVisibility(View.GONE);
			}
			else {
				overtimeText.setVisibility(View.GONE);
				starsLayout.setVisibility(View.VISIBLE);

				// A bill marked "Y" shows its stored level locked; otherwise the stars start empty
				// and tappable.
				if ("Y".equals(orderInfo.isComment)) {
					ratingLocked = true;
					setStars(orderInfo.level, true);
				}
				else {
					ratingLocked = false;
					setStars(0, false);
				}
			}
		}
		else {
			setVisibility(View.GONE);
			if (listener != null) {
				listener.onFeeHidden();
			}
		}
	}

	/**
	 * The enable flag means locked, so true disables every star. Stars up to starLevel get the
	 * filled drawable: starLevel 3 fills stars 1–3 and empties 4–5, and 0 empties all.
	 */
	public void setStars(int starLevel, boolean enable) {
		for (int i = 1; i <= starViews.length; i++) {
			starViews[i - 1].setEnabled(!enable);
			if (i <= starLevel) {
				starViews[i - 1].setImageResource(R.drawable.stars_big_pre);
			}
			else {
				starViews[i - 1].setImageResource(R.drawable.stars_big);
			}
		}
	}
}
