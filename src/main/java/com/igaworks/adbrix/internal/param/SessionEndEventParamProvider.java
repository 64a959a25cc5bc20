/*
 * Supplies the session values for a session-end event: the stored last end-session id and a
 * session length derived from stored times. The interval stays 0, as inherited from
 * SessionEventParamProvider.
 */
package com.igaworks.adbrix.internal.param;

import com.igaworks.adbrix.internal.event.TrackedEvent;
import com.igaworks.adbrix.internal.preference.Config;
import com.igaworks.adbrix.internal.preference.ConfigKey;
import com.igaworks.adbrix.internal.provider.SessionInfoProvider;

import java.util.Date;

import org.json.JSONArray;

public class SessionEndEventParamProvider extends SessionEventParamProvider {
    public SessionEndEventParamProvider(Date date, String logId, TrackedEvent trackedEvent, Config preference, SessionInfoProvider sessionInfo) {
        super(date, logId, trackedEvent, preference, sessionInfo);
    }

    @Override
    public String getSessionId() {
        return this.preference.getString(ConfigKey.STRING_LAST_END_SESSION_ID.getValue(), null);
    }

    /**
     * Last pause time minus last session start time, both read from Config with 0 as the default.
     * For example, a start of 5000 and a pause of 65000 give 60000, and with neither stored the
     * result is 0.
     */
    @Override
    public long getSessionLength() {
        return
                this.preference.getLong(ConfigKey.LONG_LAST_ON_PAUSE_TIME.getValue(), 0L)
                        -
                        this.preference.getLong(ConfigKey.LONG_LAST_SESSION_START_TIME.getValue(), 0L);
    }

    /**
     * Only delegates, so the array is built exactly as in EventParamProvider.
     */
    @Override
    public JSONArray getParams() {
        return super.getParams();
    }
}
