/*
 * Lets a student choose a school, enter a student number and password, and log in to that school's
 * server. onCreate injects the views, then initData opens three preference files. It restores the
 * last account and its saved password, sets ServerConfig.host from the stored school, and loads
 * the school list first from local preferences and then from the server. The school dialog writes
 * the chosen host into ServerConfig.host and the config preferences, and login builds its URL from
 * that host. A successful login stores the password (encrypted or empty), passes the credentials
 * to BaseApplication and opens HomeActivity.
 */
package com.velmeria.sunnyrun.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velmeria.sunnyrun.application.BaseApplication;
import com.velmeria.sunnyrun.config.ServerConfig;
import com.velmeria.sunnyrun.domain.SchoolInfo;
import com.velmeria.sunnyrun.util.AesUtil;
import com.velmeria.sunnyrun.util.LogUtil;
import com.velmeria.sunnyrun.util.view.AutoDismissDialog;
import com.velmeria.sunnyrun.util.view.SnackbarHelper;
import com.velmeria.sunnyrun.util.view.ToastHelper;
import com.wgwe.sunnyrun.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LoginActivity extends BaseActivity {
    /**
     * Saved student numbers offered as autocomplete suggestions. It is built once in initData from
     * the keys of the password preferences, without final_id.
     */
    String[] allUserName;
    @ViewInject(R.id.bt_login)
    private Button bt_login;
    @ViewInject(R.id.et_name)
    private AutoCompleteTextView et_id;
    @ViewInject(R.id.et_pass)
    private EditText et_pass;
    @ViewInject(R.id.cb_remberPass)
    private CheckBox is_remberBox;
    @ViewInject(R.id.ll_login)
    LinearLayout ll_login;
    private String login_id;
    private String login_password;

    @ViewInject(R.id.pb_logining)
    private ProgressBar pb_logining;
    @ViewInject(R.id.tv_logining)
    private TextView tv_logining;
    @ViewInject(R.id.tv_school)
    private TextView tv_school;

    /**
     * Handle of the pending login request, so that a new login attempt can cancel the previous
     * one.
     */
    Callback.Cancelable cancelable = null;

    /**
     * sp_password maps each student number to its encrypted password, or to an empty string when
     * the password is not remembered. It also holds final_id, the last logged-in account.
     * sp_school maps a school name to "host:port". sp_config holds the selected school's name and
     * host.
     */
    SharedPreferences sp_password = null;
    SharedPreferences sp_school = null;
    SharedPreferences sp_config = null;

    /**
     * schoolDataList is filled only from the server response, while schoolNameList may come from
     * local preferences. The school dialog assumes that index i names the same school in both
     * lists whenever schoolDataList has an entry at i.
     */
    ArrayList<SchoolInfo> schoolDataList = new ArrayList<>();
    List<String> schoolNameList = new ArrayList<>();

    /**
     * School name to "host:port", read from local preferences. The dialog uses it when
     * schoolDataList has no entry at the chosen index.
     */
    Map<String, String> school_map = new HashMap<>();

    /**
     * 密码补全
     */
    private void completePass() {
        // Looks up the saved ciphertext for whatever student number is in et_id. If there is none,
        // or decryption throws, the password field is set to an empty string.
        String pas = sp_password.getString(et_id.getText().toString(), "");
        String s = "";
        if (!TextUtils.isEmpty(pas)) {
            try {
                s = AesUtil.decrypt("AES_KEY_PLACEHOLDER", pas);//解密密码
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        et_pass.setText(s);

    }

    /**
     * 退出
     */
    private void exitActivity(int flag) {
        // Flag 0 asks for confirmation in a dialog, flag 1 uses the double-press toast, and any
        // other value does nothing.
        switch (flag) {
            case 0:
                showExitDialog();
                break;
            case 1:
                showDismissToast();
                break;

        }
    }

    /**
     * 返回学校名字在schoolNames中哪个位置
     */
    private int getIndexBySchoolName(String schoolName, CharSequence[] schoolNames) {
        // Falls back to 0 when the name is not found, so the dialog preselects the first school.
        int position = 0;
        for (int i = 0; i < schoolNames.length; i++) {


            if (schoolNames[i].equals(schoolName)) {

                position = i;
                break;
            }
        }
        return position;
    }

    /*
       * 获取学校列表
       */
    private void getSchoolListFromLocal() {
        // The keys of this file are school names, as written by parseSchoolData.
        for (String schoolName : sp_school.getAll().keySet()) {
            schoolNameList.add(schoolName);
        }

        // The shown code writes only strings into this file, which the unchecked cast depends on.
        school_map = (Map<String, String>) sp_school.getAll();
    }

    /*
     * 获取学校列表
     */
    private void getSchoolListFromServer() {
        // The request is asynchronous, so the lists keep their local contents until onSuccess
        // runs, possibly after the user has already opened the dialog.
        String apiSchoolsUrl = ServerConfig.protocol + ServerConfig.apiSchoolsPath;
        RequestParams params = new RequestParams(apiSchoolsUrl);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                onInternetError("网络错误,获取学校列表失败");
                ex.printStackTrace();
                LogUtil.error("getSchoolListFromServer", ex.toString());

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                parseSchoolData(result);
            }


            /**
             * 解析学校数据
             */
            private void parseSchoolData(String result) {
                // Both lists are cleared, so the locally loaded names are replaced rather than
                // duplicated.
                schoolDataList.clear();
                schoolNameList.clear();
                SharedPreferences.Editor editor = sp_school.edit();//保存学校名字与域名IP端口

                // Clearing the editor first drops schools the server no longer returns once apply
                // runs.
                editor.clear();//保存进sp_school之前先清空文件
                try {
                    // Expects an array of objects with string fields host, name and port, e.g.
                    // {"name":"A","host":"h","port":"8080"} stores A -> "h:8080". If parsing fails
                    // partway, the lists stay partly filled and apply is never called, so the
                    // preference file keeps its old content.
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String schoolHost = jsonObject.getString("host");
                        String schoolName = jsonObject.getString("name");
                        String schoolPort = jsonObject.getString("port");
                        editor.putString(schoolName, schoolHost + ":" + schoolPort);
                        schoolDataList.add(new SchoolInfo(schoolName, schoolHost, schoolPort));
                        schoolNameList.add(schoolName);
                    }

                    editor.apply();

                } catch (JSONException e) {
                    LogUtil.error("json", e.toString());
                }
            }
        });
    }

    private void initData() {
        is_remberBox.setChecked(true);

        et_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        sp_password = getSharedPreferences("passwordFile", MODE_PRIVATE);
        sp_school = getSharedPreferences("school_domain", MODE_PRIVATE);
        sp_config = getSharedPreferences("config", MODE_PRIVATE);
        // final_id is taken out so that only student numbers become suggestions.
        Set<String> userNames = sp_password.getAll().keySet();
        userNames.remove("final_id");//上次登录账户的记录不是学号
        allUserName = userNames.toArray(new String[]{});

        //显示上次登录账户

        et_id.setText(sp_password.getString("final_id", ""));

        // Must run after et_id is set, because completePass reads the student number from it.
        completePass();
        //初始化学校数据
        initSchoolData();
        // Local names are loaded first so the dialog has entries even if the server request fails.
        // A successful response replaces them later.
        getSchoolListFromLocal();
        getSchoolListFromServer();
    }

    private void initSchoolData() {
        // When no school has been chosen, the name is empty and the host falls back to a built-in
        // default.
        String schoolName = sp_config.getString("school_selected", "");
        String hostSelected = sp_config.getString("school_selected_host", "default-school.example");
        tv_school.setText(schoolName);
        //设置域名+端口
        ServerConfig.host = hostSelected;
    }

    /**
     * 检验数据
     */
    private void login() {
        //获取学号密码前 改变文本
        bt_login.setText("正在登录...");

        // Colours for the validation and error snackbars.
        final int bg = getResources().getColor(R.color.snack_bg);
        final int text = getResources().getColor(R.color.snack_text);
        //如果连了取消一下
        if (cancelable != null) {
            cancelable.cancel();
        }

        login_id = et_id.getText().toString();//获取学号
        login_password = et_pass.getText().toString();//获取密码

        /**
         * 判断
         */
        if (TextUtils.isEmpty(login_id)) {
            et_id.requestFocus();
            SnackbarHelper.show(ll_login, "学号不能为空", text, bg);
            bt_login.setText("登录");
        } else if (TextUtils.isEmpty(login_password)) {
            et_pass.requestFocus();
            SnackbarHelper.show(ll_login, "密码不能为空", text, bg);
            bt_login.setText("登录");
        } else {
            // The host is the one chosen in the school dialog or restored by initSchoolData.
            // Uri.encode percent-encodes both credentials so that characters such as '/' cannot
            // split the path, e.g. the password "a/b" becomes "a%2Fb".
            String loginUrl = ServerConfig.protocol + ServerConfig.host;
            String url = String.format(loginUrl + "/api/student/%s/password/%s",
                    Uri.encode(login_id), Uri.encode(login_password));
            RequestParams params = new RequestParams(url);
            final BaseApplication application = (BaseApplication) getApplication();
            cancelable =
                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        /**
                         * 登陆网络错误
                         */
                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            SnackbarHelper.show(ll_login, "网络异常,无法连接到服务器", text, bg);
                            LogUtil.error("login", ex.toString());
                        }

                        /**
                         * 改变Button原来文本
                         */
                        @Override
                        public void onFinished() {
                            // Runs after success, error or cancel, so the label is restored in
                            // every case.
                            bt_login.setText("登录");
                        }

                        /**
                         *登陆成功
                         */
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // Only the literal string "true" counts as success; any other
                                // value shows the wrong-password message. A missing field throws
                                // and is only logged.
                                String state = jsonObject.getString("state");
                                if (state.equals("true")) {
                                    // A remembered account stores the ciphertext, or an empty
                                    // string if encryption throws. An unremembered account stores
                                    // an empty string, so it still becomes a suggestion on the
                                    // next launch, but completePass fills no password for it.
                                    if (is_remberBox.isChecked()) {
                                        String enresult = "";
                                        try {
                                            //AES加密
                                            enresult = AesUtil.encrypt("AES_KEY_PLACEHOLDER", login_password);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        //采取加密的方式保存进Preference文件,保存最近使用的学号
                                        sp_password.edit().putString(login_id, enresult).apply();//保存密码,AES加解密

                                    } else {
                                        sp_password.edit().putString(login_id, "").apply();
                                    }

                                    // Kept in BaseApplication for later requests;
                                    // PersonInfoActivity sends them as body parameters.
                                    application.setmUserName(login_id);
                                    application.setmPassword(login_password);
                                    Intent intent = new Intent();
                                    intent.putExtra("id", login_id);
                                    intent.setClass(LoginActivity.this, HomeActivity.class);
                                    startActivity(intent);
                                    // Recorded so that the next launch restores this account in
                                    // et_id.
                                    sp_password.edit().putString("final_id", login_id).apply();
                                    finish();
                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                } else {
                                    SnackbarHelper.show(ll_login, "密码错误，请重新输入", text, bg);
                                }

                            } catch (Exception e) {
                                LogUtil.error("login", e.toString());
                            }
                        }
                    });


        }
    }

    /**
     * 设置监听
     */
    private void setListener() {

        et_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter is rebuilt on each keystroke from allUserName, which this activity
                // does not update after a login.
                ArrayAdapter<String> adapterStr =
                        new ArrayAdapter<>(LoginActivity.this,
                                android.R.layout.simple_dropdown_item_1line, allUserName);
                et_id.setAdapter(adapterStr);

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fills the password when the text matches a saved account, and clears it
                // otherwise.
                completePass();
            }
        });

        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        et_pass.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                login();
                // Any editor action, not only "done", triggers login. Returning false leaves the
                // default action handling in place.
                return false;
            }
        });
        /**
         * 学校点击事件
         */
        tv_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes the list in the background. The dialog is built from the current list,
                // so a fresh response shows up only the next time it opens.
                getSchoolListFromServer();
                final AutoDismissDialog builder = new AutoDismissDialog(getActivity());
                final String[] schoolNameArray = schoolNameList.toArray(new String[]{});
                // The stored name decides the preselected row; an unknown name selects row 0.
                String schoolSelected = sp_config.getString("school_selected", "示例大学");
                builder.setSingleChoiceItems(schoolNameArray,
                        getIndexBySchoolName(schoolSelected, schoolNameArray),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                SharedPreferences.Editor editor = sp_config.edit();

                                tv_school.setText(schoolNameArray[which]);//设置TextView显示
                                //保存进sp_config
                                if (schoolDataList.size() <= which) {
                                    ServerConfig.host = school_map.get(schoolNameArray[which]);
                                    editor.putString("school_selected", schoolNameArray[which]);
                                    LogUtil.info("schoolName = " + schoolNameArray[which] + ",host = " + ServerConfig.host);
                                } else {
                                    SchoolInfo schoolInfo = schoolDataList.get(which);
                                    ServerConfig.host = schoolInfo.getSchoolHost() + ":" + schoolInfo.getSchoolPort();
                                    editor.putString("school_selected", schoolInfo.getSchoolName());
                                }
                                // Persisting the host lets initSchoolData restore it on the next
                                // launch.
                                editor.putString("school_selected_host", ServerConfig.host);
                                editor.apply();

                                builder.dismissDialog();
                            }
                        });
                builder.show();
            }
        });
    }

    /**
     * Time of the previous back press, in milliseconds, used by showDismissToast.
     */
    private long preTime = 0;

    /**
     * 二次按返回键退出应用程序
     */
    private void showDismissToast() {


        long currentTime = System.currentTimeMillis();
        long intervalTime = currentTime - preTime;
        // Two presses less than 1000 ms apart exit. For example, presses at t=5000 and t=5600 give
        // an interval of 600 and exit; otherwise the new time becomes the reference.
        if (intervalTime < 1000) {
            exitApplication();
        } else {
            ToastHelper.show(this, "再按一次退出");
            preTime = currentTime;
        }
    }

    /**
     * 询问是否退出
     */
    private void showExitDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("退出");
        dialog.setMessage("确定退出本应用吗？");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finishes only this activity.
                getActivity().finish();
            }
        });
        dialog.setNegativeButton("取消", null);
        dialog.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 点击屏幕其它部分sofe keyboard消失
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true only when the view is an EditText and the touch lies outside its window
        // bounds. The inequalities are strict, so a touch exactly on an edge counts as outside. It
        // sleeps 100 ms before returning true.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right &&
                    event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The views must be injected before initData and setListener, since both use them.
        addActivity(this);
        x.view().inject(this);
        initData();
        setListener();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the exit confirmation dialog. Every key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK)

        {
            exitActivity(0);
        }
        return false;
    }

}
