/*
 * Shows a student's score summary: name, total distance, average speed, valid run count, today's
 * rank and speed, and a pie chart of distance run against a target. onCreate posts the stored
 * credentials to the student info endpoint, styles the chart and opens the "personInfo"
 * preferences. On success, the callback fills the text views and computes the target as the stored
 * week count times the stored distance. It then appends pie slices to the entries field and passes
 * them to setData for drawing. Failures are logged, and HTTP errors also show a message.
 */
package com.velmeria.sunnyrun.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.velmeria.sunnyrun.application.BaseApplication;
import com.velmeria.sunnyrun.config.ServerConfig;
import com.velmeria.sunnyrun.util.LogUtil;
import com.velmeria.sunnyrun.util.view.ToastHelper;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.b.g;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.data.m;
import com.wgwe.sunnyrun.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 跑步动态成绩估计
 */
public class ScoresInfoActivity extends BaseActivity {
    @ViewInject(R.id.et_socre_name)
    private TextView et_socre_name;
    @ViewInject(R.id.et_score_length)
    private TextView et_score_length;
    @ViewInject(R.id.et_score_speed)
    private TextView et_score_speed;
    @ViewInject(R.id.et_score_effective_number)
    private TextView et_score_effective_number;
    @ViewInject(R.id.et_score_rand_number)
    private TextView et_score_rand_number;

    //今日已跑里程和总目标里程
    private float totalMileages = 0;  //目标里程
    /**
     * Parsed from the "mileages" field and used as the first pie slice. The chart labels it in
     * meters.
     */
    private float completedMileages = 0; //跑步里程

    // 个人信息
    SharedPreferences personInfoPreference;

    @ViewInject(R.id.et_score_todaySpeed_number)
    private TextView et_score_todaySpeed_number;

    @ViewInject(R.id.pieChart)
    private PieChart pieChart_score;

    /**
     * Holds the chart slices. Each successful response appends to this list, and it is not cleared
     * here.
     */
    ArrayList<PieEntry> entries = new ArrayList<>();

