/*
 * A listener that forwards each update to the listeners held in its ListenerSet.
 */
package unnamed;

import java.util.Set;

public final class CompositeListener extends ListenerSet<UpdateListener> implements UpdateListener {

	public CompositeListener(Set<ListenerEntry<UpdateListener>> inactiveListeners) {
		super(inactiveListeners);
	}

	@Override
	public final void onUpdate() {
		dispatch(UpdateListener::onUpdate);
	}
}
