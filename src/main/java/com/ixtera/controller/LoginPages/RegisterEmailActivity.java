/*
 * Creates a Firebase email-and-password account from three fields. It checks them in order for
 * blanks, then for a mismatched confirmation, then for a password shorter than six characters. On
 * success it opens LogInActivity and closes itself; on failure it stays open and shows Firebase's
 * message.
 */
package com.ixtera.controller.LoginPages;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.ixtera.controller.R;
import com.ixtera.controller.multiwiiremote.LogInActivity;
import com.google.firebase.auth.FirebaseAuth;

public class RegisterEmailActivity extends AppCompatActivity {

    EditText emailField, passwordField, confirmPasswordField;
    Button registerButton;

    FirebaseAuth auth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_register_email);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        auth = FirebaseAuth.getInstance();

        emailField = findViewById(R.id.regEmail);
        passwordField = findViewById(R.id.regPassword);
        confirmPasswordField = findViewById(R.id.regConfirmPassword);
        registerButton = findViewById(R.id.regBtnContinue);

        // All three values are trimmed first, so spaces around a password are dropped. For
        // example, " abc12 " becomes "abc12", which is five characters and is rejected by the
        // length check.
        registerButton.setOnClickListener(v -> {
            String email = emailField.getText().toString().trim();
            String password = passwordField.getText().toString().trim();
            String confirm = confirmPasswordField.getText().toString().trim();

            if (email.isEmpty() || password.isEmpty() || confirm.isEmpty()) {
                Toast.makeText(this, "Please fill all fields", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!password.equals(confirm)) {
                Toast.makeText(this, "Passwords do not match", Toast.LENGTH_SHORT).show();
                return;
            }

            if (password.length() < 6) {
                Toast.makeText(this, "Password must be at least 6 characters", Toast.LENGTH_SHORT).show();
                return;
            }

            registerUser(email, password);
        });
    }

    /**
     * Firebase creates the account and, on success, signs that user in. finish() keeps this form
     * out of the back stack, and on failure the fields are left as typed so the user can retry.
     */
    private void registerUser(String email, String password) {
        auth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        auth.getCurrentUser();

                        Toast.makeText(this, "Registration Successful", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(this, LogInActivity.class));
                        finish();
                    } else {
                        Toast.makeText(this, "Registration Failed: " + task.getException().getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }
}
