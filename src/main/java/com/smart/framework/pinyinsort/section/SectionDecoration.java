package com.smart.framework.pinyinsort.section;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.smart.framework.pinyinsort.IndexBar.bean.PinyinIndexBean;

import java.util.List;

/**
 * Section headers of a list sorted by index tag: a title bar with the tag above the first entry
 * of each section, and a floating one at the top for the section being scrolled through, which
 * the next section's title pushes up. Entries whose isShowSuspension() is false get none. It
 * reads the list it is given at every draw, so the tags may be filled in later.
 */
public class SectionDecoration extends RecyclerView.ItemDecoration {

    private final List<? extends PinyinIndexBean> data;
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int titleHeight;
    private final int textPaddingLeft;

    public SectionDecoration(Context context, List<? extends PinyinIndexBean> data) {
        this.data = data;
        float density = context.getResources().getDisplayMetrics().density;
        titleHeight = (int) (30 * density);
        textPaddingLeft = (int) (16 * density);
        backgroundPaint.setColor(Color.parseColor("#F2F2F2"));
        textPaint.setColor(Color.parseColor("#4F4F56"));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
    }

    private String tagAt(int position) {
        if (position < 0 || position >= data.size()) {
            return null;
        }
        PinyinIndexBean bean = data.get(position);
        return bean.isShowSuspension() ? bean.getIndexTag() : null;
    }

    /**
     * True when the entry at position starts a section.
     */
    private boolean startsSection(int position) {
        String tag = tagAt(position);
        if (tag == null) {
            return false;
        }
        return position == 0 || !tag.equals(tagAt(position - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        if (startsSection(position)) {
            outRect.set(0, titleHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int position = params.getViewLayoutPosition();
            if (startsSection(position)) {
                int bottom = child.getTop() - params.topMargin;
                drawTitle(c, left, right, bottom - titleHeight, bottom, tagAt(position));
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        View first = parent.getChildAt(0);
        int position = ((RecyclerView.LayoutParams) first.getLayoutParams()).getViewLayoutPosition();
        String tag = tagAt(position);
        if (tag == null) {
            return;
        }
        int top = parent.getPaddingTop();
        // When the next section begins right below, its title pushes this one up.
        if (startsSection(position + 1) && first.getBottom() < top + titleHeight) {
            top = first.getBottom() - titleHeight;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        drawTitle(c, left, right, top, top + titleHeight, tag);
    }

    private void drawTitle(Canvas c, int left, int right, int top, int bottom, String tag) {
        c.drawRect(left, top, right, bottom, backgroundPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = (top + bottom) / 2f - (fm.ascent + fm.descent) / 2;
        c.drawText(tag, left + textPaddingLeft, baseline, textPaint);
    }
}
