/*
 * Starts or stops a Playable depending on which keys are present.
 */
package unnamed;

import java.util.Map;

public final class StartStopHandler implements GmsgHandler {

	@Override
	public final void handle(Object target, Map params) {
		Playable playable = (Playable) target;
		if (params.keySet().contains("start")) {
			playable.setPlaying(true);
		}
		// If both keys are present, stop runs last, so the target ends up not playing.
		if (params.keySet().contains("stop")) {
			playable.setPlaying(false);
		}
	}
}
