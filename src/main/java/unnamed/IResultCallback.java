package unnamed;

import android.os.IInterface;

/**
 * Binder interface; shouldDelayBannerRendering takes an ObjectWrapper and returns a boolean to the caller.
 */
public interface IResultCallback extends IInterface {
    boolean shouldDelayBannerRendering(ObjectWrapper wrapper);
}
