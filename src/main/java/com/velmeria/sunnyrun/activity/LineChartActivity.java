/*
 * Plots running speeds as a line chart. setData turns each record in RunningInfoActivity's static
 * list into an entry whose x is the record's index and whose y is its parsed speed. onCreate sets
 * up the chart, two red limit lines on the left axis and two seek bars, then loads the data once.
 * Moving either seek bar reloads the same list and redraws. An options menu toggles drawing and
 * interaction settings on every data set and can animate or save the chart.
 */
package com.velmeria.sunnyrun.activity;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velmeria.sunnyrun.db.model.RunningInfo;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.wgwe.sunnyrun.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class LineChartActivity extends BaseActivity implements
        SeekBar.OnSeekBarChangeListener, OnChartGestureListener, OnChartValueSelectedListener {

    private LineChart mChart;
    private SeekBar mSeekBarX, mSeekBarY;
    private TextView tvX, tvY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_linechart);

        // 将当前Activity添加到自定义列表中
        this.addActivity(this);
        x.view().inject(this);

        // 设置Image动作
        setImageListener(this);

        tvX = findViewById(R.id.tvXMax);
        tvY = findViewById(R.id.tvYMax);

        mSeekBarX = findViewById(R.id.seekBar1);
        mSeekBarY = findViewById(R.id.seekBar2);
        // 初始化进度
        mSeekBarX.setProgress(45);
        mSeekBarY.setProgress(100);

        // Listeners are attached after setProgress, so the initial values do not trigger
        // onProgressChanged.
        mSeekBarY.setOnSeekBarChangeListener(this);
        mSeekBarX.setOnSeekBarChangeListener(this);

        mChart = findViewById(R.id.chart1);
        // This activity receives the chart's gesture and value-selection callbacks through the
        // interface methods at the end of the class.
        mChart.setOnChartGestureListener(this);
        mChart.setOnChartValueSelectedListener(this);
        mChart.setDrawGridBackground(false);

        // no description text
        mChart.getDescription().b(false);

        // enable touch gestures
        mChart.setTouchEnabled(true);

        // enable scaling and dragging
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setPinchZoom(true);

        LimitLine llXAxis = new LimitLine(10f, "Index 10");
        llXAxis.a(1f);
        llXAxis.a(10f, 10f, 0f);
        llXAxis.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        llXAxis.f(10f);
        llXAxis.b(Color.WHITE);

        XAxis xAxis = mChart.getXAxis();
        xAxis.a(10f, 10f, 0f);
        xAxis.b(Color.WHITE);

        // Both limit lines are styled alike, sit at y = 3 and y = 0, and differ only in label
        // position; both are colored red and passed to leftAxis.
        LimitLine line1 = new LimitLine(3, "上峰");
        line1.a(4f);
        line1.a(10f, 10f, 0f);
        line1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        line1.f(10f);
        LimitLine line2 = new LimitLine(0, "下峰");
        line2.a(4f);
        line2.a(10f, 10f, 0f);
        line2.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        line2.f(10f);

        line1.b(Color.RED);
        line2.b(Color.RED);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.m();
        leftAxis.a(line1);
        leftAxis.a(line2);
        leftAxis.b(10f);
        leftAxis.a(-1f);
        leftAxis.a(10f, 10f, 0f);
        leftAxis.c(false);
        leftAxis.b(Color.WHITE);
        leftAxis.a(true);

        mChart.getAxisRight().b(false);

        // add data
        setData(45, 100);

        mChart.a(2500);

        // get the legend
        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
         l.b(Color.GREEN);
    }

    /**
     * Rebuilds the entry list from scratch on each call, so the chart mirrors the list's contents
     * at that moment.
     */
    private void setData(int count, float range) {

        // 设置数据
        ArrayList<Entry> values = new ArrayList<>();

        // The list is static state owned by RunningInfoActivity; an empty list yields a data set
        // with no entries.
        List<RunningInfo> listRunningInfos = RunningInfoActivity.listRunningInfos;
        for (int i = 0; i < listRunningInfos.size(); i++) {
            RunningInfo runningInfo = listRunningInfos.get(i);
            // Float.parseFloat throws NumberFormatException on a non-numeric speed and
            // NullPointerException on a null one, and nothing here catches either. Speeds "3.2"
            // and "4.0" become entries (0, 3.2) and (1, 4.0).
            float speed = Float.parseFloat(runningInfo.getSpeed());
            // Every entry carries the star drawable as its icon.
            values.add(new Entry(i, speed, this.getResources().getDrawable(R.drawable.star)));
        }

        // Once the chart holds data and the second check passes, the first existing data set
        // receives the new values instead of a new set being built.
        if (mChart.getData() != null && mChart.getData().d() > 0) {
            ((LineDataSet) mChart.getData().a(0)).b(values);
            mChart.getData().b();
            mChart.h();
        } else {

            // The label, including its trailing space, names this data set in the legend.
            LineDataSet set1 = new LineDataSet(values, "长跑信息 ");
            set1.c(Color.WHITE);
            set1.a(10f, 5f, 0f);
            set1.b(10f, 5f, 0f);
            set1.b(Color.GREEN);
            set1.g(Color.GREEN);
            set1.f(1f);
            set1.e(3f);
            set1.c(Color.WHITE);
            set1.d(false);
            set1.a(9f);
            set1.e(true);
            set1.c(1f);
            // Dashes 10 units long with 5-unit gaps, starting at phase 0.
            set1.a(new DashPathEffect(new float[]{10, 5}, 0f));
            set1.b(15f);

            // API 18 及以上用渐变图填充，以下用纯色填充
            if (Utils.d() >= 18) {
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.shape_fade_red);
                set1.setFillDrawable(drawable);
            } else {
                set1.h(Color.WHITE);
            }

            // The single set is wrapped in a list because LineData is constructed from a
            // collection of sets.
            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1); // add the datasets

            // create a data object with the datasets
            LineData data = new LineData(dataSets);
            // set data
            mChart.setData(data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items come from R.menu.line, and each case below matches one of its ids.
        getMenuInflater().inflate(R.menu.line, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The method returns true after the switch, so every item, handled or not, is reported as
        // consumed.
        switch (item.getItemId()) {
            case R.id.actionToggleValues: {
                for (ILineDataSet set : mChart.getData().i()) {
                    ((LineDataSet) set).b(!((LineDataSet) set).p());
                }

                mChart.invalidate();
                break;
            }
            case R.id.actionToggleIcons: {
                for (ILineDataSet set : mChart.getData().i()) {
                    LineDataSet lineSet = (LineDataSet) set;
                }
                mChart.invalidate();
                break;
            }
            case R.id.actionToggleHighlight: {
                if (mChart.getData() != null) {
                    mChart.getData().a(!mChart.getData().j());
                    mChart.invalidate();
                }
                break;
            }
            case R.id.actionToggleFilled: {

                for (ILineDataSet set : mChart.getData().i()) {
                    LineDataSet lineDataSet = (LineDataSet) set;
                    if (lineDataSet.Q())
                        lineDataSet.e(false);
                    else
                        lineDataSet.e(true);
                }
                mChart.invalidate();
                break;
            }
            case R.id.actionToggleCircles: {
                for (ILineDataSet set : mChart.getData().i()) {
                    LineDataSet lineDataSet = (LineDataSet) set;
                    if (lineDataSet.F())
                        lineDataSet.c(false);
                    else
                        lineDataSet.c(true);
                }
                mChart.invalidate();
                break;
            }
            case R.id.actionToggleCubic: {
                for (ILineDataSet set : mChart.getData().i()) {
                    LineDataSet lineDataSet = (LineDataSet) set;
                    // When the compared value equals CUBIC_BEZIER the set gets LINEAR, otherwise
                    // CUBIC_BEZIER. The stepped and horizontal cases below repeat this pattern
                    // with their own mode.
                    lineDataSet.setMode(lineDataSet.z() == LineDataSet.Mode.CUBIC_BEZIER
                            ? LineDataSet.Mode.LINEAR
                            : LineDataSet.Mode.CUBIC_BEZIER);
                }
                mChart.invalidate();
                break;
            }
            case R.id.actionToggleStepped: {
                for (ILineDataSet set : mChart.getData().i()) {
                    LineDataSet lineDataSet = (LineDataSet) set;
                    lineDataSet.setMode(lineDataSet.z() == LineDataSet.Mode.STEPPED
                            ? LineDataSet.Mode.LINEAR
                            : LineDataSet.Mode.STEPPED);
                }
                mChart.invalidate();
                break;
            }
            case R.id.actionToggleHorizontalCubic: {
                for (ILineDataSet set : mChart.getData().i()) {
                    LineDataSet lineDataSet = (LineDataSet) set;
                    lineDataSet.setMode(lineDataSet.z() == LineDataSet.Mode.HORIZONTAL_BEZIER
                            ? LineDataSet.Mode.LINEAR
                            : LineDataSet.Mode.HORIZONTAL_BEZIER);
                }
                mChart.invalidate();
                break;
            }
            case R.id.actionTogglePinch: {
                if (mChart.r())
                    mChart.setPinchZoom(false);
                else
                    mChart.setPinchZoom(true);

                mChart.invalidate();
                break;
            }
            case R.id.actionToggleAutoScaleMinMax: {
                // The setter receives the negation of u(), so each press flips the setting.
                mChart.setAutoScaleMinMaxEnabled(!mChart.u());
                mChart.h();
                break;
            }
            case R.id.animateX: {
                mChart.a(3000);
                break;
            }
            case R.id.animateY: {
                mChart.a(3000, Easing.EasingOption.EaseInCubic);
                break;
            }
            case R.id.animateXY: {
                mChart.a(3000, 3000);
                break;
            }
            case R.id.actionSave: {
                // The name is "title" plus the current time in milliseconds, so saves made at
                // different times get distinct names; the boolean result picks which toast
                // appears.
                if (mChart.a("title" + System.currentTimeMillis(), ""))
                    Toast.makeText(getApplicationContext(), "Saving SUCCESSFUL!",
                            Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getApplicationContext(), "Saving FAILED!", Toast.LENGTH_SHORT)
                            .show();
                break;
            }
        }
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // The X label shows progress plus one, so progress 45 displays as 46 and 46 is passed on
        // as the count.
        tvX.setText("" + (mSeekBarX.getProgress() + 1));
        tvY.setText("" + (mSeekBarY.getProgress()));

        // Every change on either bar, whether from the user or from code, reloads the entries from
        // the running list and redraws.
        setData(mSeekBarX.getProgress() + 1, mSeekBarY.getProgress());
        mChart.invalidate();
    }

    /**
     * Tracking start and stop need no handling because onProgressChanged already reloads on every
     * change.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Required by OnChartGestureListener; gestures this screen does not react to keep empty
     * bodies.
     */
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

        // A tap keeps its highlight, while any other gesture, such as a drag or pinch, clears all
        // highlights when it ends.
        if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP)
            mChart.highlightValues(null);
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    /**
     * Required by OnChartValueSelectedListener; selecting or deselecting a point triggers no
     * action.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }
}
