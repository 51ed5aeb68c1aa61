/*
 * Drives the pilot profile screens end to end under Robolectric, starting from a signed-in flight
 * screen that FlightScreenTest.startSignedIn provides. Each test opens ProfileHostActivity from
 * the pilot card. It then checks what the screen shows against the local content provider and
 * database, the signed-in user's Firestore documents, and DroneRegistryStandIn. The flight and
 * profile controllers are kept in fields so the @After method can tear them down, profile first,
 * whatever a test left open. awaitOnMain and idle from FlightScreenTest let background work finish
 * before the assertions run.
 */
package com.ixtera.controller;

import static com.ixtera.controller.FlightScreenTest.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.DatabaseManager;
import app.data.GamingProgress;
import app.drone.PilotProfileFragment;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixtera.controller.data.IxteraAviationContentProvider;
import com.ixtera.controller.multiwiiremote.App;
import com.ixtera.controller.multiwiiremote.MainActivity;
import com.ixtera.controller.multiwiiremote.ProfileHostActivity;

import drone.standin.DroneStandIn;

import registry.standin.DroneRegistryStandIn;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class PilotProfileTest {
    /**
     * Every test sets this, and close() uses it without a null check, so each test must start the
     * flight screen first.
     */
    private ActivityController<MainActivity> flight;
    /**
     * The profile screen that is open now, or null after closeProfile; openProfile replaces it.
     */
    private ActivityController<ProfileHostActivity> profile;
    /**
     * Only the drone test creates the registry, which is why close() checks for null.
     */
    private DroneRegistryStandIn registry;

    @After
    public void close() {
        // The profile is closed before the flight screen it was started from.
        closeProfile();
        flight.pause().stop().destroy();
        if (registry != null) {
            registry.close();
        }
    }

    @Test
    public void profileShowsThePilotAndKeepsAnEditedNameAndAnAddedPilotUntilDeleted() throws Exception {
        flight = FlightScreenTest.startSignedIn();
        App app = App.getInstance();
        // The pilot has flown an hour and a half and reached the fourth rank.
        app.getContentResolver().update(IxteraAviationContentProvider.gamingUri,
                GamingProgress.toContentValues(app.user.getUserId(), 4, 1.5f, 2.5f, 40),
                "user_id = ?", new String[]{app.user.getUserId()});
        // The signed-in pilot's card. Rank 4 and the 1.5 hours written above should appear as the
        // fourth rank name and 01:30:00.
        View card = openProfile().findViewById(R.id.list_item_pilot);
        assertEquals(app.user.getUserName(), text(card, R.id.textview_pilot_name_list_item_pilot));
        assertEquals(app.rankNames.get(4), text(card, R.id.textview_pilot_level_list_item_pilot));
        assertEquals("01:30:00", text(card, R.id.textview_pilot_total_flight_time));

        // Edit shows the create-pilot dialog fields in the same activity, so the name field and
        // save button are found on the activity; saving updates the card in place.
        card.findViewById(R.id.button_edit_pilot).performClick();
        ((TextView) profile.get().findViewById(R.id.edittext_pilot_name_dialog_create_pilot_profile)).setText("Maverick");
        profile.get().findViewById(R.id.button_save_changes_in_dialog_create_pilot_profile).performClick();
        assertEquals("Maverick", text(card, R.id.textview_pilot_name_list_item_pilot));
        // Closed so the add-pilot form below runs in a new activity.
        closeProfile();

        // The add-pilot form: the profile screen opened to add one.
        profile = Robolectric.buildActivity(ProfileHostActivity.class, PilotProfileFragment.createIntent(app, true)).setup();
        ((TextView) profile.get().findViewById(R.id.edittext_pilot_name_dialog_create_pilot_profile)).setText("Goose");
        // The pilot is added and the form closed; the reopened profile below must still list both
        // pilots.
        profile.get().findViewById(R.id.button_add_pilot_in_dialog_create_pilot_profile).performClick();
        closeProfile();

        // Reopening shows that the rename and the added pilot were stored, not just displayed.
        ProfileHostActivity again = openProfile();
        assertEquals("Maverick", text(again.findViewById(R.id.list_item_pilot), R.id.textview_pilot_name_list_item_pilot));
        RecyclerView pilots = again.findViewById(R.id.recyclerview_pilots);
        View[] goose = new View[1];
        // The list fills asynchronously, so the scan is retried on the main thread until a row
        // shows the added pilot. That row is kept in a one-element array because the lambda cannot
        // assign a local variable.
        awaitOnMain(() -> {
            for (int i = 0; i < pilots.getChildCount(); i++) {
                if ("Goose".equals(text(pilots.getChildAt(i), R.id.textview_pilot_name_list_item_pilot))) {
                    goose[0] = pilots.getChildAt(i);
                    return true;
                }
            }
            return false;
        });

        // Renaming another pilot leaves the signed-in account's name in the cloud as it is.
        DocumentReference account = FirebaseFirestore.getInstance().collection("users")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .collection("userLoginInfo").document("info");
        // The cloud account name is set first so the assertion below can tell whether renaming the
        // other pilot overwrote it.
        account.set(Collections.singletonMap("username", "Maverick"));
        goose[0].findViewById(R.id.button_edit_pilot).performClick();
        ((TextView) again.findViewById(R.id.edittext_pilot_name_dialog_create_pilot_profile)).setText("Iceman");
        again.findViewById(R.id.button_save_changes_in_dialog_create_pilot_profile).performClick();
        // Lets any write triggered by the save run before the document is read back.
        FlightScreenTest.idle(10);
        assertEquals("Maverick", account.get().getResult().getString("username"));

        // Deleting the pilot erases its rows from the three tables that adding it filled.
        SQLiteDatabase db = DatabaseManager.getInstance(app).getWritableDb();
        // The id is read before deletion, looking the pilot up by its new name, because its rows
        // are gone afterwards.
        String gooseId = DatabaseUtils.stringForQuery(db, "SELECT user_id FROM user WHERE user_name = ?", new String[]{"Iceman"});
        // Delete asks for confirmation: the positive button of the latest dialog confirms it, and
        // idling lets the removal finish.
        goose[0].findViewById(R.id.imagebutton_delete_list_item_pilot).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FlightScreenTest.idle(10);
        // The table name is the assertion message, so a failure says which table still holds rows
        // for the deleted id.
        for (String table : new String[]{"user", "user_settings", "gaming"}) {
            assertEquals(table, 0, DatabaseUtils.queryNumEntries(db, table, "user_id = ?", new String[]{gooseId}));
        }
    }

    @Test
    public void aDroneAddedByItsWifiNameIsListedAndStoredInTheCloud() throws Exception {
        flight = FlightScreenTest.startSignedIn();
        // The drones' registry server is a setting: here its stand-in.
        registry = new DroneRegistryStandIn(0);
        // commit() writes the server address synchronously, so the profile opened next reads it.
        App.getInstance().prefsEditor.putString("droneServer", registry.baseUrl()).commit();
        ProfileHostActivity host = openProfile();
        // Tab 1 holds the drone list and its add button.
        selectTab(host, 1);
        // A small file that begins with a PDF header is written to the cache directory so the
        // picker result can point at it.
        File invoice = new File(host.getCacheDir(), "invoice.pdf");
        Files.write(invoice.toPath(), "%PDF-1.4".getBytes(StandardCharsets.US_ASCII));
        host.findViewById(R.id.add_drone_button).performClick();
        FlightScreenTest.idle(10);
        // The add-drone dialog is the latest AlertDialog; its input fields are filled directly.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.ssid_input)).setText("Drone_1234_5678");
        ((TextView) dialog.findViewById(R.id.phone_input)).setText("+15550100");
        ((TextView) dialog.findViewById(R.id.auth_key_input)).setText("6912");
        ((TextView) dialog.findViewById(R.id.purchase_date_input)).setText("01-03-2025");
        dialog.findViewById(R.id.upload_invoice_button).performClick();
        // The upload button starts a picker for a result, and that same intent is answered with
        // the invoice's file URI as if it had been picked.
        Intent picker = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(invoice)));

        RecyclerView drones = host.findViewById(R.id.drone_list);
        // Counting before OK lets the test wait for exactly one more item and find the new drone
        // at the old count's position.
        int stored = drones.getAdapter().getItemCount();
        dialog.findViewById(R.id.ok_button).performClick();
        awaitOnMain(() -> drones.getAdapter().getItemCount() == stored + 1);
        FlightScreenTest.idle(10);
        // The new row shows the wifi name with an "SSID: " prefix.
        assertEquals("SSID: Drone_1234_5678", text(drones.findViewHolderForAdapterPosition(stored).itemView, R.id.drone_ssid));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The drone is stored under the signed-in user's document, keyed by its wifi name.
        assertTrue(FirebaseFirestore.getInstance().collection("users").document(uid)
                .collection("userLoginInfo").document("userDroneInfo").collection("drones")
                .document("Drone_1234_5678").get().getResult().exists());
        // The invoice reaches the registry on its own schedule, so the test waits for it
        // separately.
        awaitOnMain(() -> registry.hasInvoice(uid, "Drone_1234_5678"));
    }

    @Test
    public void aLandedFlightIsInTheFlightLogWithItsStatistics() throws Exception {
        flight = FlightScreenTest.startSignedIn();
        // The log tab's row count and the two statistics are read first, so the checks after the
        // flight compare against them and not against fixed numbers.
        selectTab(openProfile(), 2);
        int rows = ((TableLayout) profile.get().findViewById(R.id.logTable)).getChildCount();
        int flights = count(profile.get().findViewById(R.id.flightsText));
        int lands = count(profile.get().findViewById(R.id.landsText));
        closeProfile();

        // A model that the flight screen lets take off and land by command, in flight mode 1.
        StandInApp.drone.close();
        // The previous drone is closed before it is replaced, and the app's port and channel are
        // then pointed at the new one.
        StandInApp.drone = new DroneStandIn(0, "MAGIS");
        App app = App.getInstance();
        app.port = app.channel = StandInApp.drone.port();
        app.settings.setFlightMode(0);
        MainActivity screen = flight.get();
        Button main = screen.findViewById(R.id.mainButton);
        // The test waits for the main button's label to change after each step: after arming it
        // reads Take Off, then Land while in flight, then Disconnect once landed.
        main.performClick();
        awaitOnMain(() -> screen.findViewById(R.id.armSwitch).isActivated());
        ((Switch) screen.findViewById(R.id.armSwitch)).setChecked(true);
        awaitOnMain(() -> "Take Off".contentEquals(main.getText()));
        main.performClick();
        awaitOnMain(() -> "Land".contentEquals(main.getText()));
        awaitOnMain(() -> "IN-FLIGHT".contentEquals(((TextView) screen.findViewById(R.id.statusText)).getText()));
        // Keeps the drone in flight for a while before the landing click.
        FlightScreenTest.idle(3000);
        main.performClick();
        awaitOnMain(() -> "Disconnect".contentEquals(main.getText()));

        ProfileHostActivity host = openProfile();
        selectTab(host, 2);
        TableLayout log = host.findViewById(R.id.logTable);
        // One new log row, plus one more flight and one more landing in the statistics.
        assertEquals(rows + 1, log.getChildCount());
        // Newest first.
        assertEquals("Smooth Land", ((TextView) ((TableRow) log.getChildAt(0)).getChildAt(3)).getText().toString());
        assertEquals(flights + 1, count(host.findViewById(R.id.flightsText)));
        assertEquals(lands + 1, count(host.findViewById(R.id.landsText)));
    }

    /** From the flight screen's pilot card. */
    private ProfileHostActivity openProfile() {
        // Clicking the pilot card can start intents that have no component; those are skipped
        // until the explicit intent for ProfileHostActivity comes up.
        MainActivity screen = flight.get();
        screen.findViewById(R.id.pilotProfile).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        while (next.getComponent() == null) {
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(ProfileHostActivity.class.getName(), next.getComponent().getClassName());
        // Built from the captured intent, so the activity gets the same extras the flight screen
        // sent.
        profile = Robolectric.buildActivity(ProfileHostActivity.class, next).setup();
        return profile.get();
    }

    /**
     * Setting the field to null makes a second call do nothing, which close() relies on after
     * tests that already closed the profile.
     */
    private void closeProfile() {
        if (profile != null) {
            profile.pause().stop().destroy();
            profile = null;
        }
    }

    private static void selectTab(ProfileHostActivity host, int tab) {
        ((TabLayout) host.findViewById(R.id.dataTabs)).getTabAt(tab).select();
        FlightScreenTest.idle(10);
    }

    /** The number in a statistic such as "Flights: 3". */
    private static int count(TextView statistic) {
        // Strips every non-digit, so "Flights: 3" yields 3; a minus sign would be stripped too.
        return Integer.parseInt(statistic.getText().toString().replaceAll("\\D", ""));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
