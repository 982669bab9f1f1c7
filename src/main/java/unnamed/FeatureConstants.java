/*
 * Declares one Play services Feature at version 1, and the array that lists it.
 */
package unnamed;

import com.google.android.gms.common.Feature;

public final class FeatureConstants {

 public static final Feature ADDITIONAL_VIDEO_CSI = new Feature("additional_video_csi", 1L);

 public static final Feature[] FEATURES = { ADDITIONAL_VIDEO_CSI };

}
