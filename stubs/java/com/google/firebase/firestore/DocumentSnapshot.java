// Stand-in for Cloud Firestore, which isn't served here.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

/**
 * A document as it was when read. Getters return null for a missing field or document and throw
 * a RuntimeException when the field holds another type, as the real SDK does.
 */
public class DocumentSnapshot {
    private final String path;
    /** A copy of the fields, or null if the document didn't exist. */
    private final Map<String, Object> data;

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data != null ? new HashMap<>(data) : null;
    }

    public boolean exists() {
        return data != null;
    }

    /**
     * Only these few getters exist here; Firestore's getData, getId and get are not declared.
     */
    public String getString(String field) {
        return typed(field, String.class);
    }

    public Long getLong(String field) {
        Number value = typed(field, Number.class);
        return value != null ? value.longValue() : null;
    }

    public Double getDouble(String field) {
        Number value = typed(field, Number.class);
        return value != null ? value.doubleValue() : null;
    }

    public Boolean getBoolean(String field) {
        return typed(field, Boolean.class);
    }

    private <T> T typed(String field, Class<T> type) {
        Object value = data != null ? data.get(field) : null;
        if (value != null && !type.isInstance(value)) {
            throw new RuntimeException("Field '" + field + "' of " + path + " is not a "
                    + type.getName());
        }
        return type.cast(value);
    }
}
