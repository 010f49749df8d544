/*
 * Shows the FAQ screen by setting its title and binding the layout's three text views and bottom
 * layout, with no behaviour added in setView.
 */
package com.quavetec.faxappgp.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavetec.faxappgp.R;

public class FAQActivity extends BaseActivity {
    private TextView tv_text3;
    private TextView tv_text1;
    private TextView tv_text2;
    private LinearLayout ll_buttom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_faq);
    }

    @Override
    public void initTitle() {
        tv_left_title.setText(R.string.FAQ1);
    }

    @Override
    public void initView() {
        // These views are only looked up; nothing in this class changes their content.
        tv_text3 = findViewById(R.id.tv_text3);
        tv_text2 = findViewById(R.id.tv_text2);
        tv_text1 = findViewById(R.id.tv_text1);
        ll_buttom = findViewById(R.id.ll_buttom);
    }

    @Override
    public void setView() {

    }
}
