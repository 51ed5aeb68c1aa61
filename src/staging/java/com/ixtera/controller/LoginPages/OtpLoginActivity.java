package com.ixtera.controller.LoginPages;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Build placeholder: the first commit's OtpLoginActivity (src/main/java) doesn't compile yet. Its issue
 * brings that in and deletes this file.
 */
public class OtpLoginActivity extends AppCompatActivity {
}
