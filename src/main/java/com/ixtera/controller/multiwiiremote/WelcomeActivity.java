package com.ixtera.controller.multiwiiremote;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * First screen of a signed-out user, who goes on from here to sign in.
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
    }
}
