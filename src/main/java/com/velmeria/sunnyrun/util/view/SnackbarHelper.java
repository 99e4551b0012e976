/*
 * Shows a short Snackbar anchored on the given view, with caller-chosen text and background
 * colours. show() forwards to showSnackbar with no action. showSnackbar picks the duration,
 * recolours the message TextView and the snackbar's root view, adds an action only when a label
 * and a listener are both given, then shows the snackbar.
 */
package com.velmeria.sunnyrun.util.view;

import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.wgwe.sunnyrun.R;

public class SnackbarHelper {

    /**
     * Holds the latest snackbar: the design library's SnackbarManager keeps a queued snackbar only
     * weakly, so without this one a garbage collection before it shows drops its message.
     */
    private static Snackbar snackbar;

    public static void show(View view, CharSequence msg, int stroke, int bg) {
        // The action colour of -1 has no effect because the listener is null.
        showSnackbar(view, msg, Snackbar.LENGTH_SHORT, stroke, bg, null, -1, null);
    }

    private static void showSnackbar(View view, CharSequence msg, int time, int stroke, int bg,
            CharSequence actionMsg, int actionColor, final View.OnClickListener listener) {
        switch (time) {
        case Snackbar.LENGTH_INDEFINITE:
            snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_INDEFINITE).setDuration(time);
            break;
        case Snackbar.LENGTH_LONG:
        case Snackbar.LENGTH_SHORT:
        default:
            snackbar = Snackbar.make(view, msg, time);
        }
        View snackView = snackbar.getView();
        // snackbar_text is the design library's id for the message TextView inside the snackbar
        // layout.
        TextView textView = snackView.findViewById(R.id.snackbar_text);
        textView.setTextColor(stroke);
        snackView.setBackgroundColor(bg);
        if (actionMsg != null && actionMsg.length() > 0 && listener != null) {
            snackbar.setActionTextColor(actionColor);
            snackbar.setAction(actionMsg, listener);
        }

        snackbar.show();
    }
}
