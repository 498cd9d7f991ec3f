package com.evrara.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.evrara.adapters.LinkSpan;
import com.evrara.adapters.LoadingDialog;

/**
 * Shows and hides the app's one loading dialog, and shows alerts and small text helpers. The
 * show/dismiss names are kept for every caller; they all act on the same dialog.
 */
public class UiHelper {
    private static LoadingDialog loadingDialog;

    public static void showLoading(Context context) {
        dismissLoading();
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /** A dialog whose window is already gone (its screen was closed) is just forgotten. */
    public static void dismissLoading() {
        if (loadingDialog != null) {
            try {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                ErrorLogger.logError("UiHelper", e);
            }
            loadingDialog = null;
        }
    }

    public static void hideLoading() {
        dismissLoading();
    }

    public static void showProgress(Context context) {
        showLoading(context);
    }

    public static void hideProgress() {
        dismissLoading();
    }

    public static void dismissProgress() {
        dismissLoading();
    }

    public static void dismissInfo() {
        dismissLoading();
    }

    public static void showAlert(String message, Context context) {
        AppUtils.showAlert(message, context);
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Clears the error shown on the field as soon as its text changes. */
    public static void clearErrorOnChange(final TextView field) {
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                field.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Once laid out, text longer than maxLines lines (at least one) is cut there and ends in the
     * label, which shows the whole text when clicked. With viewMore false the text stays whole.
     */
    public static void addReadMoreLink(final TextView textView, final int maxLines, final String label, final boolean viewMore) {
        if (!viewMore) {
            return;
        }
        textView.post(() -> {
            Layout layout = textView.getLayout();
            int lines = Math.max(maxLines, 1);
            if (layout == null || layout.getLineCount() <= lines) {
                return;
            }
            final CharSequence fullText = textView.getText();
            int end = Math.max(0, layout.getLineEnd(lines - 1) - label.length() - 4);
            SpannableStringBuilder text = new SpannableStringBuilder(fullText.subSequence(0, end)).append("... ");
            int start = text.length();
            text.append(label);
            text.setSpan(new LinkSpan(false) {
                @Override
                public void onClick(View widget) {
                    textView.setText(fullText);
                }
            }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(text);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        });
    }

    /**
     * Asks the user to rate the app. Rating marks it rated and opens the store page; either
     * answer closes the screen.
     */
    public static void showRateDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Rate the app")
                .setMessage("If you enjoy the app, please take a moment to rate it.")
                .setCancelable(false)
                .setPositiveButton("Rate now", (dialog, which) -> {
                    new AppPreferences(activity).setRateStatus(true);
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
                    activity.finish();
                })
                .setNegativeButton("Later", (dialog, which) -> activity.finish())
                .show();
    }
}
