/*
 * Gives every screen a shared base: onCreate registers the instance with the BaseApplication and
 * builds a GestureDetector, and onDestroy unregisters it. Touches reaching onTouchEvent go to that
 * detector. Its onFling listener turns long swipes into direction codes, which doResult routes to
 * four empty hooks for subclasses to override. The application reference is looked up lazily and
 * shared by the registration, exit and database helpers.
 */
package com.velmeria.sunnyrun.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.velmeria.sunnyrun.application.BaseApplication;
import com.velmeria.sunnyrun.util.LogUtil;
import com.velmeria.sunnyrun.util.view.ToastHelper;
import com.wgwe.sunnyrun.R;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class BaseActivity extends Activity {

    /**
     * Set on first use by any helper; onCreate's addActivity call fills it before onDestroy reads
     * it.
     */
    BaseApplication application;

    public GestureDetector gestureDetector;

    public ImageButton imb_base_image;

    /**
     * Direction codes passed from onFling to doResult; only their distinctness matters.
     */
    private static final int ACTION_RIGHT_FLING = 0;// 右边滑动
    private static final int ACTION_LEFT_FLING = 1;// 左边滑动
    private static final int ACTION_DOWN_FLING = 2;// 下边滑动
    private static final int ACTION_UP_FLING = 3;// 上边滑动

    // 在Activity中添加(过)的Activity
    protected void addActivity(Activity activity) {
        if (application == null) {
            application = (BaseApplication) getApplication();
        }

        application.addActivity(activity);
    }

    // 设置手势识别事件监听者
    public GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // An exception thrown by an overriding hook is logged here instead of escaping into
            // touch dispatch.
            try {
                //左右滑动
                float dis_x = e2.getX() - e1.getX();
                //上下滑动
                float dis_y = e2.getY() - e1.getY();

                // A swipe counts only past 200 pixels of travel, and the axes are tested
                // separately. A diagonal fling of 250 right and 300 up (dis_y = -300, since y
                // grows downward) fires both onGestureRight and onGestureUp.
                if (dis_x > 200) {
                    doResult(ACTION_RIGHT_FLING);
                } else if (dis_x < -200) {
                    doResult(ACTION_LEFT_FLING);
                }
                if (dis_y < -200) {
                    doResult(ACTION_UP_FLING);
                } else if (dis_y > 200) {
                    doResult(ACTION_DOWN_FLING);
                }
            } catch (Exception e) {
                LogUtil.error("BaseActivity,onFling", e.toString());
            }
            // Reports the fling as consumed even when neither distance passes the threshold.
            return true;
        }
        };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    // 根据滑动方向分发到对应的回调
    public void doResult(int action) {
        switch (action) {
            case ACTION_RIGHT_FLING:
                onGestureRight();
                break;
            case ACTION_LEFT_FLING:
                onGestureLeft();
                break;
            case ACTION_UP_FLING:
                onGestureUp();
                break;
            case ACTION_DOWN_FLING:
                onGestureDown();
                break;
            default:
                break;
        }
    }

    // 退出应用程序
    protected void exitApplication() {
        if (application == null) {
            application = (BaseApplication) getApplication();
        }

        application.exit();
    }

    // 获取当前Activity本身
    protected Activity getActivity() {
        // Subclasses may narrow the return type, as HomeActivity does, so callers get the subclass
        // without a cast.
        return BaseActivity.this;
    }

    // 获取DaoConfig
    protected DbManager.DaoConfig getDaoConfig() {
        if (application == null) {
            application = (BaseApplication) getApplication();
        }

        return application.getDaoConfig();
    }

    // 获取DbManager
    protected DbManager getDbManager() throws DbException {
        return x.getDb(getDaoConfig());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onTouchEvent uses gestureDetector with no null check, so subclasses must call
        // super.onCreate before touches arrive; HomeActivity and LineChartActivity call it first.
        super.onCreate(savedInstanceState);
        // 将当前Activity添加到自定义列表中
        this.addActivity(BaseActivity.this);
        //监听滑动手势
        gestureDetector = new GestureDetector(BaseActivity.this, onGestureListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        application.removeActivity(this);
    }

    // 网络错误异常处理
    protected void onInternetError() {
        ToastHelper.show(this, "网络连接异常");
    }

    // 网络错误异常处理
    protected void onInternetError(String content) {
        ToastHelper.show(this, content);
    }

    public void onGestureDown() {
    };

    public void onGestureUp() {
    };

    public void onGestureLeft() {
    };

    public void onGestureRight() {
    };

    //触摸事件交给手势识别处理
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is returned directly, so a touch counts as handled only when the
        // detector says so.
        return gestureDetector.onTouchEvent(event);
    }

    //左边返回按钮设置监听事件
    protected  void setImageListener(Activity con){
        // The button is looked up in the given activity's layout, but the click finishes this
        // activity; callers pass themselves, so the two coincide.
        imb_base_image = con.findViewById(R.id.imb_base_image);
        imb_base_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

}
