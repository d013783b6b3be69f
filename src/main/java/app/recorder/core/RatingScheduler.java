/*
 * Decides whether to offer the rating prompt, at most once per 24 hours, using a last-use
 * timestamp kept in preferences. Once is_rating_time is set, the answer is always false. The first
 * call only records the time, and a true answer restarts the 24-hour window.
 */
package app.recorder.core;

import app.ads.PrefsManager;

import com.fenlenex.videoscreen.recorder.view.App;

public class RatingScheduler {

	public static boolean shouldShowRating(){
		if(PrefsManager.getInstance(App.getAppContext()).getBoolean("is_rating_time")){
			return false;
		}
		long currentTime=System.currentTimeMillis();
		long lastUseTime=PrefsManager.getInstance(App.getAppContext()).getLong("key_last_use");
		long diff=currentTime-lastUseTime;
		DebugLog.log("BusinessLogic","diff>>"+diff+":lastUseTime:"+lastUseTime);
		if(lastUseTime==0){
			PrefsManager.getInstance(App.getAppContext()).putLong("key_last_use",currentTime);
			return false;
		}
		if(diff>=24*60*60*1000){
			PrefsManager.getInstance(App.getAppContext()).putLong("key_last_use",currentTime);
			return true;
		}

		return false;
	}
}
