/*
 * Registration screen that sends a student number together with a device identifier to the
 * selected server root. onCreate wraps the fixed value from getLocalMac in a prefix and suffix and
 * shows the MD5 hash of the result. register validates the input, cancels any previous request,
 * posts mac and id, and reports the outcome in a toast. dispatchTouchEvent hides the soft keyboard
 * when a touch lands outside the focused field.
 */
package com.velmeria.sunnyrun.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.velmeria.sunnyrun.config.ServerConfig;
import com.velmeria.sunnyrun.util.LogUtil;
import com.velmeria.sunnyrun.util.Md5Util;
import com.velmeria.sunnyrun.util.view.ToastHelper;
import com.wgwe.sunnyrun.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 注册页
 */
@Deprecated
public class RegisteActivity extends BaseActivity {
    @ViewInject(R.id.et_mac)
    private EditText et_mac;

    @ViewInject(R.id.et_sid)
    private EditText et_sid;

    private String id;

    private String mac;

    /**
     * Pending registration request; register and onDestroy both cancel it.
     */
    Callback.Cancelable cancelable = null;

    private String getLocalMac() {
        //固定的占位Mac地址
        return "demoxxxx4234324";
    }

    @Override

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        x.view().inject(this);
        setImageListener(this);
        // The unhashed mac is what gets sent; the MD5 hash is only displayed.
        mac = "demo" + getLocalMac() + "demo";

        String macMd5 = Md5Util.md5(mac);
        et_mac.setText(macMd5);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps callbacks from showing toasts after the activity is gone.
        if (cancelable != null && !cancelable.isCancelled()) {
            cancelable.cancel();
        }
    }

    /**
     * 注册事件
     */
    public void register(View v) {
        if (isEditTextEmpty()) {
            ToastHelper.show(RegisteActivity.this, "输入不能为空！");
        } else {

            if (cancelable != null) {
                cancelable.cancel();
            }
            // Posts to protocol plus host with no path. The body carries mac and the trimmed id
            // stored by isEditTextEmpty.
            RequestParams httpParams = new RequestParams(ServerConfig.protocol + ServerConfig.host);
            httpParams.addBodyParameter("mac", mac);
            httpParams.addBodyParameter("id", id);
            cancelable = x.http().post(httpParams, new Callback.CommonCallback<String>() {

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastHelper.show(getActivity(), "注册失败，请检查网络~");
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only "success" in the result field counts as registered. Any other
                        // value, or a JSON error, shows the failure toast.
                        String state = jsonObject.getString("result");
                        if (state.equals("success")) {
                            ToastHelper.show(getActivity(), "注册成功");
                        } else {
                            ToastHelper.show(getActivity(),"注册失败");
                        }

                    } catch (JSONException e) {
                        ToastHelper.show(getActivity(),"注册失败");
                        LogUtil.error("reg", "json error");

                        e.printStackTrace();
                    }
                }
            });
        }

    }

    private boolean isEditTextEmpty() {

        // Also stores the trimmed id, so it must run before the request is built. For example, "
        // 123 " becomes "123", and input made only of spaces counts as empty.
        id = et_sid.getText().toString().trim();
        return TextUtils.isEmpty(id) || TextUtils.isEmpty(mac);
    }

    /**
     * 点击屏幕其它部分软应键盘消失
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // On ACTION_DOWN it hides the keyboard when needed and dispatches normally. For other
        // actions the window gets the event first, then onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm != null) {
                    imm.hideSoftInputFromWindow(v != null ? v.getWindowToken() : null, 0);
                }
            }

            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);

    }

    /**
     * 点击屏幕其它部分sofe keyboard消失
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true only for an EditText when the touch lies strictly outside its window
        // bounds, after sleeping 100 ms. A null or non-EditText view gives false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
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
    public RegisteActivity getActivity() {
        return this;
    }

    @Override
    public void onGestureRight() {
        super.onGestureRight();
        finish();
    }
}
