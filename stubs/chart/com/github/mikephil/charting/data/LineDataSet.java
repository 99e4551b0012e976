// Stand-in for the chart library, written from the app's calls.
package com.github.mikephil.charting.data;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    List<Entry> entries;
    final String label;
    private int color = Color.BLACK, circleColor = Color.BLACK, valueTextColor = Color.BLACK, fillColor = Color.GRAY;
    private float lineWidth = 1f, circleRadius = 4f, valueTextSize = 9f, formLineWidth = 1f, formSize = 8f;
    private DashPathEffect lineDash, highlightDash, formLineDash;
    private Drawable fillDrawable;
    private boolean circleHole = true, drawValues = true, filled, drawCircles = true;
    private Mode mode = Mode.LINEAR;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void b(List<Entry> entries) {
        this.entries = entries;
    }

    public void c(int color) {
        this.color = color;
    }

    public void g(int circleColor) {
        this.circleColor = circleColor;
    }

    public void b(int valueTextColor) {
        this.valueTextColor = valueTextColor;
    }

    public void h(int fillColor) {
        this.fillColor = fillColor;
    }

    public void a(float lineLength, float spaceLength, float phase) {
        lineDash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void b(float lineLength, float spaceLength, float phase) {
        highlightDash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void a(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    public void b(float formSize) {
        this.formSize = formSize;
    }

    public void c(float formLineWidth) {
        this.formLineWidth = formLineWidth;
    }

    public void e(float circleRadius) {
        this.circleRadius = circleRadius;
    }

    public void f(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void d(boolean circleHole) {
        this.circleHole = circleHole;
    }

    public void a(DashPathEffect formLineDash) {
        this.formLineDash = formLineDash;
    }

    public void setFillDrawable(Drawable fillDrawable) {
        this.fillDrawable = fillDrawable;
    }

    public void b(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public boolean p() {
        return drawValues;
    }

    public void e(boolean filled) {
        this.filled = filled;
    }

    public boolean Q() {
        return filled;
    }

    public void c(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    public boolean F() {
        return drawCircles;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode z() {
        return mode;
    }

    /** Draws the line through the entries, the bounds scaled into the area. */
    void draw(Canvas canvas, RectF area, float xMin, float xMax, float yMin, float yMax) {
        if (entries.isEmpty()) return;
        float density = Resources.getSystem().getDisplayMetrics().density;
        float sx = xMax > xMin ? area.width() / (xMax - xMin) : 0, sy = yMax > yMin ? area.height() / (yMax - yMin) : 0;
        float[] xs = new float[entries.size()], ys = new float[entries.size()];
        Path line = new Path();
        for (int i = 0; i < xs.length; i++) {
            xs[i] = area.left + (entries.get(i).x - xMin) * sx;
            ys[i] = area.bottom - (entries.get(i).y - yMin) * sy;
            if (i == 0) {
                line.moveTo(xs[i], ys[i]);
            } else if (mode == Mode.STEPPED) {
                line.lineTo(xs[i], ys[i - 1]);
                line.lineTo(xs[i], ys[i]);
            } else if (mode == Mode.LINEAR) {
                line.lineTo(xs[i], ys[i]);
            } else {
                float cx = (xs[i - 1] + xs[i]) / 2;
                line.cubicTo(cx, ys[i - 1], cx, ys[i], xs[i], ys[i]);
            }
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (filled) {
            Path fill = new Path(line);
            fill.lineTo(xs[xs.length - 1], area.bottom);
            fill.lineTo(xs[0], area.bottom);
            fill.close();
            if (fillDrawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                fillDrawable.setBounds((int) area.left, (int) area.top, (int) area.right, (int) area.bottom);
                fillDrawable.draw(canvas);
                canvas.restore();
            } else {
                paint.setColor(fillColor);
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
            }
        }
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth * density);
        paint.setPathEffect(lineDash);
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(valueTextSize * density);
        for (int i = 0; i < xs.length; i++) {
            if (drawCircles) {
                paint.setColor(circleColor);
                canvas.drawCircle(xs[i], ys[i], circleRadius * density, paint);
                if (circleHole) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(xs[i], ys[i], circleRadius * density / 2, paint);
                }
            }
            if (drawValues) {
                paint.setColor(valueTextColor);
                canvas.drawText(String.valueOf(entries.get(i).y), xs[i], ys[i] - (circleRadius + 4) * density, paint);
            }
        }
    }
}
