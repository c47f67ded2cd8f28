package com.ixmetec.dvpn.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixmetec.dvpn.R;

/**
 * About screen opened from the drawer; the back arrow closes it.
 */
public class AboutusActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        // finish returns to the screen that opened this one, and no result is set.
        findViewById(R.id.arrow_back).setOnClickListener(view -> finish());
    }
}
