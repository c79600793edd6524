package com.geocod.bartolini.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gecod.bartolini.activity.R;

import app.net.ViewClickListener;

/**
 * Shown instead of the app when its version is retired: its button opens the store address.
 */
public class BRT_Activity_CambioApp extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cambio_app);
        // This download button is the only action wired on this screen.
        findViewById(R.id.btn_scarica).setOnClickListener(new ViewClickListener(0, this));
    }
}
