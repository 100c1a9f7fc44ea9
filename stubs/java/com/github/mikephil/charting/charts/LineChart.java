/*
 * Stand-in for MPAndroidChart (not served on Maven Central): a line chart. It keeps the data,
 * axes, limit lines and marker it is given and draws them plainly on its canvas: each dataset as
 * straight segments, the left axis's grid and limit lines, the x labels below and the left
 * labels beside the plot through the axes' formatters, and for the point a tap or drag selects,
 * a highlight line and the marker. It draws at once, unzoomed and undragged, with no animation,
 * border, description or legend: those settings change nothing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends Chart implements LineDataProvider {
    /** Space around the plot, in dp, for the labels. */
    private static final float PLOT_LEFT = 40f;
    private static final float PLOT_TOP = 10f;
    private static final float PLOT_RIGHT = 10f;
    private static final float PLOT_BOTTOM = 20f;

    private LineData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private IMarker marker;
    private boolean drawMarkers = true;
    private OnChartValueSelectedListener selectionListener;
    private Highlight[] indicesToHighlight;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);
    private boolean touchEnabled = true;
    private boolean highlightPerTap = true;
    private boolean highlightPerDrag = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF plot = new RectF();

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(LineData data) {
        this.data = data;
        this.indicesToHighlight = null;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    @Override
    public LineData getLineData() {
        return data;
    }

    /**
     * Drops the data and the selection.
     */
    public void clear() {
        data = null;
        indicesToHighlight = null;
        invalidate();
    }

    /**
     * The bounds are worked out from the data at each draw, so a redraw is all it takes.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public void resetZoom() {
        viewPortHandler.getMatrixTouch().reset();
        invalidate();
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public IMarker getMarker() {
        return marker;
    }

    public void setDrawMarkers(boolean enabled) {
        this.drawMarkers = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Selects the point, or clears the selection with null, without telling the listener.
     */
    public void highlightValue(Highlight high) {
        indicesToHighlight = high == null ? null : new Highlight[]{high};
        invalidate();
    }

    public boolean valuesToHighlight() {
        return indicesToHighlight != null && indicesToHighlight.length > 0 && indicesToHighlight[0] != null;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        this.noDataTextColor = color;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTap = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        this.highlightPerDrag = enabled;
    }

    /**
     * This setter and those down to animateX keep nothing and change nothing. In the library each
     * stores its setting and uses it when drawing, dragging, zooming or animating the chart.
     */
    public void setDescription(Description description) {
    }

    public void setBorderColor(int color) {
    }

    public void setBorderWidth(float width) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setDragDecelerationEnabled(boolean enabled) {
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
    }

    public void animateX(int durationMillis) {
    }

    /**
     * A press (or a drag) selects the point nearest to it and tells the listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        // Unlike the library, a tap on the point already selected selects it again instead of
        // clearing the selection. onNothingSelected is never called, and no drag pans or pinch
        // zooms the chart.
        if ((action == MotionEvent.ACTION_DOWN && highlightPerTap)
                || (action == MotionEvent.ACTION_MOVE && highlightPerDrag)) {
            selectNearest(event.getX(), event.getY());
        }
        return true;
    }

    private void selectNearest(float touchX, float touchY) {
        if (data == null) {
            return;
        }
        prepare();
        Highlight nearest = null;
        Entry nearestEntry = null;
        float nearestDistance = Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSets().size(); i++) {
            ILineDataSet dataSet = data.getDataSets().get(i);
            for (int j = 0; j < dataSet.getEntryCount(); j++) {
                Entry entry = dataSet.getEntryForIndex(j);
                float dx = toPixelX(entry.getX()) - touchX;
                float dy = toPixelY(entry.getY()) - touchY;
                if (dx * dx + dy * dy < nearestDistance) {
                    nearestDistance = dx * dx + dy * dy;
                    nearest = new Highlight(entry.getX(), entry.getY(), i);
                    nearestEntry = entry;
                }
            }
        }
        if (nearest == null) {
            return;
        }
        indicesToHighlight = new Highlight[]{nearest};
        if (selectionListener != null) {
            selectionListener.onValueSelected(nearestEntry, nearest);
        }
        invalidate();
    }

    /**
     * Sets the axes' bounds from the data where none is set, and the plot area inside the view.
     */
    private void prepare() {
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        for (ILineDataSet dataSet : data.getDataSets()) {
            for (int j = 0; j < dataSet.getEntryCount(); j++) {
                Entry entry = dataSet.getEntryForIndex(j);
                minX = Math.min(minX, entry.getX());
                maxX = Math.max(maxX, entry.getX());
                minY = Math.min(minY, entry.getY());
                maxY = Math.max(maxY, entry.getY());
            }
        }
        if (minX > maxX) {
            minX = minY = 0f;
            maxX = maxY = 1f;
        }
        xAxis.calculate(minX, maxX);
        axisLeft.calculate(minY, maxY);
        float density = getResources().getDisplayMetrics().density;
        // The plot keeps fixed dp margins, whatever the labels' size. The library instead works
        // out its offsets from the axis label widths and the legend.
        plot.set(PLOT_LEFT * density, PLOT_TOP * density,
                getWidth() - PLOT_RIGHT * density, getHeight() - PLOT_BOTTOM * density);
    }

    private float toPixelX(float x) {
        float range = xAxis.getAxisMaximum() - xAxis.getAxisMinimum();
        return plot.left + (x - xAxis.getAxisMinimum()) / (range == 0 ? 1 : range) * plot.width();
    }

    private float toPixelY(float y) {
        float range = axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum();
        return plot.bottom - (y - axisLeft.getAxisMinimum()) / (range == 0 ? 1 : range) * plot.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        if (data == null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(noDataTextColor);
            paint.setTextSize(12 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        prepare();
        // The right axis is never drawn here, though the library draws it unless it is disabled.
        // Grid lines are drawn for the left axis only, while the library by default also draws
        // vertical grid lines for the x axis.
        drawAxis(canvas, xAxis, density);
        drawAxis(canvas, axisLeft, density);

        int saveId = canvas.save();
        canvas.clipRect(plot);
        paint.setStyle(Paint.Style.STROKE);
        for (LimitLine limitLine : axisLeft.getLimitLines()) {
            float y = toPixelY(limitLine.getLimit());
            paint.setColor(limitLine.getLineColor());
            paint.setStrokeWidth(limitLine.getLineWidth() * density);
            canvas.drawLine(plot.left, y, plot.right, y, paint);
        }
        // Each dataset becomes bare segments only. The library by default also draws a circle at
        // every entry and its value as text beside it.
        for (ILineDataSet dataSet : data.getDataSets()) {
            Path path = new Path();
            for (int j = 0; j < dataSet.getEntryCount(); j++) {
                Entry entry = dataSet.getEntryForIndex(j);
                if (j == 0) {
                    path.moveTo(toPixelX(entry.getX()), toPixelY(entry.getY()));
                } else {
                    path.lineTo(toPixelX(entry.getX()), toPixelY(entry.getY()));
                }
            }
            paint.setColor(dataSet.getColor());
            paint.setStrokeWidth(dataSet.getLineWidth() * density);
            canvas.drawPath(path, paint);
        }
        Highlight highlight = valuesToHighlight() ? indicesToHighlight[0] : null;
        Entry selected = highlight == null ? null : entryFor(highlight);
        // Only a vertical highlight line is drawn. The library by default draws a horizontal one
        // through the selected point as well.
        if (selected != null) {
            ILineDataSet dataSet = data.getDataSets().get(highlight.getDataSetIndex());
            float x = toPixelX(selected.getX());
            paint.setColor(dataSet.getHighLightColor());
            paint.setStrokeWidth(dataSet.getHighlightLineWidth() * density);
            canvas.drawLine(x, plot.top, x, plot.bottom, paint);
        }
        canvas.restoreToCount(saveId);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (LimitLine limitLine : axisLeft.getLimitLines()) {
            float y = toPixelY(limitLine.getLimit());
            paint.setColor(limitLine.getTextColor());
            paint.setTextSize(limitLine.getTextSize() * density);
            float baseline = limitLine.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_BOTTOM
                    ? y + paint.getTextSize() + 2 * density : y - 2 * density;
            canvas.drawText(limitLine.getLabel(), plot.right - 2 * density, baseline, paint);
        }
        if (selected != null && drawMarkers && marker != null) {
            marker.refreshContent(selected, highlight);
            marker.draw(canvas, toPixelX(selected.getX()), toPixelY(selected.getY()));
        }
    }

    /**
     * Draws the axis's labels (x below the plot, y to its left) at evenly spaced values, and for
     * the y axis its grid lines.
     */
    private void drawAxis(Canvas canvas, AxisBase axis, float density) {
        if (!axis.isEnabled()) {
            return;
        }
        boolean isX = axis == xAxis;
        paint.setTextSize(axis.getTextSize() * density);
        paint.setTextAlign(isX ? Paint.Align.CENTER : Paint.Align.RIGHT);
        int count = axis.getLabelCount();
        for (int i = 0; i < count; i++) {
            float value = axis.getAxisMinimum() + (axis.getAxisMaximum() - axis.getAxisMinimum()) * i / (count - 1);
            float position = isX ? toPixelX(value) : toPixelY(value);
            if (!isX && axis.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(axis.getGridColor());
                paint.setStrokeWidth(axis.getGridLineWidth() * density);
                canvas.drawLine(plot.left, position, plot.right, position, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                String label = axis.getValueFormatter().getFormattedValue(value, axis);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(axis.getTextColor());
                if (isX) {
                    canvas.drawText(label, position, plot.bottom + paint.getTextSize() + 2 * density, paint);
                } else {
                    canvas.drawText(label, plot.left - 4 * density, position + paint.getTextSize() / 3, paint);
                }
            }
        }
    }

    private Entry entryFor(Highlight highlight) {
        if (highlight.getDataSetIndex() >= data.getDataSets().size()) {
            return null;
        }
        ILineDataSet dataSet = data.getDataSets().get(highlight.getDataSetIndex());
        for (int j = 0; j < dataSet.getEntryCount(); j++) {
            Entry entry = dataSet.getEntryForIndex(j);
            if (entry.getX() == highlight.getX() && entry.getY() == highlight.getY()) {
                return entry;
            }
        }
        return null;
    }
}
