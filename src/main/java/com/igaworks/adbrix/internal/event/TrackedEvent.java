/*
 * Represents one tracked event as a group, a name and a filtered parameter object, and uses the
 * stored config to decide whether the event should be dropped. The main constructor puts an
 * incoming name into the abx or custom group and copies only validated, normalized parameters, up
 * to a configured key limit. The qualified form group:name ties the pieces together. The
 * block-list check parses each listed qualified name back into an event through the single-string
 * constructor and compares group and name. The sampling check looks up this event's probability by
 * the same qualified name.
 */
package com.igaworks.adbrix.internal.event;

import com.igaworks.adbrix.Adbrix;
import com.igaworks.adbrix.constants.ABEvent;
import com.igaworks.adbrix.internal.config.Config;
import com.igaworks.adbrix.internal.config.ConfigKey;
import com.igaworks.adbrix.internal.hash.HashUtils;
import com.igaworks.adbrix.internal.json.SafeJSONArray;
import com.igaworks.adbrix.internal.json.SafeJSONObject;
import com.igaworks.adbrix.internal.sampling.SamplingType;
import com.igaworks.adbrix.internal.support.logger.Logger;
import com.igaworks.adbrix.internal.util.EventValidator;
import com.igaworks.adbrix.internal.util.LogFormatter;
import com.igaworks.adbrix.internal.util.ObjectUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackedEvent extends ABEvent {

    private final String group;

    private final String eventName;

    /**
     * Event parameter
     */
    private SafeJSONObject params;

    /**
     * Logger
     */
    private final Logger logger;

    /**
     * Create a TrackedEvent instance with event name and parameters.
     * 
     * A name with the "abx:" prefix belongs to the abx group, any other name
     * to the custom group.
     * 
     * Only valid keys and values are kept, up to the configured property limit.
     *
     * @param name event name
     * @param props event parameter
     * @param config config
     */
    public TrackedEvent(final String name, final SafeJSONObject props, final Config config) {
        logger = Adbrix.getInstance().getLogger();

        if (EventValidator.hasAbxPrefix(name)) {
            // replace removes every occurrence of "abx:", not only the leading one; "abx:purchase"
            // becomes the name "purchase" in group "abx".
            eventName = name.replace("abx:", "");
            group = "abx";
        } else {
            eventName = name;
            group = "custom";
        }

        // With no parameters, params is left null rather than set to an empty object, so getParams
        // and toString can see null.
        if (ObjectUtils.isNullOrEmpty(props)) {
            return;
        }

        final SafeJSONObject result = new SafeJSONObject();

        int count = 0;
        long propsMax = config.getLong(ConfigKey.LONG_CONFIG_PROPERTY_KEY_MAX
                .getKey(), 100);
        // An exception at any step stops the loop, but params is still set to the entries gathered
        // up to that point.
        try {
            Iterator<String> keys = props.keys();

            while (keys.hasNext()) {
                // The counter advances before the key is checked, so null, empty or invalid keys
                // still use up the limit.
                count++;

                final String key = keys.next();

                // With the default limit of 100, keys 1 to 100 are examined; the key past the
                // limit and all keys after it are dropped.
                if (count > propsMax) {
                    logger.w("DefaultEvent", LogFormatter
                            .format("logEvent - Property Truncated : Limit Exceeded %s", key));
                    break;
                }

                if (ObjectUtils.isNullOrEmpty(key)) {
                    continue;
                }

                if (!EventValidator.isValidKey(key)) {
                    continue;
                }

                Object value = props.get(key);
                if (!EventValidator.isValidValue(key, value)) {
                    continue;
                }

                // Only keys whose name and value both pass validation reach the result, and they
                // are stored in normalized form.
                result.put(key, EventValidator.normalizeValue(key, value));
            }
        } catch (Exception e) {
            Adbrix.getInstance().getLogger().w("DefaultEvent", e);
        }

        params = result;
    }

    public void setParams(SafeJSONObject params) {
        this.params = params;
    }

    public String getEventName() {
        return eventName;
    }

    public SafeJSONObject getParams() {
        return params;
    }

    /**
     * returns qualified name. (e.g. abx:purchase)
     *
     * @return fully qualified name
     */
    public String getQualifiedName() {
        // For an abx event this restores the prefix the constructor removed; a custom event named
        // "open" yields "custom:open".
        return group + ":" + eventName;
    }

    public boolean isAbxGroup() {
        if ("abx".equals(getGroup())) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        final JSONObject evt = new JSONObject();
        try {
            evt.put("group", group);
            evt.put("event_name", eventName);
            // When params is null, org.json's put removes the key, so the output has no param
            // field.
            evt.put("param", params);
        } catch (JSONException e) {
            logger.e("DefaultEvent", e);
        }
        return evt.toString();
    }

    public String getGroup() {
        return group;
    }

    /**
     * @param config config
     * @return event is in block list
     */
    public boolean isBlocked(Config config) {
        // The block list is kept in config as a JSON array string of qualified names; when it is
        // absent or empty, nothing is blocked.
        String blockEventStr = config.getString(
                ConfigKey.JSON_ARRAY_CONFIG_BLOCKED_EVTLIST.getKey(), (String) null);

        if (ObjectUtils.isNullOrEmpty(blockEventStr)) {
            return false;
        }

        try {
            JSONArray blockEvents = new SafeJSONArray(blockEventStr);
            if (ObjectUtils.isNullOrEmpty(blockEvents)) {
                return false;
            }

            for (int i = 0; i < blockEvents.length(); i++) {
                // Each entry is read in group:name form, and the event counts as blocked only when
                // both group and name match.
                TrackedEvent event = new TrackedEvent(blockEvents.getString(i));
                if (this.eventName.equals(event.getEventName())
                        && this.group.equals(event.getGroup())) {
                    logger.d("DefaultEvent", event.getQualifiedName() + " is blocked. ");
                    return true;
                }
            }
        } catch (JSONException e) {
            logger.w("DefaultEvent", e);
        }

        return false;
    }

    /**
     * @param config config
     * @return event is filtered by sampling
     */
    public boolean isFilteredBySampling(Config config) {
        // Login events of the abx group are never sampled out.
        if ("abx:login".equals(getQualifiedName())) return false;

        // Each check below returns false, keeping the event, when its data is missing, so sampling
        // applies only with a sampling object, an entry for this event, the AD_ID type and a
        // stored ADID.
        final JSONObject samples = config.getJSONObject(ConfigKey.JSON_OBJECT_CONFIG_EVENT_SAMPLING_DATA.getKey(), (JSONObject) null);

        if (ObjectUtils.isNullOrEmpty(samples)) {
            return false;
        }

        final SamplingType type = SamplingType.fromValue(samples.optInt("type", -1));

        JSONObject probabilities = samples.optJSONObject("eventProbabilities");
        if (ObjectUtils.isNullOrEmpty(probabilities)) {
            return false;
        }

        final String qualifiedName = this.getQualifiedName();
        int probability = probabilities.optInt(qualifiedName, -1);
        if (probability == -1) {
            // skip, if definition(probability) of this event is not found.
            return false;
        }

        if (ObjectUtils.isFalse(type.equals(SamplingType.AD_ID))) {
            return false;
        }

        final String adid = config
                .getString(ConfigKey.STRING_ADID.getKey(), (String) null);

        if (ObjectUtils.isNullOrEmpty(adid)) {
            return false;
        }

        // With a hash of 1234 the remainder is 34, so a probability of 30 filters the event out
        // (30 <= 34) while 50 keeps it; the remainder depends only on the ADID, so one device gets
        // the same outcome for every event with the same probability.
        int remainder = HashUtils.hash(adid, 7) % 100;
        if (probability <= remainder) {
            logger.d("DefaultEvent", LogFormatter
                    .format("%s is blocked by sampling filter! (remainder = %d%%, probability = %d%%)",
                            qualifiedName, remainder, probability));
            return true;
        } else {
            return false;
        }
    }

    public TrackedEvent(String qualifiedName) {
        // Only the first two parts are used: "abx:login" gives group "abx" and name "login",
        // "a:b:c" gives name "b", and params stays null.
        String[] parts = qualifiedName.split(":");
        eventName = parts[1];
        group = parts[0];
        params = null;
        logger = Adbrix.getInstance().getLogger();
    }
}
