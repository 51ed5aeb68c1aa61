package com.ixtera.controller.multiwiiremote;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Build placeholder for the flight screen, whose own MainActivity (src/main/java) doesn't compile
 * yet: the flight-screen issue brings that in and deletes this file.
 */
public class MainActivity extends AppCompatActivity {
}
