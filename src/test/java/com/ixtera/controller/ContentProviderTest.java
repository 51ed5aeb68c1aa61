/*
 * Exercises the app's content provider through a ContentResolver and reads results back with the
 * model classes' own finders. Rows go in as ContentValues built by User, UserSettings and
 * GamingProgress. The profile URI joins those three tables by user id. Unknown paths are refused
 * with null, a -1 id or zero updated rows. The last test rewinds the database to its version 4
 * shape to check that reopening it upgrades the schema.
 */
package com.ixtera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;


import app.data.DatabaseManager;
import app.data.GamingProgress;
import app.data.User;
import app.data.UserSettings;

import com.ixtera.controller.data.IxteraAviationContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void userRowInsertedThroughTheResolverReadsBack() {
        Uri row = resolver.insert(IxteraAviationContentProvider.userUri,
                User.toContentValues("pilot-7", "Ada", "/avatars/ada.png", true, null));
        // The provider puts the new row id as the URI's last path segment and uses -1 for a failed
        // insert, as the unknown-path test asserts.
        assertFalse(row.getLastPathSegment().equals("-1"));

        // Reading back through the finder instead of the returned URI checks that the columns map
        // correctly both ways.
        User user = User.findByUserId(RuntimeEnvironment.getApplication(), "pilot-7");
        assertEquals("Ada", user.getUserName());
        assertEquals("/avatars/ada.png", user.getUserProfilePath());
        assertTrue(user.isDeveloper());
    }

    @Test
    public void userProfileJoinsUserSettingsAndGamingRows() {
        resolver.insert(IxteraAviationContentProvider.userUri, User.toContentValues("pilot-8", "Bo", null, false, null));
        // Going by the assertions below, the 1 is the flight control, the 3 the sensitivity and
        // "theme_002" the theme id.
        resolver.insert(IxteraAviationContentProvider.flightSettingsUri,
                UserSettings.toFullContentValues("pilot-8", 1, 2, 3, true, false, true, false, "theme_002"));
        // The id is passed as a selection argument with no selection, so the profile query must
        // supply its own user-id filter.
        String[] id = {"pilot-8"};
        try (Cursor profile = resolver.query(IxteraAviationContentProvider.userProfileUri, null, null, id, null)) {
            // No gaming row yet: the inner join finds nothing.
            assertFalse(profile.moveToFirst());
        }
        resolver.insert(IxteraAviationContentProvider.gamingUri, GamingProgress.toContentValues("pilot-8", 1, 0, 0, 0));
        try (Cursor profile = resolver.query(IxteraAviationContentProvider.userProfileUri, null, null, id, null)) {
            assertTrue(profile.moveToFirst());
            UserSettings settings = UserSettings.fromCursor(profile);
            assertEquals("theme_002", settings.getThemeId());
            assertEquals(1, settings.getFlightControl());
            assertEquals(3, settings.getFlightSensitivity());
        }
        // Deleting the profile deletes the user with its settings and gaming rows.
        resolver.delete(IxteraAviationContentProvider.userProfileUri, "user_id = ?", id);
        // Both finders return null once their rows are gone.
        assertNull(User.findByUserId(RuntimeEnvironment.getApplication(), "pilot-8"));
        assertNull(UserSettings.findByUserId(RuntimeEnvironment.getApplication(), "pilot-8"));
    }

    @Test
    public void unknownPathIsNeitherReadNorWritten() {
        Uri unknown = Uri.parse("content://com.ixtera.controller.data.IxteraAviationContentProvider/missiles");
        // A query the provider cannot match comes back as null, not as an empty cursor.
        assertNull(resolver.query(unknown, null, null, null, null));
        assertEquals("-1", resolver.insert(unknown, User.toContentValues("x", "x", null, false, null)).getLastPathSegment());
        assertEquals(0, resolver.update(unknown, User.toContentValues("x", "x", null, false, null), null, null));
    }

    @Test
    public void aVersion4DatabaseIsUpgradedToHoldDronesWithTheirAuthKeys() {
        DatabaseManager database = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        // The tables as version 4 left them: no drones or personal info yet.
        SQLiteDatabase old = database.getWritableDb();
        // Dropping these tables and setting version 4 leaves the schema that the upgrade has to
        // extend.
        old.execSQL("DROP TABLE drones");
        old.execSQL("DROP TABLE user_personal");
        old.setVersion(4);
        // Closing the handle makes the next access open the file again and find version 4.
        old.close();

        try (Cursor drones = database.queryDrones(null)) {
            // getColumnIndex returns -1 for a missing column, so a non-negative index proves the
            // upgrade created drones with auth_key.
            assertTrue(drones.getColumnIndex("auth_key") >= 0);
        }
    }
}
