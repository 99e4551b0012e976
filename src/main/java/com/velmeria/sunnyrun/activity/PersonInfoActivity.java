/*
 * Shows a runner's student number, name, run count, speed, group and mileage for the id passed in
 * the launching intent. onCreate first fills the views from the local runner_info table, then
 * requests the same data from the selected school's server. The response overwrites the views,
 * stores run count and mileage in the personInfo preferences, and saves a RunnerInfo row. A right
 * swipe closes the page.
 */
package com.velmeria.sunnyrun.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.velmeria.sunnyrun.application.BaseApplication;
import com.velmeria.sunnyrun.config.ServerConfig;
import com.velmeria.sunnyrun.db.model.RunnerInfo;
import com.velmeria.sunnyrun.util.LogUtil;
import com.wgwe.sunnyrun.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PersonInfoActivity extends BaseActivity {

    @ViewInject(R.id.et_group)
    private TextView et_group;
    @ViewInject(R.id.et_id)
    private TextView et_id;
    @ViewInject(R.id.et_mill)
    private TextView et_mill;
    @ViewInject(R.id.et_name)
    private TextView et_name;
    @ViewInject(R.id.et_speed)
    private TextView et_speed;
    @ViewInject(R.id.et_times)
    private TextView et_times;

    private static List<WeakReference<String>> listWeakPreference = new ArrayList<>();

    SharedPreferences personInfoPreference;


    //显示数据
    private synchronized void completeData(String id, String name, String times,
                                           String speed, String group, String mill) {
        // A value is shown only when it is non-empty, so an empty field from the server leaves the
        // earlier local value in place. Speed gets a " m/s" suffix and mileage gets " m".
        if (!TextUtils.isEmpty(times)) {
            et_times.setText(times);
        }

        if (!TextUtils.isEmpty(speed)) {
            et_speed.setText(speed + " m/s");
        }

        if (!TextUtils.isEmpty(group)) {
            et_group.setText(group);
        }

        if (!TextUtils.isEmpty(mill)) {
            et_mill.setText(mill + " m");
        }
        if (!TextUtils.isEmpty(id)) {
            et_id.setText(id);
        }
        if (!TextUtils.isEmpty(name)) {
            et_name.setText(name);
        }
    }

    //从数据库获取用户信息
    private void getDataFromLocal(String id) {

        // The id is passed as a bound argument. Any failure, including when no row matches, is
        // caught and only logged, which leaves the views as they were.
        SqlInfo sqlInfo = new SqlInfo("select * from runner_info where id=?");
        sqlInfo.addBindArg(new KeyValue("id", id));
        try {

            DbModel firstDbModel = getDbManager().findDbModelFirst(sqlInfo);
            String count = firstDbModel.getString("count");
            String speed = firstDbModel.getString("speed");
            String groupId = firstDbModel.getString("groupId");
            String mileage = firstDbModel.getString("mileage");
            String name = firstDbModel.getString("name");

            completeData(id, name, count, speed, groupId, mileage);
        } catch (Exception e) {
            LogUtil.error("getDataFromLocal", e.toString());
        }
    }

    private void getDataFromServer(String id) {
        // The id is shown at once, before the response arrives.
        et_id.setText(id);
        // The id goes into the path, and the credentials stored in BaseApplication at login go in
        // the body.
        String url = String.format(ServerConfig.protocol + ServerConfig.host + "/api/student/group/%s", id);
        LogUtil.info("url = " + url);
        RequestParams params = new RequestParams(url);
        BaseApplication application = (BaseApplication) getApplication();
        params.addBodyParameter("username", application.getmUserName());
        params.addBodyParameter("password", application.getmPassword());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                LogUtil.error("getDataFromServer onError", ex.toString());
                // Only HTTP errors trigger onInternetError; other failures are only logged.
                if (ex instanceof HttpException) {
                    onInternetError();
                }

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String times = jsonObject.getString("times");
                    String speed = jsonObject.getString("speed");
                    String group = jsonObject.getString("group");
                    String mileage = jsonObject.getString("mileage");
                    // The student number comes from the "code" field and is used both for the view
                    // and for the saved row.
                    String schoolId = jsonObject.getString("code");
                    String name = jsonObject.getString("name");

                    //保存进preference文件里
                    SharedPreferences.Editor editor = personInfoPreference.edit();
                    editor.putString("times", times);
                    editor.putString("mileages", mileage);
                    editor.apply();

                    completeData(schoolId, name, times, speed, group, mileage);
                    // The views are already updated when this save runs, so a DbException here is
                    // only logged.
                    getDbManager().save(new RunnerInfo(schoolId, name, times, speed, group, mileage));
                } catch (JSONException | DbException e) {
                    LogUtil.error("getDataFromServer", e.toString());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        addActivity(this);
        x.view().inject(this);
        setImageListener(this);
        String id = getIntent().getStringExtra("id");

        // Local data is shown first so the page has content while the request is pending.
        getDataFromLocal(id);
        getDataFromServer(id);
        personInfoPreference = getSharedPreferences("personInfo", Context.MODE_PRIVATE);

    }

    @Override
    public void onGestureRight() {
        super.onGestureRight();
        finish();
    }
}
