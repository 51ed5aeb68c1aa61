package com.lorraTec;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Build placeholder: the first commit's BottomNavActivity (src/main/java) doesn't compile yet. Its issue
 * brings that in and deletes this file.
 */
public class BottomNavActivity extends AppCompatActivity {
}
