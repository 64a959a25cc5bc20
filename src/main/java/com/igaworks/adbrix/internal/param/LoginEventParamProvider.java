/*
 * Adds an "abx:is_user_id_changed" flag of false to the caller's login parameters before they are
 * merged into the order-numbered root.
 */
package com.igaworks.adbrix.internal.param;

import com.igaworks.adbrix.Adbrix;
import com.igaworks.adbrix.internal.json.PrefixedJSONObject;
import com.igaworks.adbrix.internal.json.SafeJSONObject;
import com.igaworks.adbrix.internal.preference.Config;

import org.json.JSONException;

public class LoginEventParamProvider extends DefaultEventParamProvider {
    public LoginEventParamProvider(Config preference, SafeJSONObject eventParam) {
        super(preference, eventParam);
    }

    /**
     * The flag goes into root before super.getParams copies eventParam, so the caller's keys are
     * put after it. A JSONException is logged and the merge still runs.
     */
    @Override
    public PrefixedJSONObject getParams() {

        try {
            root.put("abx:is_user_id_changed", false);
        } catch (JSONException e) {
            Adbrix.getInstance().getLogger().w(LoginEventParamProvider.class.getSimpleName(), e);
        }

        return super.getParams();

    }
}
