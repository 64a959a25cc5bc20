/*
 * Holds one custom event's key and value, filled by the all-arguments constructor.
 */
package sdk.message.core.internal.model;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class CustomEventInfo {
    private final String eventKey;
    private final String eventValue;
}
