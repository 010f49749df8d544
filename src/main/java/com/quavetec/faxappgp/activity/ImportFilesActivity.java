/*
 * Shows an import-files screen with a title taken from resources; its bottom button only closes
 * the screen.
 */
package com.quavetec.faxappgp.activity;

import android.os.Bundle;
import android.view.View;

import com.quavetec.faxappgp.R;

public class ImportFilesActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_import_files);
    }

    /**
     * 初始化title
     */
    @Override
    public void initTitle() {
        // tv_left_title is not declared in this class, so it is inherited from BaseActivity.
        tv_left_title.setText(R.string.ImportFiles1);
    }

    /**
     * 初始化view
     */
    @Override
    public void initView() {

    }

    /**
     * 初始化view事件
     */
    @Override
    public void setView() {
        findViewById(R.id.tv_bottom).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_bottom:

                // Finishing is the bottom button's only effect; nothing is read or stored first.
                finish();
                break;
        }
    }
}
