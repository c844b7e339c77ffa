/*
 * Starts and stops a frame animation on one talking-status ImageView at a time; that view's
 * drawable must be an AnimationDrawable. setTalkingStatusView must be called before start or stop.
 * Both post their work to the view's thread, and stop also rewinds the animation to its first
 * frame.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.animation;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.velnenor.hdl.core.utils.HostAppLog;

public class TalkingStatusAnimation {
	
	private static final Class<TalkingStatusAnimation> LOG_TAG = TalkingStatusAnimation.class;
	private ImageView mActiveTalkingStatusIcon;
	private AnimationDrawable anim;
	

	public TalkingStatusAnimation() {
		HostAppLog.d(LOG_TAG, "created TalkingStatusAnimation");
	}
	
	public void setTalkingStatusView(ImageView talkingStatusIcon) {
		HostAppLog.d(LOG_TAG, "setTalkingStatusView()");
		
		// Passing the same view again keeps the drawable already held instead of re-reading it.
		if (anim != null && mActiveTalkingStatusIcon == talkingStatusIcon){
			return;
		}
		
		mActiveTalkingStatusIcon = talkingStatusIcon;
		anim = (AnimationDrawable) mActiveTalkingStatusIcon.getDrawable();
	}
	
	public synchronized void stopAnimation() {
		HostAppLog.d(LOG_TAG, "stopAnimation()");

		mActiveTalkingStatusIcon.post(new Runnable() {
			public void run() {
				anim.stop();
				// Rewinds to frame 0 so the stopped icon shows its first frame.
				anim.selectDrawable(0);
			}
		});
	}
	   
	public synchronized void startAnimation() {
		HostAppLog.d(LOG_TAG, "startAnimation()");

		mActiveTalkingStatusIcon.post(new Runnable() {
			public void run() {
				anim.start();
			}
		});
	}
}
