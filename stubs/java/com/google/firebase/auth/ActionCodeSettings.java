// Stand-in for Firebase Authentication, which isn't served here.
package com.google.firebase.auth;

/**
 * How an e-mail sign-in link is built: the URL it leads to and whether the app handles it. The
 * Android package settings are taken but not used, as no mail goes out.
 */
public final class ActionCodeSettings {
    final String url;
    final boolean handleCodeInApp;

    private ActionCodeSettings(Builder builder) {
        url = builder.url;
        handleCodeInApp = builder.handleCodeInApp;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Collects the settings for build().
     */
    public static final class Builder {
        private String url;
        private boolean handleCodeInApp;

        private Builder() {
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setHandleCodeInApp(boolean handleCodeInApp) {
            this.handleCodeInApp = handleCodeInApp;
            return this;
        }

        public Builder setAndroidPackageName(String packageName, boolean installIfNotAvailable,
                String minimumVersion) {
            // All three arguments are dropped here, while Firebase builds them into the sign-in
            // link.
            return this;
        }

        public ActionCodeSettings build() {
            if (url == null) {
                throw new IllegalArgumentException("Cannot build ActionCodeSettings without a URL");
            }
            return new ActionCodeSettings(this);
        }
    }
}
