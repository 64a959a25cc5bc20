/*
 * Merges caller-built event parameters into the inherited root, which already holds the order
 * numbers.
 */
package com.igaworks.adbrix.internal.param;

import com.igaworks.adbrix.Adbrix;
import com.igaworks.adbrix.internal.json.PrefixedJSONObject;
import com.igaworks.adbrix.internal.json.SafeJSONObject;
import com.igaworks.adbrix.internal.preference.Config;
import com.igaworks.adbrix.internal.provider.ParamProvider;
import com.igaworks.adbrix.internal.util.ObjectChecker;

import java.util.Iterator;

/**
 *
 * 이벤트 프레임워크 중 parameters는 프로그래머가 직접 구성하는 이벤트 파라미터로 각기 다르다.
 * 이를 root JSON에 할당하는 DefaultEventParamProvider를 선언한다.
 *
 */
public class DefaultEventParamProvider extends BaseEventParamProvider implements ParamProvider {
    private static final String TAG = "DefaultEventParamProvider";
    private final SafeJSONObject eventParam;

    public DefaultEventParamProvider(Config preference, SafeJSONObject eventParam) {
        super(preference);
        this.eventParam = eventParam;
    }

    /**
     * The order numbers go in first, in the constructor, and every key of eventParam is put into
     * root after them, in iterator order. Nothing is copied when ObjectChecker.hasValue rejects
     * eventParam. Any exception ends the loop at that key and is logged, and root keeps the keys
     * copied so far.
     */
    @Override
    public PrefixedJSONObject getParams() {

        if(ObjectChecker.hasValue(this.eventParam)) {

            try {
                Iterator<String> iterator = eventParam.keys();
                while(iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = eventParam.get(key);

                    root.put(key, value);
                }

            } catch(Exception e) {
                Adbrix.getInstance().getLogger().w(TAG, e);
            }
        }

        return root;
    }
}
