/*
 * Adds deep-link details (payload, ad key, tracker id) to the order-numbered root inherited from
 * BaseEventParamProvider.
 */
package com.igaworks.adbrix.internal.param;

import com.igaworks.adbrix.internal.json.PrefixedJSONObject;
import com.igaworks.adbrix.internal.preference.Config;
import com.igaworks.adbrix.internal.provider.ParamProvider;
import com.igaworks.adbrix.internal.util.ObjectChecker;

import org.json.JSONException;

public class DeepLinkOpenParamProvider extends BaseEventParamProvider implements ParamProvider {
    private final String payload;
    private final String adKey;
    private final String trackerId;

    public DeepLinkOpenParamProvider(Config preference, String payload, String adKey, String trackerId) {
        super(preference);

        this.payload = payload;
        this.adKey = adKey;
        this.trackerId = trackerId;
    }


    /**
     * Each value is added only when ObjectChecker.hasValue accepts it, so a rejected value leaves
     * its key absent rather than set. The same root is returned every time, already holding the
     * order numbers from construction. A JSONException stops the remaining puts and is logged.
     */
    @Override
    public PrefixedJSONObject getParams() {
        try {
            if(ObjectChecker.hasValue(this.payload)) {
                root.put("abx:deeplink_payload", this.payload);
            }

            if(ObjectChecker.hasValue(this.adKey)) {
                root.put("abx:deeplink_adkey", this.adKey);
            }
            if(ObjectChecker.hasValue(this.trackerId)) {
                root.put("abx:abx_tracker_id", this.trackerId);
            }

        } catch (JSONException e) {
            logger.w(DeepLinkOpenParamProvider.class.getSimpleName(), e);
        }

        return this.root;
    }
}
