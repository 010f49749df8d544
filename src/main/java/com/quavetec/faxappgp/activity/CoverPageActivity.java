/*
 * Edits the five cover-page fields (name, phone, email, subject, message) and returns them to the
 * caller as a Fax in JSON. The fields are prefilled from the "json" extra of the starting intent
 * when one is present. The result, with code 2, is set both by the title back icon and by the
 * hardware back key, so leaving by either path delivers the current text.
 */
package com.quavetec.faxappgp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.quavetec.faxappgp.DB.Fax;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.util.ValueUtils;

public class CoverPageActivity extends BaseActivity {

    private EditText et_text1;
    private EditText et_text2;
    private EditText et_text3;
    private EditText et_text4;
    private EditText et_text5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_cover_page);
    }

    @Override
    public void initTitle() {
        tv_left_title.setText(R.string.cverPage1);
    }

    @Override
    public void initView() {
        et_text1 = (EditText) findViewById(R.id.et_text1);
        et_text2 = (EditText) findViewById(R.id.et_text2);
        et_text3 = (EditText) findViewById(R.id.et_text3);
        et_text4 = (EditText) findViewById(R.id.et_text4);
        et_text5 = (EditText) findViewById(R.id.et_text5);
    }

    @Override
    public void setView() {
        Intent intent = getIntent();
        String json = getBundleJson(intent);
        if(ValueUtils.isStrNotEmpty(json)){
            Fax fax = gson.fromJson(json, Fax.class);
            if(fax!=null){
                et_text1.setText(fax.getName());
                et_text2.setText(fax.getPhone());
                et_text3.setText(fax.getEmail());
                et_text4.setText(fax.getSubject());
                et_text5.setText(fax.getMessage());
            }
        }
        iv_left_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result must be set before finish, or the caller receives none.
                setResult();
               finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Builds a new Fax holding only the five text fields; empty fields become empty strings, not
     * null. This no-argument overload calls the framework's setResult(int, Intent).
     */
    private void setResult(){
        Fax fax = new Fax();
        fax.setName(et_text1.getText().toString());
        fax.setPhone(et_text2.getText().toString());
        fax.setEmail(et_text3.getText().toString());
        fax.setSubject(et_text4.getText().toString());
        fax.setMessage(et_text5.getText().toString());
        Intent intent = new Intent();
        intent.putExtra("json", new Gson().toJson(fax));
        setResult(2, intent);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of back sets the result. Returning super's value lets the default back
        // handling then close the screen with that result.
        if(KeyEvent.KEYCODE_BACK==keyCode && event.getAction() == KeyEvent.ACTION_DOWN){
            setResult();
        }
        return super.onKeyDown(keyCode, event);
    }
}
