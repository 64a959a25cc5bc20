/*
 * Gives each event provider a root object pre-filled with persistent event and session order
 * numbers. The constructor calls loadOrderNumbers, which bumps both counters in Config, commits
 * them and copies the new values into root. Subclasses then add their own keys to root and return
 * it.
 */
package com.igaworks.adbrix.internal.param;

import com.igaworks.adbrix.Adbrix;
import com.igaworks.adbrix.internal.json.PrefixedJSONObject;
import com.igaworks.adbrix.internal.preference.Config;
import com.igaworks.adbrix.internal.preference.ConfigKey;
import com.igaworks.adbrix.internal.support.logger.Logger;

import org.json.JSONException;

/**
 *
 * 이벤트 파라미터 중 fixed parameter를 제외한 dynamic parameter 생성
 *
 */
public abstract class BaseEventParamProvider {
    final Config preference;
    long eventOrderNo;
    long sessionOrderNo;
    /**
     * Shared by subclasses; their getParams methods add to this object rather than creating a new
     * one.
     */
    PrefixedJSONObject root = new PrefixedJSONObject();
    private static final String TAG = "BaseEventParamProvider";
    Logger logger;

    public BaseEventParamProvider(Config preference) {
        this.preference = preference;
        this.logger = Adbrix.getInstance().getLogger();

        loadOrderNumbers();
    }

    /**
     * Locks on the Config object, so two providers built on the same Config and both running this
     * method cannot read the same stored value. An absent counter reads as 0, so the first event
     * gets 1, and a stored 41 becomes 42 both in Config and in root. Each call, including the one
     * in the constructor, uses up one number of each counter.
     */
    public void loadOrderNumbers() {

        synchronized (this.preference) {
            // 파라미터 생성을 위해 event_order_no와 session_order_no를 불러옵니다.
            this.eventOrderNo = preference.getLong(ConfigKey.LONG_EVENT_ORDER_NO.getValue(),0);
            this.sessionOrderNo = preference.getLong(ConfigKey.LONG_SESSION_ORDER_NO.getValue(),0);

            this.eventOrderNo++;
            this.sessionOrderNo++;

            preference.putLong(ConfigKey.LONG_EVENT_ORDER_NO.getValue(),eventOrderNo);
            preference.putLong(ConfigKey.LONG_SESSION_ORDER_NO.getValue(),sessionOrderNo);

            preference.commit();

            try {
                root.put("abx:event_order_no", this.eventOrderNo);
                root.put("abx:session_order_no", this.sessionOrderNo);
            } catch (JSONException e) {
                logger.w(TAG, e);
            }
        }

    }
}
