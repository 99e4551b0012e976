/*
 * Builds an AlertDialog and, when its context is an activity whose class simple name is
 * DisplayActivity, posts a task that dismisses the dialog two seconds after show(). The task reads
 * the dialog field only when it runs, so it acts on the dialog that show() creates just after
 * posting. dismissDialog() closes that same dialog earlier.
 */
package com.velmeria.sunnyrun.util.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;

import org.xutils.common.util.LogUtil;

/**
 * Dialog包装类(添加使用以后自动关闭时间)
 */
public class AutoDismissDialog extends AlertDialog.Builder {

    private Context context;
    private AlertDialog dialog;
    private int delayMillis = 2000;
    private boolean autoDismiss = true;
    private Handler handler = new Handler();

    public AutoDismissDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public AlertDialog show() {
        // The context must be an Activity for this cast to succeed; any other screen gets a dialog
        // with no timer.
        if (((Activity) context).getClass().getSimpleName().equals("DisplayActivity") && autoDismiss) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (context == null) {
                            LogUtil.e("fatal exception ,context is null");
                        } else {
                            // Any exception here, such as one from a window that is already gone,
                            // is caught below and only logged.
                            if (null != dialog.getWindow().getWindowManager()) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    dialog.cancel();
                                }
                            } else {
                                LogUtil.e("fatal exception ,getWindowManager is null");
                            }

                        }
                    } catch (Exception e) {
                        LogUtil.e("fatal exception ,dialog dismiss, " + e.toString());
                    }

                }
            }, delayMillis);
        }
        dialog = create();
        dialog.show();
        return dialog;
    }
}
