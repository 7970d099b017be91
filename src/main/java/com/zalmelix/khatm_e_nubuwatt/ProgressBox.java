package com.zalmelix.khatm_e_nubuwatt;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * Dialog that shows a bare spinner using the ProgressBox style; title and message are never
 * displayed.
 */
public class ProgressBox extends Dialog {

    public static ProgressBox show(Context context) {
        // Passes empty title and message and delegates down to the six-argument show, with
        // cancelable false.
        return show(context, "", "", false);
    }

    public static ProgressBox show(Context context, boolean cancelable) {
        // Here cancelable comes from the caller, while the indeterminate flag passed along is
        // ignored by the final overload.
        return show(context, "", "", true, cancelable);
    }

    /**
     * Show a non-cancelable progress dialog.
     *
     * @param context  A context to be shown in.
     * @param title    Unused.
     * @param message  Unused.
     */
    public static ProgressBox show(Context context, CharSequence title, CharSequence message) {
        return show(context, title, message, false);
    }

    /**
     * Show a non-cancelable progress dialog.
     *
     * @param context         A context to be shown in.
     * @param title           Unused.
     * @param message         Unused.
     * @param indeterminate   Unused.
     */
    public static ProgressBox show(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
        return show(context, title, message, indeterminate, false, null);
    }

    /**
     * Show a progress dialog with custom settings.
     *
     * @param context         A context to be shown in.
     * @param title           Unused.
     * @param message         Unused.
     * @param indeterminate   Unused.
     * @param cancelable      Can be canceled by the user pressing the BACK key.
     */
    public static ProgressBox show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
        return show(context, title, message, indeterminate, cancelable, null);
    }

    /**
     * Show a progress dialog with custom settings.
     *
     * @param context         A context to be shown in.
     * @param title           Unused.
     * @param message         Unused.
     * @param indeterminate   Unused.
     * @param cancelable      Can be canceled by the user pressing the BACK key.
     * @param cancelListener  Unused.
     */
    public static ProgressBox show(Context context, CharSequence title, CharSequence message, boolean indeterminate,
                                  boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Every overload ends here; only context and cancelable affect the result, and the cancel
        // listener is never attached.
        ProgressBox progressBar = new ProgressBox(context);
        progressBar.setCancelable(cancelable);
        // The spinner is added at its natural size; the ProgressBox style decides the look around
        // it.
        progressBar.addContentView(new ProgressBar(context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The dialog is already visible on return; callers must keep the reference to dismiss it.
        progressBar.show();

        return progressBar;
    }

    public ProgressBox(Context context) { super(context, R.style.ProgressBox); }

}
