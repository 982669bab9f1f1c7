/*
 * Handles a logging message by routing its eventId parameter to one of three ScionBridge log calls
 * picked by eventName, doing nothing when the bridge is disabled for the context.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

/**
 * GmsgHandler to log Scion event.
 */
public final class ScionEventHandler implements GmsgHandler<Object> {
	public final Context context;

	public ScionEventHandler(Context context) {
		this.context = context;
	}

	@Override
	public final void handle(Object target, Map<String, String> params) {
		if (!ScionBridge.getInstance().isEnabled(context)) {
			return;
		}
		String eventName = params.get("eventName");
		String eventId = params.get("eventId");
		// Matches by hash code, then confirms with equals(); unknown names keep 65535 and get the
		// unsupported log.
		char caseIndex = 65535;
		// A missing eventName throws NullPointerException here.
		int hashCode = eventName.hashCode();
		if (hashCode != 94399) {
			if (hashCode != 94401) {
				if (hashCode == 94407 && eventName.equals("_ai")) {
					caseIndex = 1;
				}
			} else if (eventName.equals("_ac")) {
				caseIndex = 0;
			}
		} else if (eventName.equals("_aa")) {
			caseIndex = 2;
		}
		if (caseIndex == 0) {
			ScionBridge.getInstance().logAcEvent(context, eventId);
		} else if (caseIndex == 1) {
			ScionBridge.getInstance().logAiEvent(context, eventId);
		} else if (caseIndex != 2) {
			AppLog.log("logScionEvent gmsg contained unsupported eventName");
		} else {
			ScionBridge.getInstance().logAaEvent(context, eventId);
		}
	}
}
