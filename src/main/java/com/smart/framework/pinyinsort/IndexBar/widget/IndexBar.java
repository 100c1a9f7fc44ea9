package com.smart.framework.pinyinsort.IndexBar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.smart.framework.pinyinsort.IndexBar.bean.PinyinIndexBean;
import com.smart.framework.pinyinsort.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Vertical letter bar beside a list. {@link #setSourceData} gives every entry its pinyin and index
 * tag and sorts the list in place (entries that need no pinyin first, then A to Z, "#" last).
 * Touching a letter scrolls the list to the first entry with that tag and shows the letter in
 * the hint view until the finger lifts.
 */
public class IndexBar extends View {

    private static final String[] ALL_INDEXES = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PinyinHelper pinyinHelper = new PinyinHelper();
    private List<String> indexes = new ArrayList<>();
    private List<? extends PinyinIndexBean> sourceData;
    private boolean useRealIndex;
    private TextView pressedHintView;
    private LinearLayoutManager layoutManager;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.parseColor("#4F4F56"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        Collections.addAll(indexes, ALL_INDEXES);
    }

    /**
     * The view that shows the touched letter; it is made visible while a letter is touched and
     * gone afterwards.
     */
    public IndexBar setPressedHintView(TextView pressedHintView) {
        this.pressedHintView = pressedHintView;
        return this;
    }

    /**
     * True shows only the letters that occur in the data, false always A to Z and "#".
     */
    public IndexBar setUseRealIndex(boolean useRealIndex) {
        this.useRealIndex = useRealIndex;
        return this;
    }

    /**
     * The layout manager of the list this bar scrolls.
     */
    public IndexBar setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    /**
     * Fills in pinyin and tags, sorts sourceData in place and rebuilds the letters. The list's
     * adapter must be refreshed if it was shown before.
     */
    public IndexBar setSourceData(List<? extends PinyinIndexBean> sourceData) {
        this.sourceData = sourceData;
        for (PinyinIndexBean bean : sourceData) {
            if (bean.isNeedToPinyin()) {
                String pinyin = pinyinHelper.getPinyin(bean.getTarget()).toUpperCase();
                bean.setIndexPinyin(pinyin);
                String first = pinyin.isEmpty() ? "" : pinyin.substring(0, 1);
                bean.setIndexTag(first.matches("[A-Z]") ? first : "#");
            }
        }
        Collections.sort(sourceData, new Comparator<PinyinIndexBean>() {
            @Override
            public int compare(PinyinIndexBean a, PinyinIndexBean b) {
                if (!a.isNeedToPinyin() || !b.isNeedToPinyin()) {
                    // Entries without pinyin keep their order ahead of the others.
                    return Boolean.compare(a.isNeedToPinyin(), b.isNeedToPinyin());
                }
                boolean aOther = "#".equals(a.getIndexTag());
                boolean bOther = "#".equals(b.getIndexTag());
                if (aOther != bOther) {
                    return aOther ? 1 : -1;
                }
                return a.getIndexPinyin().compareTo(b.getIndexPinyin());
            }
        });
        indexes = new ArrayList<>();
        if (useRealIndex) {
            for (PinyinIndexBean bean : sourceData) {
                String tag = bean.getIndexTag();
                if (bean.isNeedToPinyin() && !indexes.contains(tag)) {
                    indexes.add(tag);
                }
            }
        } else {
            Collections.addAll(indexes, ALL_INDEXES);
        }
        requestLayout();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (indexes.isEmpty()) {
            return;
        }
        float itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) indexes.size();
        Paint.FontMetrics fm = paint.getFontMetrics();
        float x = getWidth() / 2f;
        for (int i = 0; i < indexes.size(); i++) {
            float centerY = getPaddingTop() + itemHeight * i + itemHeight / 2;
            canvas.drawText(indexes.get(i), x, centerY - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indexes.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) indexes.size();
                int index = (int) ((event.getY() - getPaddingTop()) / itemHeight);
                index = Math.max(0, Math.min(index, indexes.size() - 1));
                onIndexPressed(indexes.get(index));
                break;
            default:
                if (pressedHintView != null) {
                    pressedHintView.setVisibility(View.GONE);
                }
                break;
        }
        return true;
    }

    private void onIndexPressed(String tag) {
        if (pressedHintView != null) {
            pressedHintView.setVisibility(View.VISIBLE);
            pressedHintView.setText(tag);
        }
        if (layoutManager == null || sourceData == null) {
            return;
        }
        for (int i = 0; i < sourceData.size(); i++) {
            if (tag.equals(sourceData.get(i).getIndexTag())) {
                layoutManager.scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }
}
