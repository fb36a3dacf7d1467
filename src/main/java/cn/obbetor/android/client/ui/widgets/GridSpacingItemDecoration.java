/*
 * A RecyclerView item decoration that spaces grid cells and paints filled bars under and to the
 * right of each visible child. getItemOffsets reads the span count from a GridLayoutManager or
 * StaggeredGridLayoutManager and stores it in the shared spanCount field. It then calls
 * computeAvailableWidth, which may rewrite the child's layout width and height through
 * computeItemSize before the horizontal insets are split from the leftover space. Only the first
 * row gets the top inset, and only when topSpacing is positive. The last row loses its bottom
 * inset unless includeBottomEdge is set, and the row tests only recognise GridLayoutManager.
 * onDraw paints the bars with dividerPaint, each spacing pixels thick.
 */
package cn.obbetor.android.client.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * 通用GridView间距
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gap in pixels. It serves as the bottom inset, as the edge inset when includeEdge is set, and
     * as the thickness of the drawn bars.
     */
    private int spacing;
    private int topSpacing = 0;
    private boolean includeEdge = false;
    private boolean includeBottomEdge = false;

    private Context context;

    /**
     * getItemOffsets rewrites this on every call, and computeItemSize and computeAvailableWidth
     * read it. While it is still 0, the division in computeItemSize throws, the catch handles it,
     * and the size comes out as 0.
     */
    int spanCount = 0;

    private Paint dividerPaint;

    /**
     * Passes no top spacing, no bottom edge and the default colour -1 on to the fuller
     * constructors.
     */
    public GridSpacingItemDecoration(Context context, int spacing, boolean includeEdge) {
        this(context, spacing, 0, includeEdge, false);
    }

    /**
     * 计算显示item大小
     *
     * @return
     */
    private int computeItemSize() {
        int size = 0;
        // Any exception, including division by a zero spanCount, leaves size at 0.
        try {
            int width = 0;
            // Taking the shorter screen side keeps the item size the same in portrait and
            // landscape.
            if (context.getResources().getDisplayMetrics().widthPixels > context.getResources().getDisplayMetrics().heightPixels) {
                //横屏
                width = context.getResources().getDisplayMetrics().heightPixels;
            } else {
                //竖屏
                width = context.getResources().getDisplayMetrics().widthPixels;
            }
            int edgeSpacing = 0;
            if (includeEdge) {
                edgeSpacing = spacing * 2;
            }
            // For a 1080 px short side, spacing 20, includeEdge and 3 spans, this gives (1080 -
            // 40) / 3 - 40 = 306.
            size = (width - edgeSpacing) / spanCount - 40;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 是否是第一行
     *
     * @param parent
     * @param pos
     * @param spanCount
     * @param childCount
     * @return
     */
    private boolean isFirstRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        // The row index is pos / spanCount, so with 3 spans, positions 0 to 2 form the first row.
        // Staggered grids and other managers are never treated as a first row.
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int currentRow = pos / spanCount + 1;
            return currentRow == 1;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            //暂不支持
            return false;
        }
        return false;
    }

    /**
     * 计算RecyclerView下item可显示的实际宽度
     *
     * @param view
     * @return
     */
    private int computeAvailableWidth(View view) {

        int width = 0;
        int height = 0;
        int screenShort = 0;
        // Negative values here are the layout constants MATCH_PARENT (-1) or WRAP_CONTENT (-2).
        width = view.getLayoutParams().width;
        height = view.getLayoutParams().height;

        if (context.getResources().getDisplayMetrics().widthPixels > context.getResources().getDisplayMetrics().heightPixels) {
            //横屏
            screenShort = context.getResources().getDisplayMetrics().heightPixels;
        } else {
            //竖屏
            screenShort = context.getResources().getDisplayMetrics().widthPixels;
        }

        // The horizontal space a full row of items leaves unused. For example, a 1080 px short
        // side with item width 300 and 3 spans gives 180.
        int unusedWidth = screenShort - width * spanCount;
        // Negative layout sizes fall through to the resize below. Without includeEdge, any
        // non-negative size is kept even when unusedWidth is negative.
        if (height >= 0 && width >= 0) {
            if (!includeEdge) {
                return unusedWidth;
            }
            // With includeEdge, the size is kept only if the gap exceeds the inner gaps, so 3
            // spans at spacing 20 need more than 40.
            if (unusedWidth > (spanCount - 1) * spacing) {
                return unusedWidth;
            }
        }
        //宽高未指定或间隔不足时，重新设定item大小
        view.getLayoutParams().width = computeItemSize();
        view.getLayoutParams().height = computeItemSize();
        //重新计算宽度
        unusedWidth = screenShort - view.getLayoutParams().width * spanCount;
        return unusedWidth;
    }

    /**
     * 是否是最后一行
     *
     * @param parent
     * @param pos
     * @param spanCount
     * @param childCount
     * @return
     */
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        // The row count rounds up. 7 items in 3 spans give 3 rows, so position 6 is in the last
        // row (6 / 3 + 1 = 3).
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int rowCount = childCount % spanCount != 0 ? childCount / spanCount + 1 : childCount / spanCount;
            return rowCount == pos / spanCount + 1;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            //暂不支持
            return false;
        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The cast holds for children laid out by a RecyclerView.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        // pos is read from the layout params as the item's layout position, which a removed item keeps.
        int pos = params.getViewLayoutPosition();
        // Must run before computeAvailableWidth, because that method and computeItemSize read the
        // field.
        spanCount = getSpanCount(parent);
        // Requires an adapter to be attached to the RecyclerView.
        int childCount = parent.getAdapter().getItemCount();

        int unusedWidth = computeAvailableWidth(view);
        int edgeSpacing = 0;
        if (includeEdge) {
            edgeSpacing = spacing;
        }
        //单个item可用宽度
        int itemWidth = unusedWidth / spanCount;
        //设置item间隔，左右对称
        int singInterval = 0;
        // Each item gets left + right = itemWidth, its share of the leftover space, so one row
        // fills the short side. After subtracting itemWidth, singInterval is the amount left grows
        // per column.
        if (spanCount > 1) {
            singInterval = (unusedWidth - edgeSpacing * 2) / (spanCount - 1);
        } else {
            singInterval = unusedWidth - edgeSpacing * 2;
        }
        singInterval = singInterval - itemWidth;
        // With 180 px left over, 3 spans and an edge of 20: itemWidth = 60 and singInterval = (180
        // - 40) / 2 - 60 = 10. Left is then 20, 30, 40 and right is 40, 30, 20, giving outer gaps
        // of 20 and inner gaps of 70.
        int left = edgeSpacing + pos % spanCount * singInterval;

        int top = 0;
        // For a staggered grid, isFirstRow is false, so no top spacing is ever added.
        if (topSpacing > 0 && isFirstRow(parent, pos, spanCount, childCount)) {
            //第一行需要特殊处理
            top = topSpacing;
        }

        // For a staggered grid, isLastRow is false, so every item keeps this bottom inset.
        int bottomInsert = spacing;
        if (!includeBottomEdge) {
            if (isLastRow(parent, pos, this.spanCount, childCount)) {
                //最后一行
                bottomInsert = 0;
            }
        }

        //左右需要保持一致
        outRect.set(left, top, itemWidth - left, bottomInsert);
    }

    /**
     * 是否为最后一列
     *
     * @param parent
     * @param pos
     * @param span
     * @param childCount
     * @return
     */
    private boolean isLastColumn(RecyclerView parent, int pos, int span, int childCount) {
        // True when pos ends its row, for example 2 or 5 with span 3. For a staggered grid this
        // holds only in vertical orientation.
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            if ((pos + 1) % span == 0) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % span == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否为第一列
     *
     * @param parent
     * @param pos
     * @param span
     * @param childCount
     * @return
     */
    private boolean isFirstColumn(RecyclerView parent, int pos, int span, int childCount) {
        // True when pos starts its row, for example 0, 3 or 6 with span 3. For a staggered grid
        // this holds only in vertical orientation.
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            if (pos % span == 0) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if (pos % span == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取列数
     *
     * @param parent RecyclerView
     * @return
     */
    private int getSpanCount(RecyclerView parent) {
        // Stays -1 when the layout manager is neither grid type.
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // ItemDecoration.onDraw runs before the children are drawn, so a child covers any part of
        // a bar that overlaps it.
        drawDividers(c, parent);
    }

    public GridSpacingItemDecoration(Context context, int spacing, int topSpacing, boolean includeEdge) {
        this(context, spacing, topSpacing, includeEdge, false);
    }

    public GridSpacingItemDecoration(Context context, int spacing, int topSpacing, boolean includeEdge, boolean includeBottomEdge) {
        this(context, spacing, topSpacing, includeEdge, includeBottomEdge, -1);
    }

    /**
     * Every other constructor ends here. The paint is always created, so the bars are drawn in
     * whatever colour is passed.
     */
    public GridSpacingItemDecoration(Context context, int spacing, int topSpacing, boolean includeEdge, boolean includeBottomEdge, @ColorInt int color) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.context = context;
        this.includeBottomEdge = includeBottomEdge;
        this.topSpacing = topSpacing;
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(color);
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Only the currently attached children (getChildCount) are painted, not every adapter item.
     */
    private void drawDividers(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            //分別繪製子View下方的Divider
            final int top = child.getBottom() + params.bottomMargin;
            // The bottom bar spans the child's width, starting just below its bottom margin.
            final int bottom = top + spacing;
            final int left = child.getLeft();
            final int right = child.getRight();
            if (dividerPaint != null)
                c.drawRect(left, top, right, bottom, dividerPaint);

            //分別繪製子View的右邊的Divider
            final int top1 = child.getTop();
            // The right bar runs from the child's top to spacing below its bottom, so it fills the
            // corner where it meets the bottom bar.
            final int bottom1 = child.getBottom() + spacing;
            final int left1 = child.getRight() + params.rightMargin;
            final int right1 = left1 + spacing;
            if (dividerPaint != null)
                c.drawRect(left1, top1, right1, bottom1, dividerPaint);
        }
    }

}
