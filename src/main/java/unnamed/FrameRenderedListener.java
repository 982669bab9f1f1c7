/*
 * Relays MediaCodec frame-rendered callbacks, available from API 23, to a video renderer, but only
 * while the renderer still points at this listener.
 */
package unnamed;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.os.Handler;

@TargetApi(23)
public final class FrameRenderedListener implements MediaCodec.OnFrameRenderedListener {

    public final CodecVideoRenderer renderer;

    public FrameRenderedListener(CodecVideoRenderer renderer, MediaCodec codec) {
        this.renderer = renderer;
        // Registers itself during construction; the no-argument Handler binds callbacks to the
        // constructing thread's Looper, so that thread must have one.
        codec.setOnFrameRenderedListener(this, new Handler());
    }

    @Override
    public final void onFrameRendered(MediaCodec codec, long timestamp, long frameNanos) {
        CodecVideoRenderer owner = renderer;
        // Ignore callbacks from a listener the renderer no longer uses.
        if (this != owner.frameRenderedListener) {
            return;
        }
        owner.handleFrameRendered();
    }
}
