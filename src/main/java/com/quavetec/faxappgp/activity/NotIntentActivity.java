package com.quavetec.faxappgp.activity;

import android.os.Bundle;

import com.quavetec.faxappgp.R;

/**
 * Shown while there is no network; BaseActivity's receiver opens it and closes it again.
 */
public class NotIntentActivity extends BaseActivity {
    /**
     * The open offline screen, or null. Each live screen's receiver may open one; a newer one
     * takes the place of the older, so one stays open and the network's return closes it.
     */
    public static NotIntentActivity NotIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (NotIntent != null) {
            NotIntent.finish();
        }
        NotIntent = this;
        setLayoutView(R.layout.activity_not_intent);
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (NotIntent == this) {
            NotIntent = null;
        }
    }
}
