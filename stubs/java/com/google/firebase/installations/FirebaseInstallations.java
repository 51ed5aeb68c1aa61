// Stand-in for Firebase Installations, which isn't served here.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Base64;

/**
 * Hands out an installation id: 22 random URL-safe characters, made once and kept for the life of
 * the process (the stand-in stores nothing on the device).
 */
public final class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    private final String id;

    private FirebaseInstallations() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        id = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /**
     * Needs no FirebaseApp; the real getInstance throws when the default app is not initialized.
     */
    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public Task<String> getId() {
        return Tasks.forResult(id);
    }
}
