/*
 * Shows, as soon as it is constructed, a dialog in the Theme_Black style with the given message
 * and one button. Pressing the button calls onReset on the passed Resettable and then dismisses
 * the dialog. Back presses and outside taps do not close it.
 */
package com.evrara.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

public class ConfirmDialog {
    public ConfirmDialog(Context context, String buttonText, String message, Resettable resettable) {
        ContextThemeWrapper ctx = new ContextThemeWrapper(context, android.R.style.Theme_Black);
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        resettable.onReset();
                        dialog.dismiss();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
