/*
 * Supplies the event parameter object that records the previous GAID under "abx:prev_gaid".
 */
package com.igaworks.adbrix.internal.param;

import com.igaworks.adbrix.Adbrix;
import com.igaworks.adbrix.internal.json.PrefixedJSONObject;
import com.igaworks.adbrix.internal.provider.ParamProvider;

import org.json.JSONException;

public class AdidChangedEventParamProvider implements ParamProvider {

    private PrefixedJSONObject params = new PrefixedJSONObject();
    private String prevGaid;

    public AdidChangedEventParamProvider(String prevGaid) {
        this.prevGaid = prevGaid;
    }


    /**
     * Puts the value into the same params object on every call, so repeated calls overwrite one
     * key. A JSONException is only logged, and params is still returned.
     */
    @Override
    public PrefixedJSONObject getParams() {
        try {
            this.params.put("abx:prev_gaid", prevGaid);
        } catch (JSONException e) {
            Adbrix.getInstance().getLogger().w(AdidChangedEventParamProvider.class.getSimpleName(), e);
        }

        return this.params;
    }
}
