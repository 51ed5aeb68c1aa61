/*
 * Robolectric tests of the sign-in flows: phone code from the launcher, an emailed sign-in link,
 * email and password registration, and a returning pilot. Screens are chained with start and
 * startedNext, which take the intent the previous activity recorded, check its target class and
 * build that activity. signInFromTheStart walks splash, welcome, the terms dialog, phone entry and
 * the six-digit code, and cloud reads a Firestore document from a four-part path.
 */
package com.ixtera.controller;

import static com.ixtera.controller.FlightScreenTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.data.FlightTracker;
import app.data.User;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixtera.controller.LoginPages.OtpCodeVerificationActivity;
import com.ixtera.controller.LoginPages.OtpLoginActivity;
import com.ixtera.controller.LoginPages.RegisterEmailActivity;
import com.ixtera.controller.data.IxteraAviationContentProvider;
import com.ixtera.controller.multiwiiremote.App;
import com.ixtera.controller.multiwiiremote.LogInActivity;
import com.ixtera.controller.multiwiiremote.MainActivity;
import com.ixtera.controller.multiwiiremote.SplashActivity;
import com.ixtera.controller.multiwiiremote.WelcomeActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The stand-ins keep their accounts and documents for the whole run, so each test signs in with
 * a phone number or address of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void phoneSignInAndANewProfileLeadToTheFlightScreen() {
        // Someone else already flies as "maverick".
        FirebaseFirestore.getInstance().collection("users").document("someone-else")
                .collection("userLoginInfo").document("info")
                .set(Collections.singletonMap("username", "maverick"));
        App app = App.getInstance();
        // A fresh start has no loggedIn flag, so the default 0 is read.
        assertEquals(0, app.prefs.getInt("loggedIn", 0));

        // After the verified code, a new user with no profile is sent to LogInActivity.
        LogInActivity profile = start(signInFromTheStart("5550100201"), LogInActivity.class);
        EditText username = profile.findViewById(R.id.login_username);
        TextView status = profile.findViewById(R.id.login_username_status);
        // Submit stays disabled while the username is empty.
        assertFalse(profile.findViewById(R.id.login_submit).isEnabled());
        username.setText("maverick");
        // 900 ms of idle lets the availability check answer before the button and status are read.
        idle(900);
        assertFalse(profile.findViewById(R.id.login_submit).isEnabled());
        assertEquals("Username already taken. Try another.", status.getText().toString());
        username.setText("iceman");
        idle(900);
        assertTrue(profile.findViewById(R.id.login_submit).isEnabled());
        username.setText("");
        // Clearing the name disables submit at once, with no wait.
        assertFalse(profile.findViewById(R.id.login_submit).isEnabled());
        username.setText("goose");
        idle(900);
        assertTrue(profile.findViewById(R.id.login_submit).isEnabled());
        ((EditText) profile.findViewById(R.id.login_name)).setText("Nick");
        profile.findViewById(R.id.login_submit).performClick();
        // Lets the submit's work run before the started intent is read.
        idle(10);

        startedNext(profile, MainActivity.class);
        // A finished sign-in sets the loggedIn flag to 1.
        assertEquals(1, app.prefs.getInt("loggedIn", 0));
        // The local user is stored under the id "PLUTO_DEFAULT_USER" with the chosen username.
        assertEquals("goose", User.findByUserId(app, "PLUTO_DEFAULT_USER").getUserName());
        // The personal row is keyed by the phone as stored, with +91 added in front of the ten
        // typed digits.
        try (Cursor personal = app.getContentResolver().query(IxteraAviationContentProvider.userPersonalUri,
                null, "phone = ?", new String[]{"+915550100201"}, null)) {
            assertTrue(personal.moveToFirst());
            assertEquals("Nick", personal.getString(personal.getColumnIndexOrThrow("name")));
        }
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals("+915550100201", user.getPhoneNumber());
        // Username and name also reach the cloud under users, the signed-in uid, userLoginInfo,
        // info.
        DocumentSnapshot info = cloud("users/" + user.getUid() + "/userLoginInfo/info");
        assertEquals("goose", info.getString("username"));
        assertEquals("Nick", info.getString("name"));
    }

    @Test
    public void anEmailedLinkSignsANewUserInToCreateAProfile() {
        OtpLoginActivity login = Robolectric.buildActivity(OtpLoginActivity.class).setup().get();
        // The toggle switches the input from phone number to email address.
        login.findViewById(R.id.toggleText).performClick();
        ((EditText) login.findViewById(R.id.inputField)).setText("link.pilot@example.com");
        login.findViewById(R.id.sendButton).performClick();
        idle(10);

        // The link as the stand-in "mails" it; opening it on the phone starts the sign-in screen.
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://skywardlabs.example/email-verify?mode=signIn&oobCode=" + FirebaseAuth.TEST_CODE));
        // resolveActivity checks that the manifest routes such a link to OtpLoginActivity.
        assertEquals(OtpLoginActivity.class.getName(),
                login.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // Started with the link intent, the screen completes the sign-in itself and goes on to
        // profile creation.
        OtpLoginActivity opened = Robolectric.buildActivity(OtpLoginActivity.class, link).setup().get();
        idle(10);

        startedNext(opened, LogInActivity.class);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals("link.pilot@example.com", user.getEmail());
        // The address is also written to the userPersonalInfo document.
        assertEquals("link.pilot@example.com",
                cloud("users/" + user.getUid() + "/userLoginInfo/userPersonalInfo").getString("email"));
    }

    @Test
    public void emailAndPasswordRegistrationLeadsToProfileCreation() {
        OtpLoginActivity login = Robolectric.buildActivity(OtpLoginActivity.class).setup().get();
        // This tap starts RegisterEmailActivity, which start picks up from the login screen.
        login.findViewById(R.id.registerEmailText).performClick();
        RegisterEmailActivity register = start(login, RegisterEmailActivity.class);
        ((EditText) register.findViewById(R.id.regEmail)).setText("new.pilot@example.com");
        ((EditText) register.findViewById(R.id.regPassword)).setText("secret1");
        ((EditText) register.findViewById(R.id.regConfirmPassword)).setText("secret1");
        // Password and confirmation match, so continue creates the account and opens profile
        // creation.
        register.findViewById(R.id.regBtnContinue).performClick();
        idle(10);

        startedNext(register, LogInActivity.class);
        assertEquals("new.pilot@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void aReturningPilotIsStillSignedInAtTheNextStart() {
        // The pilot's cloud profile exists from an earlier phone.
        FlightScreenTest.signIn("+915550100301");
        FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .collection("userLoginInfo").document("info").set(Collections.singletonMap("username", "viper"));

        Map<String, Object> stats = new HashMap<>();
        stats.put("totalFlights", 3L);
        stats.put("totalCrashes", 1L);
        stats.put("totalSmoothLands", 2L);
        // The cloud stats: 3 flights, 1 crash and 2 smooth landings.
        FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .collection("userLoginInfo").document("flightStats").set(stats);

        // With a cloud profile already there, sign-in goes straight to MainActivity instead of
        // profile creation.
        startedNext(signInFromTheStart("5550100301"), MainActivity.class);
        SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After the 2400 ms splash, a signed-in pilot goes to the flight screen without the
        // sign-in screens.
        idle(2400);
        startedNext(next, MainActivity.class);

        // Signing in again on this phone keeps the landings and crashes that it holds once.
        App.getInstance().prefsEditor.putInt("loggedIn", 0).commit();
        startedNext(signInFromTheStart("5550100301"), MainActivity.class);
        // After two sign-ins the counts still equal the seeded totalSmoothLands 2 and totalCrashes
        // 1.
        assertEquals(2, FlightTracker.getInstance().getLandStatusCount(App.getInstance()));
        assertEquals(1, FlightTracker.getInstance().getCrashStatusCount(App.getInstance()));
    }

    /**
     * From the launcher, signed out: the welcome screen, the phone number (after the terms) and
     * the code; returns the code screen once the code is verified.
     */
    private static OtpCodeVerificationActivity signInFromTheStart(String phone) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 2400 ms lets the splash run its delay and start the next screen.
        idle(2400);
        WelcomeActivity welcome = start(splash, WelcomeActivity.class);
        welcome.findViewById(R.id.sign_in).performClick();
        OtpLoginActivity login = start(welcome, OtpLoginActivity.class);

        // Login shows the terms dialog on opening; the phone can only be sent once it is accepted.
        Dialog terms = ShadowDialog.getLatestDialog();
        ((CheckBox) terms.findViewById(R.id.checkBox)).setChecked(true);
        terms.findViewById(R.id.continueButton).performClick();
        // Accepted terms close the dialog.
        assertFalse(terms.isShowing());
        ((EditText) login.findViewById(R.id.inputField)).setText(phone);
        login.findViewById(R.id.sendButton).performClick();
        idle(10);

        OtpCodeVerificationActivity code = start(login, OtpCodeVerificationActivity.class);
        // One field per digit; each gets one character of TEST_CODE, which must have at least six.
        int[] digits = {R.id.otpDigit1, R.id.otpDigit2, R.id.otpDigit3, R.id.otpDigit4, R.id.otpDigit5, R.id.otpDigit6};
        for (int i = 0; i < digits.length; i++) {
            ((EditText) code.findViewById(digits[i])).setText(FirebaseAuth.TEST_CODE.substring(i, i + 1));
        }
        code.findViewById(R.id.verifyOtpButton).performClick();
        // The returned code screen's next started intent is read by the caller to see where
        // sign-in led.
        idle(10);
        return code;
    }

    /** Runs the activity that from started, which must be of the class next. */
    private static <T extends Activity> T start(Activity from, Class<T> next) {
        // Builds and runs create, start and resume on the activity from just started.
        return Robolectric.buildActivity(next, startedNext(from, next)).setup().get();
    }

    private static Intent startedNext(Activity from, Class<?> next) {
        // Takes the next started intent; each call consumes it, so a second call sees the
        // following one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static DocumentSnapshot cloud(String path) {
        // The path must have exactly four parts: collection, document, collection, document.
        String[] parts = path.split("/");
        // getResult is read at once, so the read must already be complete when get returns.
        return FirebaseFirestore.getInstance().collection(parts[0]).document(parts[1])
                .collection(parts[2]).document(parts[3]).get().getResult();
    }
}
