/*
 * Fills the session hooks for session events with the stored last start-session id and zero for
 * both the interval and the length.
 */
package com.igaworks.adbrix.internal.param;

import com.igaworks.adbrix.internal.event.TrackedEvent;
import com.igaworks.adbrix.internal.preference.Config;
import com.igaworks.adbrix.internal.preference.ConfigKey;
import com.igaworks.adbrix.internal.provider.SessionInfoProvider;

import java.util.Date;

public class SessionEventParamProvider extends EventParamProvider {
    public SessionEventParamProvider(Date date, String logId, TrackedEvent trackedEvent, Config preference, SessionInfoProvider sessionInfo) {
        super(date, logId, trackedEvent, preference, sessionInfo);
    }

    @Override
    public String getSessionId() {
        return this.preference.getString(ConfigKey.STRING_LAST_START_SESSION_ID.getValue(), null);
    }

    /**
     * Fixed at 0; SessionEndEventParamProvider inherits this value unchanged while overriding the
     * length.
     */
    @Override
    public long getSessionInterval() {
        return 0L;
    }

    @Override
    public long getSessionLength() {
        return 0L;
    }
}
