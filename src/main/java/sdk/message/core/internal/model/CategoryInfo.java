package sdk.message.core.internal.model;

import lombok.AllArgsConstructor;

/** The two category names of a category view. */
@AllArgsConstructor
public class CategoryInfo {
    /**
     * No getters; the names reach the server as JSON fields of ServiceRequest.
     */
    private final String nm1;
    private final String nm2;
}
