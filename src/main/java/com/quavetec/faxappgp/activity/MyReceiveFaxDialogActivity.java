/*
 * Presents the same three-button dialog layout for a received fax, decoded from the JSON string
 * under the "json" extra. The message is ReceivedFax13 filled with the fax code as formatted by
 * CommonUtil.fromFaxCode. The third button opens ReceivedFaxActivity only for faxes of type "2"
 * and then closes in every case; the second closes; the first only notifies the listener.
 */
package com.quavetec.faxappgp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavetec.faxappgp.DB.Fax;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.util.CommonUtil;
import com.quavetec.faxappgp.util.ValueUtils;

public class MyReceiveFaxDialogActivity extends Activity implements View.OnClickListener {
    OnChoosedListener listener;
    private TextView tv_1, tv_2, tv_3;
    public Fax mFax;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_content1);
        // A missing "json" extra leaves mFax null, and setView then attaches no listeners.
        String json = getBundleJson(getIntent());
        if (ValueUtils.isStrNotEmpty(json)) {
            mFax = new Gson().fromJson(json, Fax.class);
        }
        initTitle();
        initView();
        setView();
    }

    public String getBundleJson(Intent intent) {
        if (intent != null) {
            if (intent.getExtras() != null) {
                String json = (String) intent.getExtras().get("json");
                return json;
            }
        }
        return "";
    }
    public void initTitle() {

    }
    public void initView() {
        tv_1 = (TextView) findViewById(R.id.tv_bu1);
        tv_2 = (TextView) findViewById(R.id.tv_bu2);
        tv_3 = (TextView) findViewById(R.id.tv_bu3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Notifies only; the screen stays open.
            case R.id.tv_bu1:
                if (null != listener) {
                    listener.Choosed(1);
                }
                break;
            case R.id.tv_bu2:
                if (null != listener) {
                    listener.Choosed(2);
                }
                finish();
                break;
            case R.id.tv_bu3:
                if (null != listener) {
                    listener.Choosed(3);
                }
                if (null != mFax) {
                    // Only type "2" opens the received-fax screen, passing the fax JSON with
                    // "formPush" and "isFormHome" set to "1"; other types just close.
                    if ("2".equals(mFax.getType())) {
                        Intent intent = new Intent(MyReceiveFaxDialogActivity.this, ReceivedFaxActivity.class);
                        intent.putExtra("formPush", "1");
                        Bundle bundle = new Bundle();
                        bundle.putString("json", new Gson().toJson(mFax));
                        bundle.putString("isFormHome", "1");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
                // Runs even when mFax is null or the type is not "2", so the third button always
                // closes this screen.
                finish();
                break;
            default:
                break;
        }
    }
    public void setView() {
        if (null != mFax) {
            // The fax code goes through CommonUtil.fromFaxCode before being inserted into the
            // ReceivedFax13 format string.
            String str_1 = String.format(getString(R.string.ReceivedFax13), CommonUtil.fromFaxCode(mFax.getFaxCode()));
            tv_1.setText(str_1);
            tv_1.setOnClickListener(this);
            tv_2.setOnClickListener(this);
            tv_3.setOnClickListener(this);
            tv_3.setText(R.string.ReceivedFax15);
            tv_2.setText(R.string.ReceivedFax14);
            tv_3.setTextColor(getResources().getColor(R.color.tongzhi_bac));
        }
    }
    public void setOnChoosedListener(OnChoosedListener listener) {
        this.listener = listener;
    }

    //定义一个回调接口
    public interface OnChoosedListener {
        /**
         * type is 1, 2 or 3 for the first, second or third button.
         */
        public void Choosed(int type);
    }

}
