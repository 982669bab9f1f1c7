/*
 * newEvent hands out a builder whose event code stays 0 unless setEventCode is called before
 * log().
 */
package com.google.android.gms.clearcut;

import android.content.Context;
import android.util.Log;

import java.util.Base64;

// Stand-in for the Play services Clearcut logger: log() writes the event (source, code, Base64
// payload) to the local log under "ClearcutLogger"; nothing is uploaded.
public class ClearcutLogger {
    private final String logSource;

    public ClearcutLogger(Context context, String logSource, String uploadAccount) {
        this.logSource = logSource;
    }

    public LogEventBuilder newEvent(byte[] payload) {
        return new LogEventBuilder(payload);
    }

    public class LogEventBuilder {
        private final byte[] payload;
        private int eventCode;

        LogEventBuilder(byte[] payload) {
            this.payload = payload;
        }

        public LogEventBuilder setEventCode(int code) {
            eventCode = code;
            return this;
        }

        public void log() {
            Log.i("ClearcutLogger", logSource + " " + eventCode + " " + Base64.getEncoder().encodeToString(payload));
        }
    }
}
