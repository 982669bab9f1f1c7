package unnamed;

import java.util.Map;

public final class StartStopHandler implements GmsgHandler {

	@Override
	public final void handle(Object payload, Map elements) {
		Playable playable = (Playable) payload;
		if (elements.keySet().contains("start")) {
			playable.setPlaying(true);
		}
		if (elements.keySet().contains("stop")) {
			playable.setPlaying(false);
		}
	}
}
