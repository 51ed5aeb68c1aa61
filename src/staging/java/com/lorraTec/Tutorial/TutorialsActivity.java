package com.lorraTec.Tutorial;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Build placeholder: the first commit's TutorialsActivity (src/main/java) doesn't compile yet. Its issue
 * brings that in and deletes this file.
 */
public class TutorialsActivity extends AppCompatActivity {
}
