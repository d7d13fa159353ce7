/*
 * Shows and hides a view with the snack_show and snack_hide animations, posting each change
 * through a Handler. show makes the view visible as its animation starts, and dismiss sets it GONE
 * when its animation ends. isShowing skips a show while the view is showing and a dismiss while it
 * is hidden.
 */
package com.talmetix.biblosReader.inkbook.bookshelf.utils;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.talmetix.biblosReader.R;

public class MySnack {
	private View mSnackView;
	private boolean isShowing = false;
	private Handler handler;
	private Context mContext;
	
	MySnack(View sv, Context ctx, int duration) {
		// The Handler binds to the constructing thread's Looper, so the object must be built on a
		// thread that has one, and the runnables run there.
		handler = new Handler();
		mSnackView = sv;
		mContext = ctx;
	}
	
	public void show() {
		if (!isShowing)
			handler.post(new Runnable() {			
				@Override
				public void run() {
					Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.snack_show);
					animation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							mSnackView.setVisibility(View.VISIBLE);
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {}
						
						@Override
						public void onAnimationEnd(Animation animation) {}
					});
					mSnackView.startAnimation(animation);
					// The flag changes when the posted runnable runs, not when show is called.
					isShowing = true;
				}
			});
	}
	
	public void dismiss() {
		if (isShowing)
			handler.post(new Runnable() {			
				@Override
				public void run() {
					final Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.snack_hide);
					animation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {}
						
						@Override
						public void onAnimationRepeat(Animation animation) {}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							mSnackView.setVisibility(View.GONE);
						}
					});
					mSnackView.startAnimation(animation);
					isShowing = false;
				}
			});
	}
	
	public boolean isShowing() {
		return isShowing;
	}
}
