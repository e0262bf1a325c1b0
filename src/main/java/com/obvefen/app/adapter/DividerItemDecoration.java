/*
 * Draws a divider from the theme's listDivider drawable along each attached RecyclerView child:
 * under each row for VERTICAL_LIST, or right of each child for HORIZONTAL_LIST. The constructor
 * reads the drawable once and validates the orientation, and onDrawOver then runs one of the two
 * draw loops on every frame. It overrides the older onDrawOver and getItemOffsets overloads that
 * take no State argument, which RecyclerView's default newer overloads forward to.
 */
package com.obvefen.app.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 重写ItemDecoration 类，改变Divider的画法，可以设置列表方向
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * setOrientation accepts only these two values and throws IllegalArgumentException for any
     * other, which also makes the constructor throw.
     */
    public static final int HORIZONTAL_LIST = 0;/*水平方向*/
    public static final int VERTICAL_LIST = 1;/*竖直方向*/

    private Drawable mDivider;/*线条 系统资源，这里是系统自带的分割线素材*/

    private int mOrientation;/*列表 方向*/

    private static final int[] ATTRS = new int[]{/*系统给出的素材*/
            android.R.attr.listDivider
    };

    /*-----------------构造方法-----------------------*/
    public DividerItemDecoration(Context context, int orientation) {
        // A TypedArray must be recycled after reading, so the drawable is taken out first; index 0
        // matches the single entry in ATTRS.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);/*首先初始化绘制 线条 */
        mDivider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);/*设置列表方向*/
    }

    /*-----------------设置方向-----------------------*/
    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    /* 绘制分割线 */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent) {
        // onDrawOver paints over the item views, as no room is kept for the line: drawn beneath,
        // an opaque next row hid it. Any orientation other than VERTICAL_LIST draws vertical lines.
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /*绘制,Divider水平方向*/
    public void drawVertical(Canvas c, RecyclerView parent) {
        // Each line spans the list's inner width between its left and right padding, whatever the
        // child's own width.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The line sits just below the child's bottom margin and is as tall as the drawable's
            // intrinsic height; for example, bottom 200, margin 8 and height 2 give a band from
            // 208 to 210.
            final int top = child.getBottom() + params.bottomMargin;/*top是线条的顶部位置，bottom是线条的底部位置*/
            final int bottom = top + mDivider.getIntrinsicHeight();/*mDivider.getIntrinsicHeight() 获取固有高度显示分割线*/
            mDivider.setBounds(left, top, right, bottom);/*设置线条的边界*/
            mDivider.draw(c);/*绘制*/
        }
    }

    /*绘制,Divider竖直方向*/
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        // Each vertical line runs the padded inner height of the list, starting just right of the
        // child's right margin.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /* 不为条目预留额外偏移 */
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
    }

}
