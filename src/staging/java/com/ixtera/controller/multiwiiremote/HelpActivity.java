package com.ixtera.controller.multiwiiremote;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Build placeholder: the first commit's HelpActivity (src/main/java) doesn't compile yet. Its issue
 * brings that in and deletes this file.
 */
public class HelpActivity extends AppCompatActivity {
}
