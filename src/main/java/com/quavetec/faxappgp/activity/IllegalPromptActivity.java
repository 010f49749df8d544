/*
 * Shows a fixed notice under the app name, and its bottom button only closes the screen.
 */
package com.quavetec.faxappgp.activity;

import android.os.Bundle;

import com.quavetec.faxappgp.R;

/**
 * Tells a blocked user that the account cannot send faxes.
 */
public class IllegalPromptActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_illegal_prompt);
    }

    @Override
    public void initTitle() {
        tv_left_title.setText(R.string.app_name);
    }

    @Override
    public void initView() {
    }

    @Override
    public void setView() {
        // finish() returns to the screen underneath; nothing is saved or sent here.
        findViewById(R.id.tv_bottom).setOnClickListener(v -> finish());
    }
}
