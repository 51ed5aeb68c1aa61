package com.ixtera.controller.multiwiiremote;

import app.ui.DataTabsFragment;

import B.f_2;

import L.X_2;
import L.z0_2;

import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts DataTabsFragment in an edge-to-edge window.
 */
public class ProfileHostActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);

        setContentView(2131558454);


        View root = findViewById(2131362465);
        X_2.B0(root, (v, insets) -> {
            f_2 systemBars = insets.f(z0_2.n_2.e());
            v.setPadding(systemBars.a, systemBars.b, systemBars.c, systemBars.d);
            return insets;
        });


        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .p()
                    .q(2131362228, new DataTabsFragment())
                    .i();
        }
    }
}
