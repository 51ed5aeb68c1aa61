package com.ixtera.controller.settings;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Build placeholder: the first commit's FirmwareFlasher (src/main/java) doesn't compile yet. Its issue
 * brings that in and deletes this file.
 */
public class FirmwareFlasher extends AppCompatActivity {
}
