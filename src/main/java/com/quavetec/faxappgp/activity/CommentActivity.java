/*
 * Three buttons decide the outcome in onClick, and each of them closes the screen.
 */
package com.quavetec.faxappgp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.util.SPUserUtils;

/**
 * Asks for a review in the app store. Rating or "never" stops the asking (-1); "later" keeps it.
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_comment);
    }

    @Override
    public void initTitle() {
        tv_left_title.setText(R.string.comment_title);
    }

    @Override
    public void initView() {
    }

    @Override
    public void setView() {
        findViewById(R.id.tv_bottom).setOnClickListener(this);
        findViewById(R.id.tv_bottom1).setOnClickListener(this);
        findViewById(R.id.tv_bottom2).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every button except tv_bottom1 saves -1, so tv_bottom and tv_bottom2 stop the asking,
        // while tv_bottom1 leaves the stored value as it was.
        if (v.getId() != R.id.tv_bottom1) {
            SPUserUtils.saveDoneMsg(mContext, -1);
        }
        if (v.getId() == R.id.tv_bottom) {
            // Opens the store page by package name, so the link follows whatever id the app is
            // installed under.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        }
        finish();
    }
}
