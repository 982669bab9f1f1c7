package unnamed;

import android.media.MediaCodec;

// Stand-in for the player's MediaCodec video renderer: it listens for rendered frames and counts
// them.
public class CodecVideoRenderer {
    public FrameRenderedListener frameRenderedListener;
    public int renderedFrames;

    public CodecVideoRenderer(MediaCodec codec) {
        frameRenderedListener = new FrameRenderedListener(this, codec);
    }

    public void handleFrameRendered() {
        renderedFrames++;
    }
}
