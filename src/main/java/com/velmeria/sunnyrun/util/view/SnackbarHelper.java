package com.velmeria.sunnyrun.util.view;

import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.wgwe.sunnyrun.R;

import java.lang.ref.WeakReference;

public class SnackbarHelper {

    /**
     * Holds only the latest snackbar, and only weakly, so this static field does not keep it
     * alive.
     */
    private static WeakReference<Snackbar> snackbar;

    public static void show(View view, CharSequence msg, int stroke, int bg) {
        showSnackbar(view, msg, Snackbar.LENGTH_SHORT, stroke, bg, null, -1, null);
    }

    private static void showSnackbar(View view, CharSequence msg, int time, int stroke, int bg,
            CharSequence actionMsg, int actionColor, final View.OnClickListener listener) {
        switch (time) {
        case Snackbar.LENGTH_INDEFINITE:
            snackbar = new WeakReference<>(Snackbar.make(view, msg, Snackbar.LENGTH_INDEFINITE).setDuration(time));
            break;
        case Snackbar.LENGTH_LONG:
        case Snackbar.LENGTH_SHORT:
        default:
            snackbar = new WeakReference<>(Snackbar.make(view, msg, time));
        }
        View snackView = snackbar.get().getView();
        // snackbar_text is the message view inside the design library's snackbar layout; stroke
        // sets its text colour.
        TextView textView = (TextView) snackView.findViewById(R.id.snackbar_text);
        textView.setTextColor(stroke);
        snackView.setBackgroundColor(bg);
        // An action is added only with a non-empty label and a listener; show() passes neither.
        if (actionMsg != null && actionMsg.length() > 0 && listener != null) {
            snackbar.get().setActionTextColor(actionColor);
            snackbar.get().setAction(actionMsg, listener);
        }

        snackbar.get().show();
    }
}
