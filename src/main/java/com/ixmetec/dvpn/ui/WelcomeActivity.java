/*
 * Welcome screen that SplashScreenActivity opens on first launch. setActivityWelcome exposes this
 * activity to the layout's binding expressions. inOnClick opens LoginActivity and finishes this
 * screen so Back does not return here.
 */
package com.ixmetec.dvpn.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.ixmetec.dvpn.R;
import com.ixmetec.dvpn.databinding.ActivityWelcomeBinding;

public class WelcomeActivity extends AppCompatActivity {

    private ActivityWelcomeBinding welcomeBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        welcomeBinding = DataBindingUtil.setContentView(this, R.layout.activity_welcome);
        welcomeBinding.setActivityWelcome(this);
    }

    public void inOnClick() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
