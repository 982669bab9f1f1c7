/*
 * A Binder interface with one callback that receives a file descriptor of cached content.
 */
package unnamed;

import android.os.IInterface;
import android.os.ParcelFileDescriptor;

/**
 * Receives the file of a cached HTTP asset.
 */
public interface HttpAssetsCacheCallback extends IInterface {
    void onResponse(ParcelFileDescriptor file);
}
