package com.ixtera.controller.settings;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Build placeholder: the first commit's TunePIDActivity (src/main/java) doesn't compile yet. Its issue
 * brings that in and deletes this file.
 */
public class TunePIDActivity extends AppCompatActivity {
}
