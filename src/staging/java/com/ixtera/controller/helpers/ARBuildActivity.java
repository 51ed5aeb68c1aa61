package com.ixtera.controller.helpers;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Build placeholder: the first commit's ARBuildActivity (src/main/java) doesn't compile yet. Its issue
 * brings that in and deletes this file.
 */
public class ARBuildActivity extends AppCompatActivity {
}
