/*
 * Runs the startup screen: it fades in a random background over 2000 ms, shows the installed
 * version name, asks for storage and network permissions, and posts a request for the server's
 * update JSON. Success and error results of that check, and of any later download, end in
 * nextActivity, which posts one Runnable that opens LoginActivity. When startup goes straight on,
 * that happens once the splash has been visible for at least 2000 ms; after the update dialog, a
 * failed check of the downloaded file or the installer, it happens at once. When the server
 * reports a different version name with a code not below the local one, a dialog offers to
 * download the APK. The APK's package name and signatures must match this app before the system
 * installer is started. The Handler, startTime and the version fields set in onCreate are shared
 * by these asynchronous callbacks.
 */
package com.velmeria.sunnyrun.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmeria.sunnyrun.config.ServerConfig;
import com.velmeria.sunnyrun.domain.UpdateInfo;
import com.velmeria.sunnyrun.util.AppInfo;
import com.velmeria.sunnyrun.util.LogUtil;
import com.velmeria.sunnyrun.util.PermissionHelper;
import com.velmeria.sunnyrun.util.view.NumberProgressBar;
import com.velmeria.sunnyrun.util.view.ToastHelper;
import com.wgwe.sunnyrun.R;

import java.io.File;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SplashActivity extends BaseActivity {

    /**
     * Exclusive upper bound of the random draw in setBackGround; it is larger than
     * backGrounds.length, and every draw of 3 or more falls back to index 3.
     */
    public static final int MAX_FLAG = 7;//随机背景的取值范围
    /**
     * Created in requestPermission from onCreate; onRequestPermissionsResult reads its
     * checkEnabled flag and requestCode, so it must exist before any permission result arrives.
     */
    private PermissionHelper checkPermissionsUtil;
    // 权限列表
    public String[] needPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
    };

    @ViewInject(R.id.rl_root)
    RelativeLayout rlRoot;
    @ViewInject(R.id.tv_version)
    TextView tvVersion;

    /**
     * 启动时的图片数组
     */
    int[] backGrounds = new int[]{R.mipmap.splash_1, R.mipmap.splash_2, R.mipmap.splash_3, R.mipmap.splash_4};

    /**
     * 版本名
     */
    private String mVersionName;
    /**
     * 版本号
     */
    private int mVersionCode;

    /**
     * 更新进度条
     */
    private NumberProgressBar pbProgress;

    /**
     * 开始检测时间
     */
    private Long startTime = 0l;

    /**
     * Created with no Looper while the activity is built on the main thread, so run executes on
     * the main thread; the same Handler must be used for posting and for removeCallbacks in
     * onBackPressed.
     */
    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏状态栏，调用必须在setContentView之前
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // Fills the @ViewInject fields; setBackGround, startAnim and the version text below all
        // use rlRoot or tvVersion, so this call must come first.
        x.view().inject(this);
        setBackGround();
        addActivity(this);
        requestPermission();
        // The minimum splash time in nextActivity is measured from here, which is also when the
        // 2000 ms fade starts.
        startTime = SystemClock.uptimeMillis();
        startAnim();
        // The local version code must be read before checkVersion, whose callback compares the
        // server's code against it.
        mVersionCode = AppInfo.getVersionCode(this);
        mVersionName = AppInfo.getVersionName(this);
        tvVersion.setText("版本号：" + mVersionName);
        // The request is asynchronous; its result decides whether the update dialog appears or the
        // login screen follows.
        checkVersion();
    }

    /**
     * Network and parse failures of both the version check and the download end here, and startup
     * continues under the minimum-delay rule instead of stopping.
     */
    @Override
    protected void onInternetError() {
        super.onInternetError();
        nextActivity(true);
    }

    private void checkVersion() {
        String url = ServerConfig.BASE_URL + "update.app-server.example/update.json";
        RequestParams params = new RequestParams(url);
        // Both timeouts are 3000 ms, so a stalled server reaches onError after a few seconds
        // instead of holding the splash.
        params.setConnectTimeout(3000);
        params.setCharset("utf-8");
        //设置超时时间
        params.setReadTimeout(3000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jObj = new JSONObject(result);
                    // getString throws if any of the four keys is missing, and parseInt below
                    // throws on a non-numeric code; both land in the catch and continue startup
                    // like a network error.
                    String versionName = jObj.getString("versionName");
                    String versionCode = jObj.getString("versionCode");
                    String updateUrl = jObj.getString("updateUrl");
                    String updateTips = jObj.getString("updateTips");
                    // Only a differing version name leads to the code comparison; e.g. with local
                    // 1.2/12, server 1.3/13 shows the dialog, server 1.3/11 goes on to login with
                    // a toast, and server 1.2 goes on with no comparison at all.
                    if (!versionName.equals(mVersionName)) {
                        LogUtil.info("versionCode:mVersionCode = " + Integer.parseInt(versionCode) + ":" + mVersionCode);
                        if (Integer.parseInt(versionCode) >= mVersionCode) {
                            showUpdateDialog(new UpdateInfo(versionName, versionCode, updateUrl, updateTips));
                        } else {
                            nextActivity(true);
                            ToastHelper.show(SplashActivity.this, "当前版本太高，无法更新！");
                        }
                    } else {
                        LogUtil.info("update", "无需更新");
                        nextActivity(true);
                    }
                } catch (Exception e) {
                    onInternetError();
                    LogUtil.error("checkVersion", e.toString());
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                onInternetError();
                LogUtil.error("checkVersion", ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Hands the downloaded file to the system package installer by file URI; request code 0 is
     * what onActivityResult matches to move on to login once the installer screen returns.
     */
    private void install(String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)),
                "application/vnd.android.package-archive");
        startActivityForResult(intent, 0);
    }

    /**
     * Returns true only when the archive parses, declares this app's package name, carries at
     * least one signature, and its signature array equals the installed one element by element in
     * the same order; a NameNotFoundException gives false.
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Schedules run so the splash stays at least 2000 ms from startTime when delay is true: called
     * 500 ms after start it waits 1500 ms, called 2600 ms after start it waits 0. With delay false
     * it posts with no wait.
     */
    private void nextActivity(Boolean delay) {
        if (delay) {
            Long offTime = SystemClock.uptimeMillis() - startTime;
            if (offTime <= 2000L) {
                offTime = 2000L - offTime;
            } else {
                offTime = 0l;
            }

            mHandler.postDelayed(run, offTime);
        } else {
            mHandler.postDelayed(run, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                nextActivity(false);
                break;
            default:
                break;
        }
    }

    /**
     * 动画切换页面
     */
    Runnable run = new Runnable() {

        @Override
        public void run() {
            Intent intent = new Intent();
            intent.setClass(SplashActivity.this, LoginActivity.class);
            // Finishing after startActivity takes the splash off the back stack, so back from
            // login does not return here; the transition override then replaces the default
            // animation for this switch.
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);// 淡出淡入动画效果
        }
    };


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Dropping the pending run keeps a delayed post from opening login after the user has
        // already backed out of the splash.
        mHandler.removeCallbacks(run);
    }

    private void setBackGround() {
        Random random = new Random();
        // The draw gives 0 to 6: 0, 1 and 2 pick that image, while 3 to 6 all pick the fourth, so
        // the fourth image appears four times in seven.
        int index = random.nextInt(MAX_FLAG);
        switch (index) {
            case 0:
            case 1:
            case 2:
                rlRoot.setBackground(getResources().getDrawable(backGrounds[index]));
                break;
            default:
                rlRoot.setBackground(getResources().getDrawable(backGrounds[3]));
                // Only this branch switches the version text to the black color; the other three
                // images keep the layout's text color.
                tvVersion.setTextColor(getResources().getColor(R.color.text_color_black));
                break;
        }
    }

    private void startAnim() {
        // The set holds one alpha fade from 0 to 1 lasting 2000 ms, the same span as the minimum
        // splash time in nextActivity; setFillAfter keeps the view opaque after it ends.
        AnimationSet set = new AnimationSet(false);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(2000);
        alphaAnimation.setFillAfter(true);
        set.addAnimation(alphaAnimation);
        rlRoot.startAnimation(set);
    }

    /**
     * 下载
     */
    protected void downloadApk(String downloadUrl) {
        // With no mounted external storage, nothing is downloaded: a toast is shown and startup
        // goes on.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The dialog cannot be cancelled, so it stays up until onFinished dismisses it when
            // the request ends.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View view = View.inflate(this, R.layout.dialog_update, null);
            pbProgress = view.findViewById(R.id.pb_progress);
            builder.setMessage("正在努力下载中~");
            builder.setView(view);
            builder.setCancelable(false);
            final AlertDialog dialog = builder.show();

            // Fixed file name at the storage root; with autoRename and autoResume set, the path
            // used afterwards is the one on the returned File, not target.
            String target = Environment.getExternalStorageDirectory().getAbsolutePath() + "/update.apk";

            RequestParams params = new RequestParams();
            params.setAutoRename(true);
            params.setAutoResume(true);
            params.setUri(downloadUrl);
            // 设置文件存放地址
            params.setSaveFilePath(target);
            // 开始下载
            x.http().post(params, new Callback.ProgressCallback<File>() {

                @Override
                public void onSuccess(File file) {
                    // 文件下载完毕,校验签名后安装apk
                    String apkPath = file.getAbsolutePath();
                    // A file that fails the package and signature check is deleted and never
                    // installed; startup then continues without delay.
                    if (isSignedLikeThisApp(apkPath)) {
                        install(apkPath);
                    } else {
                        file.delete();
                        LogUtil.error("downloadApk", "apk signature mismatch");
                        ToastHelper.show(SplashActivity.this, "更新包校验失败！");
                        nextActivity(false);
                    }

                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    // 显示下载进度,下载文件的总大小和当前下载的位置
                    int max = (int) total;
                    int curr = (int) current;
                    // Each callback resets the maximum to the total size and the progress to the
                    // amount received, so the bar follows the request directly.
                    pbProgress.setMax(max);
                    pbProgress.setProgress(curr);
                }

                @Override
                public void onWaiting() {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed download continues to login through onInternetError; the progress
                    // dialog is still closed in onFinished.
                    onInternetError();
                    LogUtil.error("downloadApk", ex.toString());
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    dialog.dismiss();
                }
            });
        } else {
            ToastHelper.show(this, "没有找到sdcard!");
            nextActivity(false);
        }

    }


    /**
     * 弹出更新升级对话框
     */
    protected void showUpdateDialog(final UpdateInfo updateInfo) {
        // Each way out of the dialog leads on: the positive button starts the download, while the
        // negative button and a cancel by back key or outside touch go straight to login without
        // the minimum delay.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("最新版本:" + updateInfo.getVersionName());
        dialog.setMessage(updateInfo.getUpdateTips());
        dialog.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadApk(updateInfo.getUpdateUrl());
            }
        });
        dialog.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.error("update", "update cancelled");
                nextActivity(false);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                nextActivity(false);
            }
        });
        dialog.show();
    }

    /**
     * 请求权限
     */
    private void requestPermission() {
        // The helper keeps the request code and the checkEnabled flag that
        // onRequestPermissionsResult tests.
        checkPermissionsUtil = new PermissionHelper(this, "");
        checkPermissionsUtil.requestPermissions(needPermissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are handled only while checking is enabled and only for the helper's own request
        // code; after one denial the dialog is shown and later results are ignored.
        if (checkPermissionsUtil.checkEnabled && requestCode == checkPermissionsUtil.requestCode) {
            if (!checkPermissionsUtil.allGranted(grantResults)) {
                checkPermissionsUtil.showPermissionDialog();
                checkPermissionsUtil.checkEnabled = false; //暂停检查
            }
        }
    }
}
