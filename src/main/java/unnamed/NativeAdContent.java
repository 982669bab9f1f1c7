/*
 * Binder interface, since it extends IInterface, for a native ad. Callers read its text fields,
 * star rating, icon, images, AdChoices data, extras and video objects. They register click,
 * paid-event, ad and video listeners, pass touch, click and view data as Bundles, and drive its
 * lifecycle through onAdShown, recordImpression, resetAdState and destroy.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;

import java.util.List;

public interface NativeAdContent extends IInterface
{
	double getStarRating();

	void resetAdState();

	void setCustomClickListener(CustomClickListener customClickListener);

	NativeImage getIcon();

	void setOnPaidEventListener(OnPaidEventListener onPaidEventListener);

	AdChoicesInfo getAdChoicesInfo();

	List getImages();

	void destroy();

	boolean hasVideoContent();

	String getBody();

	AdChoicesContent getAdChoicesContent();

	boolean isOverlayShown();

	String getAdType();

	String getHeadline();

	void reportTouchEvent(Bundle bundle);

	void setAdListener(AdCallback adListener);

	void onAdShown();

	String getStore();

	String getPrice();

	void setVideoListener(VideoListener videoListener);

	List getAvailableImages();

	VideoPlayer getVideoPlayer();

	ObjectWrapper getMediaView();

	Bundle getExtras();

	void recordImpression();

	ObjectWrapper getAdViewWrapper();

	String getAdvertiser();

	String getCallToAction();

	boolean handleClick(Bundle bundle);

	RemoteVideoController getVideoController();

	void trackView(Bundle bundle);
}
