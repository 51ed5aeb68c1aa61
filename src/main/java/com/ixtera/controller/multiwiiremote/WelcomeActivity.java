/*
 * Shows the signed-out welcome screen, whose sign-in button opens the one-time-code sign-in
 * screen.
 */
package com.ixtera.controller.multiwiiremote;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtera.controller.LoginPages.OtpLoginActivity;

/**
 * First screen of a signed-out user, who goes on from here to sign in.
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // The welcome screen stays on the back stack beneath the sign-in screen.
        findViewById(R.id.sign_in).setOnClickListener(v ->
                startActivity(new Intent(this, OtpLoginActivity.class)));
    }
}
