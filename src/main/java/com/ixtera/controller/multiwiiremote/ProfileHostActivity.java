/*
 * Hosts DataTabsFragment edge to edge, padding the root view by the system-bar insets so content
 * is not drawn under the bars.
 */
package com.ixtera.controller.multiwiiremote;

import app.ui.DataTabsFragment;

import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class ProfileHostActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);

        setContentView(2131558454);


        View root = findViewById(2131362465);
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });


        // Runs only on first creation; after recreation the fragment manager restores the existing
        // fragment, and replacing it here would discard that state.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(2131362228, new DataTabsFragment())
                    .commit();
        }
    }
}
