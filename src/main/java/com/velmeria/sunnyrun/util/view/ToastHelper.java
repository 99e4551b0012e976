package com.velmeria.sunnyrun.util.view;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    private static Toast toast;

    public static void show(Context context, String str) {
        // One Toast is reused, so a new message replaces the text instead of queueing; it keeps
        // the application's context, not a screen's.
        if (toast == null) toast = Toast.makeText(context.getApplicationContext(), str, Toast.LENGTH_SHORT);
        else toast.setText(str);
        toast.show();
    }

}
