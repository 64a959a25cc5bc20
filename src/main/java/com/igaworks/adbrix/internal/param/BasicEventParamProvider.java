/*
 * Provides the root object holding only the order numbers taken at construction; getParams returns
 * that same object on every call and draws no new numbers.
 */
package com.igaworks.adbrix.internal.param;

import com.igaworks.adbrix.internal.json.PrefixedJSONObject;
import com.igaworks.adbrix.internal.preference.Config;
import com.igaworks.adbrix.internal.provider.ParamProvider;

public class BasicEventParamProvider extends BaseEventParamProvider implements ParamProvider {

    public BasicEventParamProvider(Config preference) {
        super(preference);
    }

    @Override
    public PrefixedJSONObject getParams() {
        return root;
    }


}
