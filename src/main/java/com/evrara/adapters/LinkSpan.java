/*
 * Styles a clickable text span as bold blue text, underlined only when the constructor asks for
 * it; tapping it does nothing.
 */
package com.evrara.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class LinkSpan extends ClickableSpan {

    private boolean underline = true;

    /* constructor with underline specification */
    public LinkSpan(boolean underline) {
        this.underline = underline;
    }

    /**
     * Left empty, so a tap on the span has no effect of its own.
     */
    @Override
    public void onClick(View widget) {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Runs whenever the span's text is drawn, so these settings replace the text view's
        // default link color and underline.
        ds.setUnderlineText(underline);
        ds.setColor(Color.BLUE);
        ds.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }
}
