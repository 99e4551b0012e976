// Stand-in for the chart library, written from the app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.io.File;
import java.io.FileOutputStream;

public class LineChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private LineData data;
    private Highlight[] highlights;
    private OnChartGestureListener gestureListener;
    /**
     * Both listeners are stored but never called, and the view handles no touch, so the touch,
     * drag and scale flags change nothing. MPAndroidChart's chart instead reacts to gestures and
     * reports them and selected values to these listeners.
     */
    private OnChartValueSelectedListener valueSelectedListener;
    private boolean drawGridBackground = true, touchEnabled = true, dragEnabled = true, scaleEnabled = true,
            pinchZoom, autoScaleMinMax;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        valueSelectedListener = listener;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public boolean r() {
        return pinchZoom;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        autoScaleMinMax = enabled;
    }

    public boolean u() {
        return autoScaleMinMax;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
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

    public void setData(LineData data) {
        this.data = data;
        // Only stores the data and redraws, whereas MPAndroidChart's setData also recomputes the
        // axis ranges from it.
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void a(int durationMillis) {
        invalidate();
    }

    public void a(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    public void a(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    /** The data changed. */
    public void h() {
        invalidate();
    }

    public void highlightValues(Highlight[] highlights) {
        // The highlights are stored but never drawn, unlike MPAndroidChart, which marks the
        // highlighted values on the chart.
        this.highlights = highlights;
        invalidate();
    }

    /** Saves the chart's picture as title.png in the app's pictures folder, under subFolder. */
    public boolean a(String title, String subFolder) {
        try {
            File base = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (base == null) return false;
            File dir = new File(base, subFolder);
            if (!dir.isDirectory() && !dir.mkdirs()) return false;
            int width = getWidth() > 0 ? getWidth() : 480, height = getHeight() > 0 ? getHeight() : 320;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Drawable background = getBackground();
            if (background != null) {
                background.setBounds(0, 0, width, height);
                background.draw(canvas);
            }
            drawChart(canvas, width, height);
            try (FileOutputStream out = new FileOutputStream(new File(dir, title + ".png"))) {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawChart(canvas, getWidth(), getHeight());
    }

    private void drawChart(Canvas canvas, int width, int height) {
        float pad = 24 * getResources().getDisplayMetrics().density;
        RectF area = new RectF(pad, pad, width - pad, height - pad);
        if (area.isEmpty()) return;
        if (drawGridBackground) canvas.drawColor(Color.rgb(240, 240, 240));
        if (data != null) data.draw(canvas, area);
    }
}
