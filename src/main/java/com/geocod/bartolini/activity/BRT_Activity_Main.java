/*
 * Hosts the tab screens, the bottom navigation and a spinner overlay. NavigationCallbacks handles
 * tab selection, and the spinner layout is exposed through getSpinnerLayout for other code to show
 * or hide.
 */
package com.geocod.bartolini.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.gecod.bartolini.activity.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.net.NavigationCallbacks;

/**
 * The main screen: the tab screens in frameContent, the bottom navigation and a spinner overlay.
 */
public class BRT_Activity_Main extends AppCompatActivity {
    public BottomNavigationView navigationView;
    public View spinnerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        spinnerLayout = findViewById(R.id.spinnerLayout);
        navigationView = findViewById(R.id.navigationView);
        // The listener is attached before the default tab is selected, so that first selection
        // also reaches NavigationCallbacks.
        navigationView.setOnNavigationItemSelectedListener(new NavigationCallbacks(this));
        // The shipments tab is selected only on a fresh start, so a recreated activity is not
        // forced back to that tab.
        if (savedInstanceState == null) {
            navigationView.setSelectedItemId(R.id.nav_spedizioni);
        }
    }

    public View getSpinnerLayout() {
        return spinnerLayout;
    }
}
