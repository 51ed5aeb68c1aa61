package com.ixtera.controller.multiwiiremote;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Build placeholder: the first commit's ProfileHostActivity (src/main/java) doesn't compile yet. Its issue
 * brings that in and deletes this file.
 */
public class ProfileHostActivity extends AppCompatActivity {
}
