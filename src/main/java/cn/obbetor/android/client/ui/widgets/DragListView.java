/*
 * List view with a pull-to-refresh header, a tap-to-load-more footer and velocity-based swipe
 * detection on the pressed row. A negative top padding keeps the header hidden. While the list is
 * at its top, onTouchEvent moves the header through the head states using half the finger travel.
 * Releasing past the header's height calls OnRefreshListener, and finishRefresh hides the header
 * again. dispatchTouchEvent records the pressed row and starts velocity tracking, and
 * computeScroll calls OnRemoveListener when a Scroller animation ends.
 */
package cn.obbetor.android.client.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import cn.obbetor.android.client.R;

public class DragListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * 滑动方向
	 */
	public enum Direction {
		RIGHT, LEFT
	}

	/**
	 * 移除监听的接口
	 */
	private OnRemoveListener removeListener;
	/**
	 * 刷新监听的接口
	 */
	private OnRefreshListener refreshListener;
	/**
	 * 加载更多的监听接口
	 */
	private OnLoadMoreListener loadMoreListener;
	/**
	 * 滑动速度阀值
	 */
	private static final int SWIPE_VELOCITY_THRESHOLD = 200;
	private ImageView arrowImage;
	/**
	 * 头部布局容器
	 */
	private LinearLayout headerLayout;
	/**
	 * 滑动速度跟踪
	 */
	private VelocityTracker velocityTracker;
	private LayoutInflater inflater;
	/**
	 * 滑动方向
	 */
	private Direction swipeDirection;
	/**
	 * 动画偏移量设置
	 */
	private Scroller scroller;
	/**
	 * 按下的位置
	 */
	private int pressedPosition;
	/**
	 * 刷新标识
	 */
	private boolean refreshEnabled;
	/**
	 * 头部刷新状态
	 */
	private int headState;
	/**
	 * Y of the touch where the current pull began; all header paddings and thresholds are measured
	 * from it.
	 */
	private int pullStartY;
	/**
	 * Natural header height from measureView, used both as the hidden offset and as the pull
	 * threshold.
	 */
	private int headerHeight;
	/**
	 * Kept current by onScroll; a pull may begin only while this is 0.
	 */
	private int firstVisibleItem;
	private boolean pulling;
	/**
	 * Set when the arrow flips up past the threshold, so dropping back to STATE_PULLING plays
	 * flipDownAnimation once.
	 */
	private boolean needFlip;

	/**
	 * Head states: STATE_RELEASE is hidden and idle, STATE_PULLING a drag below the threshold,
	 * STATE_NORMAL a drag past it where releasing refreshes, and STATE_LOADING a running refresh.
	 */
	private final int STATE_NORMAL = 0;
	private final int STATE_PULLING = 1;
	private final int STATE_LOADING = 2;
	private final int STATE_RELEASE = 3;
	private final int STATE_REMOVED = 4;
	private ProgressBar headProgress;

	private int touchDownX;
	private int touchDownY;

	public DragListView(Context context) {
		super(context);
		initView(context);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public DragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * 设置刷新监听
	 * 
	 * @param listener
	 */
	public void setRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
		// Setting a listener also turns pull handling on, which initView leaves off.
		refreshEnabled = true;
	}

	public void setLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	/**
	 * 初始化视图
	 * 
	 * @param context
	 */
	private void initView(final Context context) {
		setCacheColorHint(context.getResources().getColor(R.color.transparent));

		inflater = LayoutInflater.from(context);

		headerLayout = (LinearLayout) inflater.inflate(R.layout.refresh_list_head, null);

		arrowImage = (ImageView) headerLayout.findViewById(R.id.head_arrowImageView);
		arrowImage.setMinimumWidth(70);
		arrowImage.setMinimumHeight(50);

		headProgress = (ProgressBar) headerLayout.findViewById(R.id.head_progressBar);

		// 估算头部视图文件的大小
		measureView(headerLayout);
		// The header is not attached yet, so measureView must run before its measured height is
		// read.
		headerHeight = headerLayout.getMeasuredHeight();

		// A top padding of minus the header height hides it fully, e.g. -100 for a 100px header.
		headerLayout.setPadding(0, headerHeight * -1, 0, 0);
		headerLayout.invalidate();

		// Added as not selectable, so the header row does not act as a clickable item.
		addHeaderView(headerLayout, null, false);

		//初始化底部刷新
		footerLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.refresh_list_footer, null);
		footerProgress = (ProgressBar) footerLayout.findViewById(R.id.refresh_list_footer_progressbar);
		footerText = (TextView) footerLayout.findViewById(R.id.refresh_list_footer_text);

		footerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only while the footer shows the 'more' text; switching to loading first
				// ignores further taps until resetFooter or hideFooter.
				if (context.getString(R.string.app_list_footer_more).equals(footerText.getText())) {
					footerText.setText(R.string.app_list_footer_loading);
					footerProgress.setVisibility(View.VISIBLE);

					if (loadMoreListener != null) {
						loadMoreListener.onLoadMore();
					}
				}
			}
		});

		setOnScrollListener(this);

		// Half a turn about the arrow's centre; fillAfter keeps the final angle until the
		// animation is cleared.
		flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250);
		flipUpAnimation.setFillAfter(true);

		flipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(200);
		flipDownAnimation.setFillAfter(true);

		// Starts hidden with pull handling off, until setRefreshListener or
		// setRefreshEnabled(true).
		headState = STATE_RELEASE;
		refreshEnabled = false;

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getWidth();
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		configuration.getScaledTouchSlop();
	}

	/**
	 * 更新当前下拉视图状态
	 */
	private void updateHeaderState() {
		switch (headState) {
		case STATE_NORMAL:

			arrowImage.setVisibility(View.VISIBLE);
			headProgress.setVisibility(View.GONE);
			arrowImage.clearAnimation();
			arrowImage.startAnimation(flipUpAnimation);
			break;

		case STATE_PULLING:
			headProgress.setVisibility(View.GONE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.VISIBLE);
			// Plays the flip back only once after the arrow was flipped up.
			if (needFlip) {
				needFlip = false;
				arrowImage.clearAnimation();
				arrowImage.startAnimation(flipDownAnimation);
			}
			break;

		case STATE_LOADING:
			// Zero padding shows the whole header while loading.
			headerLayout.setPadding(0, 0, 0, 0);
			headProgress.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			break;

		case STATE_RELEASE:
			headerLayout.setPadding(0, headerHeight * -1, 0, 0);
			headProgress.setVisibility(View.GONE);
			arrowImage.clearAnimation();
			arrowImage.setImageResource(R.drawable.drag_list_arrow);
			break;
		}

	}

	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;

	/**
	 * 计算x坐标速度
	 * 
	 * @return
	 */
	private int computeXVelocity() {
		// Units of 1000 make the velocity pixels per second, the unit SWIPE_VELOCITY_THRESHOLD
		// uses.
		velocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) velocityTracker.getXVelocity();
		return velocity;
	}

	/**
	 * 下拉视图通知
	 */
	private void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * 回收速度跟踪器
	 */
	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void resetSwipe() {
	}

	/**
	 * 向左边滑动
	 */
	private void swipeToLeft() {
		// Does nothing unless setRemoveEnabled(true); otherwise records the direction later given
		// to OnRemoveListener.
		if (removeEnabled) {
			swipeDirection = Direction.LEFT;
			postInvalidate();
		}
	}

	/**
	 * 向右边滑动
	 */
	private void swipeToRight() {
		if (removeEnabled) {
			swipeDirection = Direction.RIGHT;
			postInvalidate();
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset still returns true on the frame that reaches the end and marks the
		// scroller finished, so onRemove fires once, on that last frame.
		if (scroller.computeScrollOffset()) {
			postInvalidate();

			if (scroller.isFinished()) {
				if (removeListener == null) {
					throw new NullPointerException(
							"RemoveListener is null, we should called setRemoveListener()");
				}
				removeListener.onRemove(swipeDirection, pressedPosition);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				trackVelocity(ev);

				// While an animation runs, the new press is not recorded, so pressedPosition keeps
				// the row being animated.
				if (!scroller.isFinished()) {
					return super.dispatchTouchEvent(ev);
				}
				touchDownX = (int) ev.getX();
				touchDownY = (int) ev.getY();
				pressedPosition = pointToPosition(touchDownX, touchDownY);
				if (pressedPosition == INVALID_POSITION) {
					return super.dispatchTouchEvent(ev);
				}
				break;
			case MotionEvent.ACTION_UP:
				recycleVelocityTracker();
				break;
			}
		} catch (Exception e) {
			// Errors are printed and swallowed, and the event still reaches the ListView.
			e.printStackTrace();
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 跟踪当前速度
	 * 
	 * @param event
	 */
	private void trackVelocity(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	@Override
	public void onScroll(AbsListView listView, final int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	/**
	 * 是否可以移除
	 */
	private boolean removeEnabled = false;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			boolean actionHandled = false;

			// Only pull handling depends on this flag; the swipe handling below does not.
			if (refreshEnabled) {
				switch (ev.getAction()) {
				// 按下
				case MotionEvent.ACTION_DOWN:
					// If the list is not at its top here, ACTION_MOVE may still start the pull
					// once it gets there.
					if (firstVisibleItem == 0) {
						if (!pulling) {
							pulling = true;
							pullStartY = (int) ev.getY();
						}
					}
					break;
				// 移动
				case MotionEvent.ACTION_MOVE:
					int currentY = (int) ev.getY();
					if (!pulling && firstVisibleItem == 0) {
						pulling = true;
						pullStartY = currentY;
					}

					// During a refresh the header stays put and moves reach the ListView as usual.
					if (headState != STATE_LOADING && pulling && headState != STATE_REMOVED) {
						if (headState == STATE_NORMAL) {
							// Keeps the list pinned at its first row while the header is dragged.
							setSelection(0);
							// 不超过最大高度,刷新
							if ((currentY - pullStartY) / 2 < headerHeight && (currentY - pullStartY) > 0) {
								headState = STATE_PULLING;
								updateHeaderState();
							}
							// 如果往上移动了
							else if ((currentY - pullStartY) <= 0) {
								headState = STATE_RELEASE;
								updateHeaderState();
							}
						}
						if (headState == STATE_PULLING) {
							setSelection(0);
							// 超过最大高度,翻转
							if ((currentY - pullStartY) / 2 >= headerHeight) {
								// With a 100px header this happens at 200px of drag, where half
								// the travel equals the header height.
								headState = STATE_NORMAL;
								needFlip = true;
								updateHeaderState();
							}
							// 如果往上移动了
							else if ((currentY - pullStartY) <= 0) {
								headState = STATE_RELEASE;
								updateHeaderState();
							}
						}

						// 如果从头到底拉了一下,且没触发刷新动作
						if (headState == STATE_RELEASE && (currentY - pullStartY) > 0) {
							// Covers a drag that went back above its start and then down again.
							headState = STATE_PULLING;
							updateHeaderState();
						}

						// 更新head高度
						if (headState == STATE_PULLING) {
							// With a 100px header, a 120px drag gives padding -40, so 60px of
							// header shows.
							headerLayout.setPadding(0, headerHeight * -1 + (currentY - pullStartY) / 2, 0, 0);
						}
						if (headState == STATE_NORMAL) {
							// Past the threshold the padding goes above 0, adding space above the
							// header, e.g. 50 at 300px of drag.
							headerLayout.setPadding(0, (currentY - pullStartY) / 2 - headerHeight, 0, 0);
						}
					}

					break;
				// 抬起
				case MotionEvent.ACTION_UP:

					// Releasing below the threshold hides the header; releasing past it shows the
					// whole header, starts loading and calls onRefresh.
					if (headState != STATE_LOADING && headState != STATE_REMOVED) {
						if (headState == STATE_PULLING) {
							headState = STATE_RELEASE;
							updateHeaderState();
						}
						if (headState == STATE_NORMAL) {
							headState = STATE_LOADING;
							updateHeaderState();
							notifyRefresh();
						}
					}
					pulling = false;
					needFlip = false;
					break;
				// 取消
				case MotionEvent.ACTION_CANCEL:
					// A cancelled pull hides the header again without starting a refresh.
					if (headState != STATE_LOADING && headState != STATE_REMOVED) {
						headState = STATE_RELEASE;
						updateHeaderState();
					}
					pulling = false;
					needFlip = false;
					break;
				}
			}

			// A handled swipe consumes the event, so the ListView does not also scroll or click
			// for it.
			if (swiping && pressedPosition != INVALID_POSITION) {

				trackVelocity(ev);
				switch (ev.getAction()) {
				case MotionEvent.ACTION_MOVE:
					touchDownX = (int) ev.getX();
					break;
				case MotionEvent.ACTION_UP:
					int velocity = computeXVelocity();
					// Positive X velocity is rightward: above 200 px/s swipes right, below -200
					// px/s swipes left.
					if (velocity > SWIPE_VELOCITY_THRESHOLD) {
						swipeToRight();
					} else if (velocity < -SWIPE_VELOCITY_THRESHOLD) {
						swipeToLeft();
					} else {
						resetSwipe();
					}
					recycleVelocityTracker();
					swiping = false;
					break;
				}

				actionHandled = true;
			}
			if (actionHandled) {
				return actionHandled;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * @descriptions:实现这个接口就是为了自定义想要处理逻辑
	 */
	public interface OnRemoveListener {
		public void onRemove(Direction direction, int position);
	}

	public void setRemoveListener(OnRemoveListener removeListener) {
		this.removeListener = removeListener;
	}

	public void setRemoveEnabled(boolean flag) {
		removeEnabled = flag;
	}

	/**
	 * @descriptions:刷新事件监听器
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	public void setRefreshEnabled(boolean enabled) {
		refreshEnabled = enabled;
	}

	/**
	 * 刷新完成
	 */
	public void finishRefresh() {
		// Re-hides the header with its negative padding once the refresh started by onRefresh is
		// done.
		headState = STATE_RELEASE;
		updateHeaderState();
	}

	/**
	 * 测量该viww的大小
	 * 
	 * @param view
	 */
	private void measureView(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// A view inflated with a null parent has no layout params, so full width and wrapped
		// height are assumed.
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int width = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int heightSpec;
		int height = params.height;

		// A positive fixed height is measured exactly; otherwise the height is unconstrained,
		// giving the content's natural height.
		if (height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		view.measure(width, heightSpec);
	}

	/**
	 * 这边是底部的刷新视图
	 */
	private LinearLayout footerLayout = null;
	/**
	 * 这边是控制底部更多那个文案
	 */
	private TextView footerText = null;
	/**
	 * 底部状态
	 */
	private final int STATE_FOOTER_LOADING = 2;
	/**
	 * 底部转子
	 */
	private ProgressBar footerProgress = null;

	/**
	 * 隐藏Footer
	 */
	public void hideFooter() {
		// Resets the footer to 'more' before detaching it, so a later ensureFooter shows it ready
		// to tap.
		footerProgress.setVisibility(View.GONE);
		footerText.setText(R.string.app_list_footer_more);
		removeFooterView(footerLayout);
	}

	/**
	 * 重置Footer
	 */
	public void resetFooter() {
		footerProgress.setVisibility(View.GONE);
		footerText.setText(R.string.app_list_footer_more);
	}

	public void onLoadFinished() {
	}

	public void ensureFooter() {
		// Counts any footer, so nothing is added once addFooter has added another view.
		if (getFooterViewsCount() == 0) {
			addFooterView(footerLayout);
		}
	}

	public void addFooter(View footerView) {
		addFooterView(footerView);
	}

	/**
	 * 滑动移除标识
	 */
	private boolean swiping = false;

}
