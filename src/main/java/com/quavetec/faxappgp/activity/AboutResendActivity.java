/*
 * Shows a fixed layout under a title. Its only action is the bottom button, which closes the
 * screen and returns to the one that opened it.
 */
package com.quavetec.faxappgp.activity;

import android.os.Bundle;

import com.quavetec.faxappgp.R;

/**
 * Explains how a failed fax is sent again.
 */
public class AboutResendActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_about_resend);
    }

    @Override
    public void initTitle() {
        tv_left_title.setText(R.string.commonStr51);
    }

    @Override
    public void initView() {
    }

    @Override
    public void setView() {
        findViewById(R.id.tv_bottom).setOnClickListener(v -> finish());
    }
}
