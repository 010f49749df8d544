/*
 * Shows the fax number passed in the "sendCodeStr" extra. tv_bottom copies it to the clipboard and
 * then closes the screen; tv_bottom1 closes it without copying.
 */
package com.quavetec.faxappgp.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavetec.faxappgp.R;

public class GetFaxNumberSuccessActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_content1,tv_content,tv_bottom,tv_bottom1;
    String faxNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_fax_number_success);
    }


    @Override
    public void initTitle() {

    }

    @Override
    public void initView() {
        tv_content1=(TextView)findViewById(R.id.tv_content1);
        tv_content=(TextView)findViewById(R.id.tv_content);
        tv_bottom=(TextView)findViewById(R.id.tv_bottom);
        tv_bottom1=(TextView)findViewById(R.id.tv_bottom1);
    }

    @Override
    public void setView() {
        tv_bottom.setOnClickListener(this);
        tv_bottom1.setOnClickListener(this);
        faxNumber=getIntent().getStringExtra("sendCodeStr");
        tv_content1.setText(faxNumber);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_bottom:
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                //将获取的内容放入剪切板
                cm.setPrimaryClip(ClipData.newPlainText(null, faxNumber));
                finish();
                break;
            case R.id.tv_bottom1:
                finish();
                break;
            default:
                break;
        }
    }
}
