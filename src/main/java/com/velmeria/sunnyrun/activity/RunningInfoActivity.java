/*
 * Shows a student's running records in a swipe-to-refresh list, loading them first from the local
 * database and then from the server. onCreate reads the "id" extra, and a background task then
 * loads every stored RunningInfo row into the static listRunningInfos. When that task finishes,
 * the adapter is attached and a server request starts. A successful response replaces both the
 * list and the stored rows, and the adapter is told to redraw. The cancelable field works as an
 * in-flight flag, so a swipe refresh does not start a second request while one is pending.
 * Horizontal swipes on the list close the screen or open the chart screen.
 */
package com.velmeria.sunnyrun.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmeria.sunnyrun.application.BaseApplication;
import com.velmeria.sunnyrun.config.ServerConfig;
import com.velmeria.sunnyrun.db.model.RunningInfo;
import com.velmeria.sunnyrun.gesture.GestureListener;
import com.velmeria.sunnyrun.util.LogUtil;
import com.velmeria.sunnyrun.util.view.GestureListView;
import com.wgwe.sunnyrun.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RunningInfoActivity extends BaseActivity{
    @ViewInject(R.id.lv_running)
    private GestureListView lv_running;
    @ViewInject(R.id.srl_refresh)
    private SwipeRefreshLayout srl_refresh;

    private RunningInfoAdapter infoAdapter = new RunningInfoAdapter();
    /**
     * This list is static, so the records outlive this activity and are shared by every instance
     * of it. The adapter reads it directly, so any change to it must be followed by
     * notifyDataSetChanged.
     */
    public static  List<RunningInfo> listRunningInfos= new ArrayList<>();
    /**
     * Handle of the current server request. A null or cancelled handle means no request is
     * running, which is what getDataFromServer checks before it starts one.
     */
    Callback.Cancelable cancelable;
    /**
     * Student id from the launching intent, inserted into the achievements URL. getId sets it
     * before any request is built.
     */
    private String id;

    @Override
    protected RunningInfoActivity getActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_running_info);
        x.view().inject(this);
        addActivity(this);

        initData();
        initListener();
    }

    private void getDataFromDb(){
        // The query runs off the main thread in RunningInfoTask. Attaching the adapter and
        // fetching from the server both wait for its onPostExecute.
        new RunningInfoTask().execute();

    }
    private class RunningInfoTask extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                List<RunningInfo> list = getDbManager().selector(RunningInfo.class).findAll();
                // A null result leaves the previous contents of the static list in place instead
                // of clearing it.
                if (list != null){
                    listRunningInfos = list;
                }
            } catch (DbException e) {
                LogUtil.error("getDataFromDb",e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The adapter is attached only after the database read, so the first layout already
            // sees the stored rows. The server fetch is chained here so that it starts after that
            // read.
            lv_running.setAdapter(infoAdapter);
            getDataFromServer();
        }
    }
    /**
     * 从服务器端获取跑步信息
     */
    private void getDataFromServer() {

        // A second refresh while a request is pending only logs a message.
        if (cancelable == null || cancelable.isCancelled()) {

            srl_refresh.setRefreshing(true);
            // With id "42" the path ends in "/42". A missing extra puts "null" in its place.
            String url = String.format(ServerConfig.protocol + ServerConfig.host + "/api/student/achievements/%s", id);
            RequestParams params = new RequestParams(url);
            BaseApplication application = (BaseApplication) getApplication();
            // The credentials come from the application object and are sent as POST body fields.
            params.addBodyParameter("username", application.getmUserName());
            params.addBodyParameter("password", application.getmPassword());

            cancelable = x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String json) {
                    getListFromJsonArray(json);
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    // Only HTTP failures show the user a message. Every error is logged.
                    if (throwable instanceof HttpException) {
                        onInternetError("网路错误，获取分数失败");


                    }
                    throwable.printStackTrace();
                    LogUtil.error("RunningInfoActivity,onError", throwable.toString());
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {
                    // Cancelling here marks the request as done, which lets the guard in
                    // getDataFromServer allow the next refresh. The spinner stops whether the call
                    // succeeded or failed.
                    cancelable.cancel();
                    srl_refresh.setRefreshing(false);
                }

                private void getListFromJsonArray(String json) {
                    if (listRunningInfos == null){
                        listRunningInfos = new ArrayList<>();
                    }
                    // The list is emptied before parsing. If parsing fails partway, the list keeps
                    // only the entries added up to that point.
                    listRunningInfos.clear();

                    // All stored rows are deleted before the new ones are inserted, so the table
                    // holds only what this response provides.
                    try {
                        // 删除
                        getDbManager().delete(RunningInfo.class);

                        // 重新插入
                        JSONArray jsonArray = new JSONArray(json);
                        // The array is walked from last to first, which reverses the order: server
                        // entries [a, b, c] become rows c, b, a, and row number 1 shows c.
                        for (int i = jsonArray.length() - 1; i >= 0; i--) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            RunningInfo runningInfo = new RunningInfo();
                            runningInfo.setDate(object.getString("date"));
                            runningInfo.setMileage(object.getString("mileage"));
                            runningInfo.setSpeed(object.getString("speed"));
                            runningInfo.setIsValid(object.getString("isValid"));
                            // The time field is filled from the "domain" key of each object.
                            runningInfo.setTime(object.getString("domain"));
                            listRunningInfos.add(runningInfo);

                            // Each record is saved as it is added to the list, so after a full
                            // parse the table mirrors the list.
                            getDbManager().save(runningInfo);
                        }
                    } catch (JSONException | DbException e) {

                        LogUtil.error("getDataFromServer", e.toString());
                    }

                    // This runs after the catch as well, so the view refreshes even when parsing
                    // stopped early.
                    infoAdapter.notifyDataSetChanged();
                }
            });

        } else {
            LogUtil.info("refresh", "is aleady Refreshing ...");
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        getId();
        srl_refresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        //显示已有的数据
        getDataFromDb();

    }

    private void getId() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
    }

    private void initListener() {
        setImageListener(this);
        lv_running.setOnGestureListener(new GestureListener() {
            @Override
            public void onGestureRight() {
                // A right swipe closes the screen and a left swipe opens the chart screen.
                // Vertical swipes are ignored.
                getActivity().finish();

            }

            @Override
            public void onGestureLeft() {
                startActivity(new Intent(getActivity(),LineChartActivity.class));

            }

            @Override
            public void onGestureUp() {

            }

            @Override
            public void onGestureDown() {

            }
        });
        // Pull-to-refresh goes straight to the server. The guard there ignores pulls while a
        // request is in flight.
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDataFromServer();
            }
        });
    }

    @Override
    public void onGestureRight() {
        super.onGestureRight();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a request that is still pending when the screen is destroyed. Requests that have
        // already finished are skipped, because onFinished cancels its own handle.
        if (cancelable != null && !cancelable.isCancelled()) {
            cancelable.cancel();
        }
    }



    private class RunningInfoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count is null-safe, so the adapter can be attached before any data exists.
            return listRunningInfos == null ? 0:listRunningInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return listRunningInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Holder reuse: only new rows inflate the layout and look up their views. Recycled
            // rows take the holder from the view's tag.
            if (view == null){
                holder = new ViewHolder();
                view = View.inflate(getActivity(),R.layout.item_runninginfo,null);
                holder.tvNo = view.findViewById(R.id.tv_no);
                holder.tvData = view.findViewById(R.id.tv_data);
                holder.tvMileage = view.findViewById(R.id.tv_mileage);
                holder.tvSpeed = view.findViewById(R.id.tv_speed);
                holder.tvValid = view.findViewById(R.id.tv_valid);
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }
            RunningInfo runningInfo = listRunningInfos.get(i);
            // Numbering is 1-based from the position, so position 0 shows "1".
            holder.tvNo.setText(""+(i+1));
            holder.tvData.setText(runningInfo.getDate());
            holder.tvMileage.setText(runningInfo.getMileage());
            holder.tvSpeed.setText(runningInfo.getSpeed());
            // Validity is stored as a string, and only the exact text "true" counts as valid.
            // Anything else, such as "TRUE" or "1", is shown in red as invalid.
            if (runningInfo.getIsValid().equals("true")){
                holder.tvValid.setTextColor(Color.GREEN);
                holder.tvValid.setText(R.string.valid);
            }else{
                holder.tvValid.setTextColor(Color.RED);
                holder.tvValid.setText(R.string.invalid);
            }

            return view;
        }

        class ViewHolder{
            TextView tvNo;
            TextView tvData;
            TextView tvMileage;
            TextView tvSpeed;
            TextView tvValid;

        }
    }
}