    /**
     * 从服务器获取成绩信息并显示
     * @param id 学生编号
     */
    private void completeData(String id) {


        // The id is formatted into the path, so "42" gives ".../api/student/info/42".
        final String url = String.format(ServerConfig.protocol + ServerConfig.host +"/api/student/info/%s", id);
        RequestParams params = new RequestParams(url);
        BaseApplication application = (BaseApplication) getApplication();
        params.addBodyParameter("username", application.getmUserName());
        params.addBodyParameter("password", application.getmPassword());
        // onSuccess reads personInfoPreference, which onCreate assigns only after this call
        // returns. Processing therefore relies on the response being delivered after onCreate
        // finishes.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    Log.i("json mileage",""+jsonObject.toString());
                    String name = jsonObject.getString("name");
                    String mileages = jsonObject.getString("mileages");
                    String speed = jsonObject.getString("speed");
                    String validTimes = jsonObject.getString("validTimes");
                    String rand = jsonObject.getString("rand");
                    //今日已跑里程
                    String tMileage = jsonObject.getString("todaymileage");

                    //今日均速
                    String tSpeed = jsonObject.getString("todayspeed");
                    // The total distance is kept as a float for the pie chart, separately from the
                    // string formatted for display.
                    completedMileages = Float.parseFloat(mileages);
                    LogUtil.info("rand = "+rand+",tMileage = "+tMileage+",tSpeed = "+tSpeed);

                    // The test passes when any one of the four fields is non-empty. The toast
                    // appears only when all four are empty.
                    if (!TextUtils.isEmpty(name) || !TextUtils.isEmpty(mileages) || !TextUtils.isEmpty(speed) || !TextUtils.isEmpty(validTimes)) {

                        //去除平均速度后面多余的零
                        if(speed.length()>=6){
                            // Keeps at most six characters, so "3.1415926" becomes "3.1415". This
                            // truncates rather than rounds.
                            speed = speed.substring(0,6);
                        }

                        et_socre_name.setText(name);
                        // Shown in kilometers with two decimals via getMileage.
                        et_score_length.setText(getMileage(mileages));
                        et_score_speed.setText(speed+" m/s");
                        et_score_effective_number.setText(validTimes+"次");

                        //去除多余的零
                        if(tSpeed.length()>=6){
                            tSpeed = tSpeed.substring(0,6);
                        }
                        et_socre_name.setText(name);
                        et_score_length.setText(getMileage(mileages));
                        et_score_speed.setText(speed+" m/s");
                        et_score_effective_number.setText(validTimes+"次");

                        // A rank of 0 means no run today and is shown in red. Otherwise a rank
                        // such as "5" is shown as "第5名".
                        if(Integer.parseInt(rand) == 0) {
                            et_score_rand_number.setTextColor(Color.RED);
                            et_score_rand_number.setText("今日未跑步");
                        } else {
                            et_score_rand_number.setText("第"+rand+"名");
                        }

                        // A speed of zero today also means no run. The truncated string is the one
                        // parsed, so "0.0000" counts as zero.
                        if(Float.parseFloat(tSpeed) == 0){
                            et_score_todaySpeed_number.setTextColor(Color.RED);
                            et_score_todaySpeed_number.setText("今日未跑步");

                        }else {
                            et_score_todaySpeed_number.setText(tSpeed+" m/s");
                        }


                        // 获取跑步周数和总目标里程数
                        int times = Integer.parseInt(personInfoPreference.getString("times","0"));  //周数
                        float itemMileages = Float.parseFloat(personInfoPreference.getString("mileages","0")); //里程
                        // Missing preference keys default to "0", giving a target of 0. For
                        // example, times "10" and mileages "2000" give 20000.
                        totalMileages = times * itemMileages;

                        // With nothing run, the chart gets a single placeholder slice of value 1
                        // so that it still draws a full circle.
                        if(completedMileages == 0) {
                            entries.add(new PieEntry(1, "未跑步"));

                        } else {
                            entries.add(new PieEntry(completedMileages, "已跑里程 "+Float.toString(completedMileages) +"米"));

                            // The second slice holds the whole target, not the remainder. So 5000
                            // run against a 20000 target is drawn as 5000 of 25000, a fifth of the
                            // circle. When the target is 0, the slice has value 0 and its label
                            // asks the user to fill in the profile.
                            if(totalMileages != 0) {
                                entries.add(new PieEntry(totalMileages, "目标里程 "+Float.toString(totalMileages) +"米"));
                            } else {
                                entries.add(new PieEntry(totalMileages, "目标里程(请到个人资料初始化)"));
                            }

                        }
                        setData(entries);


                    } else {
                        ToastHelper.show(ScoresInfoActivity.this, "数据为空");
                    }
                } catch (JSONException e) {
                    LogUtil.error("completeData json",e.toString());
                }
            }




            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                throwable.printStackTrace();
                // Only HTTP failures show the user a message. Every error is logged.
                if (throwable instanceof HttpException) {
                    onInternetError("网路错误，获取分数失败");

                }
                LogUtil.error("completeData onError",throwable.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    private String getMileage(String mileage) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Converts meters to kilometers with two decimals: "12340" gives "12.34" and "0" gives
        // "0.00". Non-numeric input makes Double.parseDouble throw NumberFormatException.
        double data = Double.parseDouble(mileage) / 1000;
        return df.format(data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scores_info);
        addActivity(this);
        x.view().inject(this);
        setImageListener(this);
       // The request starts before the chart and the preferences below are set up. The ordering
       // note in completeData depends on this.
       completeData(getIntent().getStringExtra("id")); // 成绩信息

        //初始化饼图
        initPieChart(pieChart_score);

        //获取个人资料信息
        personInfoPreference = getSharedPreferences("personInfo", MODE_PRIVATE);


    }

    @Override
    public void onGestureRight() {
        // A right swipe also finishes this screen after the base handling.
        super.onGestureRight();
        finish();
    }


    /**
     * 初始化饼图的设置样式
     * @param pieChart_score
     */
    private void initPieChart(PieChart pieChart_score) {
        // Slices show their raw values rather than percentages.
        pieChart_score.setUsePercentValues(false);
        pieChart_score.getDescription().b(false); //不显示描述内容

        //设置拖动减速摩擦系数
        pieChart_score.setDragDecelerationFrictionCoef(0.95f);
        //设置透明圆的颜色和透明度
        pieChart_score.setTransparentCircleColor(Color.WHITE);
        pieChart_score.setTransparentCircleAlpha(0);
        //设置孔洞半径和透明圆的半径
        pieChart_score.setHoleRadius(0);
        // With a hole radius of 0 the chart is a solid pie, and the transparent circle is drawn
        // with alpha 0.
        pieChart_score.setTransparentCircleRadius(61);
        //设置中心是否为隐藏
        pieChart_score.setDrawCenterText(false);
        //设置初始角度
        pieChart_score.setRotationAngle(20);
        //是否支持旋转和点击高亮
        pieChart_score.setRotationEnabled(true);
        pieChart_score.setHighlightPerTapEnabled(true);
        //饼图的绘制动画
        pieChart_score.a(1400, Easing.EasingOption.EaseInOutQuad);

        //设置图例的一些信息
        Legend legend = pieChart_score.getLegend();
        legend.a(Legend.LegendVerticalAlignment.TOP);
        legend.a(Legend.LegendHorizontalAlignment.RIGHT);
        legend.a(Legend.LegendOrientation.VERTICAL);
        legend.a(false);
        //偏移量
        legend.a(7f);
        legend.b(0f);
        legend.e(0f);

        //设置饼图的文字颜色和大小
        pieChart_score.setEntryLabelColor(Color.WHITE);
        pieChart_score.setEntryLabelTextSize(12f);
    }

    /**
     * 数据处理
     * @param entries
     */
    private void setData(ArrayList<PieEntry> entries) {
        // The data set gets an empty label. The slice line width and gap follow.
        PieDataSet dataSet = new PieDataSet(entries, "");
         float itemPadding = 3f; //分区线宽度
        float spacePadding = 5f;   //分区间空隙

        dataSet.e(itemPadding);
        dataSet.f(spacePadding);


        ArrayList<Integer> colors = new ArrayList<Integer>();
        // Copies every int from the library color array and then adds one more color, so slices
        // take colors in that order.
        for (int c : com.github.mikephil.charting.f.a.c) {
            colors.add(c);
        }
        colors.add(com.github.mikephil.charting.f.a.a());

        dataSet.a(colors);

        m pieData = new m(dataSet);
        pieData.a(new g());
        pieData.a(12f);
        pieData.b(0);

        // The new data replaces whatever the chart held, and invalidate triggers the redraw with
        // it.
        pieChart_score.setData(pieData);

        //撤销所有的高亮
        pieChart_score.a(null);
        pieChart_score.invalidate();


    }
}
