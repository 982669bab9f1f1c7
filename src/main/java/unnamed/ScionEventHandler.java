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
	public final void handle(Object urlfeSettings, Map<String, String> map) {
		if (!ScionBridge.getInstance().isEnabled(context)) {
			return;
		}
		// A missing eventName makes hashCode() throw NullPointerException.
		String str = map.get("eventName");
		String str2 = map.get("eventId");
		char c = 65535;
		// A string switch done as a hash test plus equals(): 94399, 94401 and 94407 are the hash
		// codes of "_aa", "_ac" and "_ai".
		int hashCode = str.hashCode();
		if (hashCode != 94399) {
			if (hashCode != 94401) {
				if (hashCode == 94407 && str.equals("_ai")) {
					c = 1;
				}
			} else if (str.equals("_ac")) {
				c = 0;
			}
		} else if (str.equals("_aa")) {
			c = 2;
		}
		if (c == 0) {
			ScionBridge.getInstance().logAcEvent(context, str2);
		} else if (c == 1) {
			ScionBridge.getInstance().logAiEvent(context, str2);
		} else if (c != 2) {
			// Any other name is only logged.
			AppLog.log("logScionEvent gmsg contained unsupported eventName");
		} else {
			ScionBridge.getInstance().logAaEvent(context, str2);
		}
	}
}
