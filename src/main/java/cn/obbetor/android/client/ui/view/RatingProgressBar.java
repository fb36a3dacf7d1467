/*
 * Draws a horizontal rating bar as a custom Android view. It shows a track, a gradient-filled
 * reached segment, an optional bubble above the bar with the progress over a shown maximum, and
 * optional labels with tick marks below. The constructor reads styled attributes and builds the
 * paints. Every onDraw first recomputes all rectangles and text positions from the current size
 * and progress, through calculateDrawRectF or calculateDrawRectFWithoutProgressText, then paints
 * from those shared fields. In text mode, progress is kept in tenths: currentProgress is compared
 * with maxProgress times ten and shown divided by ten.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.AccountManager;

import java.util.List;

public class RatingProgressBar extends View {
    /**
     * Items drawn as labels under the bar, set only through setBarItems. While null or empty, no
     * labels are drawn and their height is left out of getActualHeight.
     */
    private List<BarItem> mBarItems;

    /**
     * Stays 0 until a positive value is passed to setMaxProgress. Text mode treats currentProgress
     * as reaching full when it is at least this value times ten.
     */
    private int mMaxProgress = 0;

    /**
     * Public, so direct writes skip the positive-value check and the redraw request that
     * setCurrentProgress performs.
     */
    public int currentProgress = 0;

    /**
     * 最大效率显示的次数
     */
    private int mMaxShowProgress = 0;

    private final int default_text_color = Color.rgb(66, 145, 241);
    private final int default_item_label_text_color_normal = Color.rgb(66, 145, 241);
    private final int default_item_label_text_color_selected = Color.rgb(66, 145, 241);
    private final int default_reached_color = Color.rgb(66, 145, 241);
    private final int default_reached_gradient_color_start = Color.parseColor("#2fd8b2");
    private final int default_reached_gradient_color_end = Color.parseColor("#09a6ed");

    private final int default_unreached_color = Color.rgb(204, 204, 204);

    /**
     * Track rectangle, rebuilt on every draw. It is drawn 1dp beyond mUnreachedBarHeight above and
     * below, and the bubble and the labels are placed from its top and bottom edges.
     */
    private RectF mUnreachedRectF = new RectF(0, 0, 0, 0);
    /**
     * Reached segment. In text mode it is inset 1dp from each end of the track and is
     * mUnreachedBarHeight-independent, using mReachedBarHeight centred on the view.
     */
    private RectF mReachedRectF = new RectF(0, 0, 0, 0);

    /**
     * Set true at the start of calculateDrawRectF, and no shown code sets it false.
     */
    private boolean mDrawUnreachedBar = true;

    /**
     * Cleared only by the zero-progress case of calculateDrawRectF, which hides the reached
     * segment.
     */
    private boolean mDrawReachedBar = true;

    /**
     * Cleared when the visibility attribute is non-zero or through setProgressTextVisibility. It
     * picks the layout method and decides whether the bubble counts toward measured height.
     */
    private boolean mIfDrawText = true;

    private boolean mIfDrawLabel = true;

    /**
     * Bounds of the nine-patch bubble behind both texts, in whole pixels. Its height also feeds
     * getActualHeight.
     */
    private Rect mTextBgRect = new Rect();

    /**
     * Progress in whole units, built from currentProgress / 10 with integer division. Its start is
     * the left x and its origin is the text baseline.
     */
    private String mProgressDrawText;
    private float mProgressDrawTextStart;
    private float mProgressDrawTextOriginY;

    /**
     * The slash-prefixed shown maximum, drawn immediately to the right of the progress text.
     */
    private String mMaxDrawText;
    private float mMaxDrawTextStart;
    private float mMaxDrawTextOriginY;

    private final float default_reached_bar_height = dp2px(1.5f);
    private final float default_unreached_bar_height = dp2px(1.0f);
    private final float default_text_size = sp2px(10);
    private final float default_progress_text_offset = dp2px(3.0f);

    /**
     * These bubble spacings are in dp and always pass through dp2px before use.
     */
    private final static float mTextBgLeftPadding = 4.0F; //文字背景左边距
    private final static float mTextBgRightPadding = 4.0F; //文字背景右边距
    private final static float mTextBgTopPadding = 4.0F; //文字背景顶内边距
    private final static float mTextBgBottomPadding = 8.0F; //文字背景底内边距
    private final static float mTextBgBottomOffset = 4.0F; //文字背景底部距离

    /**
     * Gap in dp between the track bottom and the top of the label text.
     */
    private final static float mLabelItemTopOffset = 12.0F;

    /**
     * Attribute value meaning the progress text is shown. Any other value hides it.
     */
    private final static int PROGRESS_TEXT_VISIBLE = 0;

    private int mReachedBarColor;
    private int mReachedBarGradientStartColor;
    private int mReachedBarGradientEndColor;

    private int mUnreachedBarColor;

    private int mProgressTextColor;

    private float mProgressTextSize;

    private float mProgressTextWidth; // in pixel
    private float mProgressTextHeight; // in pixel


    private Paint mProgressTextPaint;

    private int mMaxTextColor;

    private float mMaxTextSize;

    private float mMaxTextWidth; // in pixel
    private float mMaxTextHeight; // in pixel

    private Paint mMaxTextPaint;

    private int mItemLabelTextColorNormal;

    private float mItemLabelTextSizeNormal;

    private Paint mItemLabelNormalPaint;

    private int mItemLabelTextColorSelected;

    private float mItemLabelTextSizeSelected;

    private Paint mItemLabelSelectedPaint;

    private float mReachedBarHeight;

    private float mUnreachedBarHeight;

    /**
     * Nine-patch bubble stretched over mTextBgRect.
     */
    private NinePatchDrawable mTextBgDrawable;

    /**
     * Tick bitmap drawn at each interior bar item.
     */
    private Bitmap mLineBitmap;

    private Paint mReachedBarPaint;

    private Paint mUnreachedBarPaint;

    public RatingProgressBar(Context context) {
        this(context, null);
    }

    public RatingProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.RatingProgressBarStyle);
    }

    public RatingProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The values below are read by position within the RatingProgressBar styleable array, so
        // each index must match the order in which those attributes are declared.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.RatingProgressBar, defStyleAttr, 0);
        mReachedBarColor = attributes.getColor(11,
                default_reached_color);
        mReachedBarGradientStartColor = attributes.getColor(13,
                default_reached_gradient_color_start);
        mReachedBarGradientEndColor = attributes.getColor(12,
                default_reached_gradient_color_end);
        mUnreachedBarColor = attributes.getColor(19,
                default_unreached_color);
        mProgressTextColor = attributes.getColor(8,
                default_text_color);
        mProgressTextSize = attributes.getDimension(9,
                default_text_size);
        mMaxTextColor = attributes.getColor(6,
                default_text_color);
        mMaxTextSize = attributes.getDimension(7,
                default_text_size);
        mItemLabelTextColorNormal = attributes.getColor(1,
                default_item_label_text_color_normal);
        mItemLabelTextSizeNormal = attributes.getDimension(3,
                default_text_size);
        mItemLabelTextColorSelected = attributes.getColor(2,
                default_item_label_text_color_selected);
        mItemLabelTextSizeSelected = attributes.getDimension(4,
                default_text_size);
        mReachedBarHeight = attributes.getDimension(10,
                default_reached_bar_height);
        mUnreachedBarHeight = attributes.getDimension(18,
                default_unreached_bar_height);
        // Any non-zero value hides the progress text.
        if (attributes.getInt(17, PROGRESS_TEXT_VISIBLE)
                != PROGRESS_TEXT_VISIBLE) {
            mIfDrawText = false;
        }

        // With the default of 0, both setters ignore the value, so current and maximum progress
        // stay at their field defaults of 0.
        setCurrentProgress(attributes.getInt(0, 0));
        setMaxProgress(attributes.getInt(5, 0));

        // The casts throw ClassCastException if these resources are not a nine-patch and a plain
        // bitmap respectively.
        mTextBgDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.progressbar_text_bg);
        mLineBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.levelline)).getBitmap();

        attributes.recycle();

        initializePainters();
        // At construction the view has no size yet, so x positions are placeholders. The bubble
        // height does not depend on the size, so it is already usable by the first onMeasure. In
        // text mode this also reads AccountManager user info when progress lies strictly between 0
        // and max times ten.
        if (mIfDrawText) {
            calculateDrawRectF();
        } else {
            calculateDrawRectFWithoutProgressText();
        }
    }

    /**
     * Lays out the track, the reached segment, both texts and the bubble for text mode, in that
     * order. Text positions depend on the reached end, and the bubble depends on the text
     * positions.
     */
    private void calculateDrawRectF() {

        mDrawUnreachedBar = true;
        mUnreachedRectF.left = getPaddingLeft();
        mUnreachedRectF.right = getWidth() - getPaddingRight();
        mUnreachedRectF.top = getHeight() / 2.0f + -mUnreachedBarHeight / 2.0f - dp2px(1.0f);
        mUnreachedRectF.bottom = getHeight() / 2.0f + mUnreachedBarHeight / 2.0f + dp2px(1.0f);

        // Integer division drops tenths. A currentProgress of 35 shows "3".
        mProgressDrawText = "" + getCurrentProgress() / 10;
        mMaxDrawText = "/" + getMaxShowProgress() + "次";
        mProgressTextWidth = Math.abs(mProgressTextPaint.measureText(mProgressDrawText));
        mMaxTextWidth = Math.abs(mMaxTextPaint.measureText(mMaxDrawText));

        // Zero progress: the reached segment is hidden and the text is centred on the padding
        // edge. With paddingLeft 0 and text widths 20 and 30, the start becomes -25, which is
        // replaced by 6dp.
        if (getCurrentProgress() == 0) {// 效率为0时，文字显示在左侧
            mDrawReachedBar = false;
            mProgressDrawTextStart = getPaddingLeft() - (mProgressTextWidth + mMaxTextWidth) / 2;
            if (mProgressDrawTextStart < 0) {
                mProgressDrawTextStart = dp2px(6.0f);
            }

            mMaxDrawTextStart = mProgressDrawTextStart + mProgressTextWidth;
        } else if (getCurrentProgress() >= getMaxProgress() * 10) {// 效率为100%时，文字显示在右侧
            mDrawReachedBar = true;
            mReachedRectF.left = mUnreachedRectF.left + dp2px(1.0f);
            mReachedRectF.top = getHeight() / 2.0f - mReachedBarHeight / 2.0f;
            mReachedRectF.right = mUnreachedRectF.right - dp2px(1.0f);
            mReachedRectF.bottom = getHeight() / 2.0f + mReachedBarHeight / 2.0f;

            mProgressDrawTextStart = mReachedRectF.right - (mProgressTextWidth + mMaxTextWidth) / 2;
            mMaxDrawTextStart = mProgressDrawTextStart + mProgressTextWidth;
        } else {
            mDrawReachedBar = true;

            mReachedRectF.left = mUnreachedRectF.left + dp2px(1.0f);
            mReachedRectF.top = getHeight() / 2.0f - mReachedBarHeight / 2.0f;

            // Without level rules from the account, the reached segment collapses to zero width at
            // its left edge.
            if (AccountManager.getUserInfo().levelRules == null) {
                mReachedRectF.right = mReachedRectF.left;
            } else if (getCurrentProgress() == AccountManager.getUserInfo().levelRules.silver * 10) {
                mReachedRectF.right = mUnreachedRectF.left + (getWidth() - getPaddingLeft() - getPaddingRight()) / (mBarItems.size() - 1);
            } else if (getCurrentProgress() == AccountManager.getUserInfo().levelRules.gold * 10) {
                mReachedRectF.right = mUnreachedRectF.left + (getWidth() - getPaddingLeft() - getPaddingRight()) / (mBarItems.size() - 1) * 2;
            } else {
                // Otherwise the end is proportional in tenths. With a content width of 300, max 10
                // and current 35, the result is 300 / 100 * 35 = 105 pixels past paddingLeft.
                mReachedRectF.right = (getWidth() - getPaddingLeft() - getPaddingRight()) / (getMaxProgress() * 10.0f)
                        * getCurrentProgress() + getPaddingLeft();
            }
            mReachedRectF.bottom = getHeight() / 2.0f + mReachedBarHeight / 2.0f;

            // The combined text is centred horizontally on the reached end.
            mProgressDrawTextStart = mReachedRectF.right - (mProgressTextWidth + mMaxTextWidth) / 2;
            mMaxDrawTextStart = mProgressDrawTextStart + mProgressTextWidth;
        }

        mProgressTextHeight = Math.abs(mProgressTextPaint.descent()) + Math.abs(mProgressTextPaint.ascent());
        mMaxTextHeight = Math.abs(mMaxTextPaint.descent()) + Math.abs(mMaxTextPaint.ascent());

        // The taller text's baseline sits 12dp plus its descent above the track top. The shorter
        // text's baseline moves down by half the height difference, so the two are vertically
        // centred on each other.
        if (mProgressTextHeight > mMaxTextHeight) {
            mProgressDrawTextOriginY = mUnreachedRectF.top - dp2px(mTextBgBottomPadding) - dp2px(mTextBgBottomOffset) - Math.abs(mProgressTextPaint.descent());
            mMaxDrawTextOriginY = mProgressDrawTextOriginY + (mProgressTextHeight - mMaxTextHeight) / 2.0f;
        } else {
            mMaxDrawTextOriginY = mUnreachedRectF.top - dp2px(mTextBgBottomPadding) - dp2px(mTextBgBottomOffset) - Math.abs(mMaxTextPaint.descent());
            mProgressDrawTextOriginY = mMaxDrawTextOriginY + (mMaxTextHeight - mProgressTextHeight) / 2.0f;
        }

        // Shifts the text left whenever it would come within 6dp of the right edge. The
        // zero-progress branch is the only place that guards the left edge.
        if ((mProgressDrawTextStart + mProgressTextWidth + mMaxTextWidth + dp2px(6.0f)) >= getWidth()) {

            mProgressDrawTextStart = getWidth() - mProgressTextWidth - mMaxTextWidth - dp2px(6.0f);
            mMaxDrawTextStart = mProgressDrawTextStart + mProgressTextWidth;
        }

        int textBgTop;
        // The smaller baseline belongs to the taller text, so the bubble top is its ascent plus
        // 4dp top padding above that baseline.
        if (mProgressDrawTextOriginY > mMaxDrawTextOriginY) {
            textBgTop = (int) (mMaxDrawTextOriginY - Math.abs(mMaxTextPaint.ascent()) - dp2px(mTextBgTopPadding));
        } else {
            textBgTop = (int) (mProgressDrawTextOriginY - Math.abs(mProgressTextPaint.ascent()) - dp2px(mTextBgTopPadding));
        }
        // The bubble's bottom sits 4dp above the track top, using mTextBgTopPadding. This leaves
        // 8dp between the text descent and the bubble's bottom edge.
        mTextBgRect.set(
                (int) (mProgressDrawTextStart - dp2px(mTextBgLeftPadding)),
                textBgTop,
                (int) (mMaxDrawTextStart + mMaxTextWidth + dp2px(mTextBgRightPadding)),
                (int) (mUnreachedRectF.top - dp2px(mTextBgTopPadding)));
    }

    /**
     * Layout without text, where the reached fraction is current / max rather than tenths. With a
     * content width of 300, max 10 and current 4, the end lands 120 pixels past paddingLeft. Here
     * the reached segment has no 1dp inset and is always drawn.
     */
    private void calculateDrawRectFWithoutProgressText() {
        mReachedRectF.left = getPaddingLeft();
        mReachedRectF.top = getHeight() / 2.0f - mReachedBarHeight / 2.0f;

        mReachedRectF.right = (getWidth() - getPaddingLeft() - getPaddingRight()) / (getMaxProgress() * 1.0f)
                * getCurrentProgress() + getPaddingLeft();

        mReachedRectF.bottom = getHeight() / 2.0f + mReachedBarHeight / 2.0f;

        mUnreachedRectF.left = mReachedRectF.left;
        mUnreachedRectF.right = getWidth() - getPaddingRight();
        mUnreachedRectF.top = getHeight() / 2.0f + -mUnreachedBarHeight / 2.0f - dp2px(1.0f);
        mUnreachedRectF.bottom = getHeight() / 2.0f + mUnreachedBarHeight / 2.0f + dp2px(1.0f);
    }

    /**
     * Paints are built once from the attribute-derived fields. The bar colour setters update their
     * paints directly.
     */
    private void initializePainters() {
        mReachedBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mReachedBarPaint.setColor(mReachedBarColor);

        mUnreachedBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mUnreachedBarPaint.setColor(mUnreachedBarColor);

        mProgressTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressTextPaint.setColor(mProgressTextColor);
        mProgressTextPaint.setTextSize(mProgressTextSize);

        mMaxTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMaxTextPaint.setColor(mMaxTextColor);
        mMaxTextPaint.setTextSize(mMaxTextSize);

        mItemLabelNormalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mItemLabelNormalPaint.setColor(mItemLabelTextColorNormal);
        mItemLabelNormalPaint.setTextSize(mItemLabelTextSizeNormal);

        mItemLabelSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mItemLabelSelectedPaint.setColor(mItemLabelTextColorSelected);
        mItemLabelSelectedPaint.setTextSize(mItemLabelTextSizeSelected);

    }

    /**
     * The result is truncated to whole pixels. At density 2.625, 1.5dp gives 3.9375, which returns
     * 3.0.
     */
    public float dp2px(float value) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                value, getResources().getDisplayMetrics());
    }

    public float sp2px(float spValue) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                spValue, getResources().getDisplayMetrics());
    }

    /**
     * Sums the bubble height plus 9dp, the taller label style plus 12dp when items exist, and the
     * thicker bar. The bubble height comes from the last layout pass.
     */
    protected int getActualHeight() {
        int result = 0;

        if (mIfDrawText) {
            result += mTextBgRect.height();
            result += (int)dp2px(9.0f);
        }
        if (mIfDrawLabel) {
            if (mBarItems != null && mBarItems.size() > 0) {
                // Taking the larger of the selected and normal label heights lets either style
                // fit.
                float maxTextHeight = Math.max        //获取label较大高度
                        (
                                Math.abs(mItemLabelSelectedPaint.descent()) + Math.abs(mItemLabelSelectedPaint.ascent()),
                                Math.abs(mItemLabelNormalPaint.descent()) + Math.abs(mItemLabelNormalPaint.ascent())
                        );
                result += (int)(maxTextHeight + dp2px(mLabelItemTopOffset));
            }
        }
        // Only the thicker of the two bars counts, truncated to an int.
        result += Math.max((int) Math.abs(mReachedBarHeight), (int) Math.abs(mUnreachedBarHeight));
        return result;
    }

    /**
     * Width comes only from the two text widths measured in the last layout pass. It is 0 when the
     * text is hidden, so wrap_content then gives zero width.
     */
    protected int getActualWidth() {
        int result = 0;

        if (mIfDrawText) {
            result = (int) (mProgressTextWidth + mMaxTextWidth);
        }

        return result;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public int getMaxProgress() {
        return mMaxProgress;
    }

    public int getMaxShowProgress() {
        return mMaxShowProgress;
    }

    public boolean getProgressTextVisibility() {
        return mIfDrawText;
    }

    public int getReachedBarColor() {
        return mReachedBarColor;
    }

    public float getReachedBarHeight() {
        return mReachedBarHeight;
    }

    public int getUnreachedBarColor() {
        return mUnreachedBarColor;
    }

    public float getUnreachedBarHeight() {
        return mUnreachedBarHeight;
    }

    public int getmItemLabelTextColorNormal() {
        return mItemLabelTextColorNormal;
    }

    public int getmItemLabelTextColorSelected() {
        return mItemLabelTextColorSelected;
    }

    public float getmItemLabelTextSizeNormal() {
        return mItemLabelTextSizeNormal;
    }

    public float getmItemLabelTextSizeSelected() {
        return mItemLabelTextSizeSelected;
    }

    public int getmMaxTextColor() {
        return mMaxTextColor;
    }

    public float getmMaxTextSize() {
        return mMaxTextSize;
    }

    public int getmProgressTextColor() {
        return mProgressTextColor;
    }

    public float getmProgressTextSize() {
        return mProgressTextSize;
    }

    public int getmReachedBarGradientEndColor() {
        return mReachedBarGradientEndColor;
    }

    public int getmReachedBarGradientStartColor() {
        return mReachedBarGradientStartColor;
    }

    /**
     * Only positive increments change progress, yet the listener is notified on every call, even
     * when by is zero or negative.
     */
    public void incrementProgressBy(int by) {
        if (by > 0) {
            setCurrentProgress(getCurrentProgress() + by);
        }

        if (mListener != null) {
            mListener.onProgressChange(getCurrentProgress(), getMaxProgress());
        }
    }

    /**
     * Layout is recomputed on each draw because the real width and height are known only after
     * layout, and progress may have changed since.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mIfDrawText) {
            calculateDrawRectF();
        } else {
            calculateDrawRectFWithoutProgressText();
        }

        if (mDrawUnreachedBar) {
            mUnreachedBarPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // A corner radius of half the rectangle height rounds the bar ends.
            mUnreachedBarPaint.setPathEffect(new CornerPathEffect(mUnreachedRectF.height()/2));
            canvas.drawRect(mUnreachedRectF, mUnreachedBarPaint);
        }

        if (mDrawReachedBar) {
            mReachedBarPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // A new horizontal gradient is built each draw from the segment's own left to right.
            // The full start-to-end colour range therefore spans whatever length is reached.
            mReachedBarPaint.setShader(new LinearGradient(mReachedRectF.left, mReachedRectF.top, mReachedRectF.right,
                    mReachedRectF.top, mReachedBarGradientStartColor,
                    mReachedBarGradientEndColor, Shader.TileMode.MIRROR));
            mReachedBarPaint.setPathEffect(new CornerPathEffect(mReachedRectF.height()/2));
            canvas.drawRect(mReachedRectF, mReachedBarPaint);
        }

        // The bubble is drawn before the texts so they appear on top of it.
        if (mIfDrawText && mTextBgDrawable != null) {
            mTextBgDrawable.setBounds(mTextBgRect);
            mTextBgDrawable.draw(canvas);
            canvas.drawText(
                    mProgressDrawText,
                    mProgressDrawTextStart,
                    mProgressDrawTextOriginY,
                    mProgressTextPaint);
            canvas.drawText(
                    mMaxDrawText,
                    mMaxDrawTextStart,
                    mMaxDrawTextOriginY,
                    mMaxTextPaint);
        }

        if (mIfDrawLabel) {
            if (mBarItems != null && mBarItems.size() > 0) {
                for (int i = 0; i < mBarItems.size(); i ++) {
                    BarItem barItem = mBarItems.get(i);
                    // Item x is the track left plus contentWidth * ratio * 10 / max. With ratio 1
                    // and max 40, that is a quarter of the content width.
                    float bitmapOffsetX = mUnreachedRectF.left +
                            (getWidth() - getPaddingLeft() - getPaddingRight()) * barItem.ratio * 10.0f / getMaxProgress();
                    if (barItem.selected) {
                        float labelItemStartX = bitmapOffsetX - mItemLabelSelectedPaint.measureText(barItem.label) / 2.0f;
                        // The baseline is placed one ascent below the track bottom plus 12dp, so
                        // the label's top sits 12dp below the track.
                        float labelItemStartY = mUnreachedRectF.bottom + dp2px(mLabelItemTopOffset) + Math.abs(mItemLabelSelectedPaint.ascent());
                        canvas.drawText(
                                barItem.label,
                                labelItemStartX,
                                labelItemStartY,
                                mItemLabelSelectedPaint);
                    } else {
                        float labelItemStartX = bitmapOffsetX - mItemLabelNormalPaint.measureText(barItem.label) / 2.0f;
                        float labelItemStartY = mUnreachedRectF.bottom + dp2px(mLabelItemTopOffset) + Math.abs(mItemLabelNormalPaint.ascent());
                        canvas.drawText(
                                barItem.label,
                                labelItemStartX,
                                labelItemStartY,
                                mItemLabelNormalPaint);
                    }

                    // Ticks skip the first and last items. Each bitmap's left edge sits at the
                    // item x, and it is vertically centred on the track.
                    if (i != 0 && i != mBarItems.size() - 1) {
                        canvas.drawBitmap(
                                mLineBitmap,
                                bitmapOffsetX,
                                mUnreachedRectF.top + (mUnreachedRectF.height() - mLineBitmap.getHeight()) / 2.0f,
                                null);
                    }
                }
            }
        }
    }

    /**
     * EXACTLY takes the spec size, AT_MOST caps the content size, and UNSPECIFIED keeps the
     * content size from getActualWidth and getActualHeight.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getActualWidth();
        int height = getActualHeight();

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Stores the list reference without requesting a redraw. The list is read again on every draw
     * and layout pass.
     */
    public void setBarItems(List<BarItem> barItems) {
        mBarItems = barItems;
    }

    /**
     * Values of zero or below are ignored, so progress cannot be set back to zero through this
     * method.
     */
    public void setCurrentProgress(int progress) {
        if (progress > 0) {
            this.currentProgress = progress;
            invalidate();
        }
    }

    /**
     * Values of zero or below are ignored, leaving the previous maximum.
     */
    public void setMaxProgress(int maxProgress) {
        if (maxProgress > 0) {
            this.mMaxProgress = maxProgress;
            invalidate();
        }
    }

    /**
     * No redraw is requested. The slash text is rebuilt on the next draw.
     */
    public void setMaxShowProgress(int mMaxShowProgress) {
        this.mMaxShowProgress = mMaxShowProgress;
    }

    public static enum TextVisibility {
        Visible, Invisible
    }


    /**
     * Notified only from incrementProgressBy, with the current and maximum progress.
     */
    private IntPairCallback mListener;

    /**
     * One label under the bar: selected picks the selected paint, and ratio sets its x position in
     * onDraw.
     */
    public static class BarItem
    {
        public String label;
        public boolean selected;
        public int ratio;
        public int progress;
    }


    //region interfaces

    public void setOnProgressBarListener(IntPairCallback listener) {
        mListener = listener;
    }

    /**
     * Switches the layout method used from the next draw. Only a redraw is requested, so measured
     * size changes on the next layout pass.
     */
    public void setProgressTextVisibility(TextVisibility visibility) {
        mIfDrawText = visibility == TextVisibility.Visible;
        invalidate();
    }

    public void setReachedBarColor(int barColor) {
        mReachedBarColor = barColor;
        mReachedBarPaint.setColor(mReachedBarColor);
        invalidate();
    }

    /**
     * Read on each layout pass, so it applies at the next draw. No redraw is requested here.
     */
    public void setReachedBarHeight(float height) {
        mReachedBarHeight = height;
    }

    public void setUnreachedBarColor(int barColor) {
        mUnreachedBarColor = barColor;
        mUnreachedBarPaint.setColor(mUnreachedBarColor);
        invalidate();
    }

    /**
     * Read on each layout pass, so it applies at the next draw. No redraw is requested here.
     */
    public void setUnreachedBarHeight(float height) {
        mUnreachedBarHeight = height;
    }

    public void setmItemLabelTextColorNormal(int mItemLabelTextColorNormal) {
        this.mItemLabelTextColorNormal = mItemLabelTextColorNormal;
    }

    public void setmItemLabelTextColorSelected(int mItemLabelTextColorSelected) {
        this.mItemLabelTextColorSelected = mItemLabelTextColorSelected;
    }

    public void setmItemLabelTextSizeNormal(float mItemLabelTextSizeNormal) {
        this.mItemLabelTextSizeNormal = mItemLabelTextSizeNormal;
    }

    public void setmItemLabelTextSizeSelected(float mItemLabelTextSizeSelected) {
        this.mItemLabelTextSizeSelected = mItemLabelTextSizeSelected;
    }

    public void setmMaxTextColor(int maxTextColor) {
        this.mMaxTextColor = maxTextColor;
    }

    public void setmMaxTextSize(float maxTextSize) {
        this.mMaxTextSize = maxTextSize;
    }

    public void setmProgressTextColor(int progressTextColor) {
        this.mProgressTextColor = progressTextColor;
    }

    public void setmProgressTextSize(float progressTextSize) {
        this.mProgressTextSize = progressTextSize;
    }

    /**
     * Gradient colours are read when onDraw builds the shader, so they apply from the next redraw.
     */
    public void setmReachedBarGradientEndColor(int reachedBarGradientEndColor) {
        this.mReachedBarGradientEndColor = reachedBarGradientEndColor;
    }

    public void setmReachedBarGradientStartColor(int reachedBarGradientStartColor) {
        this.mReachedBarGradientStartColor = reachedBarGradientStartColor;
    }

    //endregion
}
