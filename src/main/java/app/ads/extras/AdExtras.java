/*
 * Declares one Play services Feature, "additional_video_csi" at version 1, and an array holding
 * it.
 */
package app.ads.extras;

import com.google.android.gms.common.Feature;

/** 
 * Feature constants.
 */
public final class AdExtras {
	public static final Feature ADDITIONAL_VIDEO_CSI = new Feature("additional_video_csi", 1);

	public static final Feature[] ALL_FEATURES = { ADDITIONAL_VIDEO_CSI };

}
