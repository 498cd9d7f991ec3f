/*
 * Progress dialog that, when shown, replaces its content with the splash_loader layout and starts
 * a frame animation inside it; only subclasses create it.
 */
package com.evrara.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.evrara.R;

public class InfoDialog extends ProgressDialog {

	ImageView image;

	@Override
	public void show() {
		// Any exception in showing or animating is printed and swallowed rather than passed to the
		// caller.
		try {
			// The base show runs first so the dialog window exists before its content is replaced
			// and the image view is looked up.
			super.show();

			setContentView(R.layout.splash_loader);
			image = (ImageView) findViewById(R.id.imageView1);
			image.setBackgroundResource(R.drawable.splash_loader_animation);
			AnimationDrawable animationDrawable = (AnimationDrawable) image
					.getBackground();
			animationDrawable.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Protected constructor, so only subclasses can create one.
	 */
	protected InfoDialog(Context context) {
		super(context);
	}

}
