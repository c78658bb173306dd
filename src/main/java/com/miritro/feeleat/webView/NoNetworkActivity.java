package com.miritro.feeleat.webView;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.miritro.feeleat.R;

/**
 * Shown in place of the portal when no network is active.
 */
public class NoNetworkActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_network);
        getSupportActionBar().hide();
    }
}
