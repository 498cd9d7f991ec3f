/*
 * Progress dialog that swaps in the loader layout when shown and starts the frame animation set as
 * the background of its image.
 */
package com.evrara.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.evrara.R;

public class LoadingDialog extends ProgressDialog {
	private ImageView image;

	public LoadingDialog(Context context) {
		super(context);
	}

	@Override
	public void show() {

        try {
            super.show();
            setContentView(R.layout.loader);
            image = (ImageView) findViewById(R.id.imageView1);
            image.setBackgroundResource(R.drawable.loader_animation);
            // The cast works only when loader_animation is an animation-list drawable. On a
            // mismatch the exception is thrown inside the try and printed, and the dialog stays
            // shown without animation.
            AnimationDrawable animationDrawable = (AnimationDrawable) image.getBackground();
            animationDrawable.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

	}
}
