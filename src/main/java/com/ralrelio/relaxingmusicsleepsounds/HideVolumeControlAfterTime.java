/*
 * Waits off the main thread for params[1] milliseconds, then on the main thread fades out and
 * hides the layout given as params[0], disabling its system and player volume controls; cancelling
 * at any point stops the hide.
 */
package com.ralrelio.relaxingmusicsleepsounds;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

public class HideVolumeControlAfterTime extends AsyncTask<Object, Integer, RelativeLayout>{

	@Override
	protected RelativeLayout doInBackground(Object params[]) {
	
		RelativeLayout layout = null;	//as result from params[0]
		
		try{
			int sleepingTime = 100;
			// The wait is done in 100 ms slices so cancellation is noticed quickly: 3000 ms gives
			// 30 slices, and anything under 100 gives none.
			int steps = (Integer) params[1] / sleepingTime;
			while(steps-- > 0){
				Thread.sleep(sleepingTime);
				if(this.isCancelled())
					break;
			}
			// The loop breaks on cancellation, so the flag is checked again here.
			if(this.isCancelled())
				return null;
			
			layout = 	(RelativeLayout) params[0];
		}

		catch(InterruptedException e){
			e.printStackTrace();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return layout;
	}

	@TargetApi(12)
	@Override
	protected void onPostExecute(final RelativeLayout layout) {
		
		super.onPostExecute(layout);
		if (this.isCancelled())
			return;

		if (layout != null) {
			if(Build.VERSION.SDK_INT > 13){
				layout.animate().translationY(0).alpha(0.0f).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						layout.findViewById(R.id.sys_volume_control).setEnabled(false);
						layout.findViewById(R.id.player_volume_control).setEnabled(false);
						layout.clearAnimation();
						layout.setVisibility(View.GONE);
						// Alpha is reset after hiding so that the layout is visible when it is
						// shown again.
						layout.setAlpha(1.0f);
					}
				});
			}
			else{
				layout.findViewById(R.id.sys_volume_control).setEnabled(false);
				layout.findViewById(R.id.player_volume_control).setEnabled(false);
				layout.setVisibility(View.GONE);
			}
		}
	}
}
