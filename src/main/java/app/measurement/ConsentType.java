package app.measurement;

public enum ConsentType {
    AD_STORAGE("ad_storage"),
    ANALYTICS_STORAGE("analytics_storage");

    /**
     * Holds every constant in declaration order, the same order as values().
     */
    public static final ConsentType[] CONSENT_TYPES = {
            AD_STORAGE,
            ANALYTICS_STORAGE
    };

    public final String key;

    /**
     * @param key the string key of this consent type.
     */
    private ConsentType(String key) {
        this.key = key;
    }
}
