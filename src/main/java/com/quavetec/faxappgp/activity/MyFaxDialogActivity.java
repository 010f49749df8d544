/*
 * Presents a three-button dialog-styled screen for one fax, decoded from the JSON string under the
 * "json" extra. onCreate decodes the fax and then runs initTitle, initView and setView in that
 * order; setView needs the views found by initView. Faxes with id -200 or -100 get a free-days
 * message whose day count getAtt fetches from the server, other faxes show their data10 text. The
 * third button opens MyBonusActivity for those two ids and NewFaxShareActivity for the rest; the
 * second button closes; the first only notifies the listener.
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
import com.quavetec.faxappgp.bean.BaseRspBean;
import com.quavetec.faxappgp.bean.OpenAttsBean;
import com.quavetec.faxappgp.http.HttpUrl;
import com.quavetec.faxappgp.http.OkHttpBase;
import com.quavetec.faxappgp.http.OkHttpCallback;
import com.quavetec.faxappgp.util.CommonUtil;
import com.quavetec.faxappgp.util.JumpUtil;
import com.quavetec.faxappgp.util.ValueUtils;

import okhttp3.Call;

public class MyFaxDialogActivity extends Activity implements View.OnClickListener {
    /**
     * Stays null unless setOnChoosedListener is called; every notification checks it first.
     */
    OnChoosedListener listener;
    private TextView tv_1, tv_2, tv_3;
    public Fax mFax;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_content1);
        // With no intent or no extras the JSON is "", so mFax stays null and setView leaves the
        // buttons without text changes or click listeners.
        String json = getBundleJson(getIntent());
        if (ValueUtils.isStrNotEmpty(json)) {
            mFax = new Gson().fromJson(json, Fax.class);
        }
        initTitle();
        initView();
        setView();
    }

    /**
     * Returns "" when there are no extras, and null when extras exist but have no "json" key.
     */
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

            // The first button only notifies; it neither navigates nor closes the screen.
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
                // When mFax is null nothing is opened and finish is skipped, so the screen stays
                // open.
                if (null != mFax) {
                    if (mFax.getId() == -200 || mFax.getId() == -100) {
                        JumpUtil.jump(this, MyBonusActivity.class);
                    } else {
                        // The share screen receives the fax as JSON plus "formPush" and
                        // "isFormHome" both set to "1", and is started with request code 8.
                        Intent sw = new Intent(MyFaxDialogActivity.this, NewFaxShareActivity.class); //分享
                        sw.putExtra("formPush", "1");
                        Bundle bundle = new Bundle();
                        bundle.putString("json", new Gson().toJson(mFax));
                        bundle.putString("isFormHome", "1");
                        sw.putExtras(bundle);
                        startActivityForResult(sw, 8);
                    }
                    finish();
                }
                break;
            default:
                break;
        }
    }

    public void setView() {
        if (null != mFax) {
            if (mFax.getId() == -200 || mFax.getId() == -100) {
                // "3" is shown until getAtt returns; if the request fails, the text keeps this
                // number.
                String str_1 = String.format(getString(R.string.sendFree1), "3");
                tv_1.setText(str_1);
                getAtt(); //获取免费传真天数
            } else {
                String data10 = mFax.getData10();
                tv_1.setText(data10);
            }
            // Listeners are attached only inside this branch, so a screen with no fax has inert
            // buttons.
            tv_1.setOnClickListener(this);
            tv_2.setOnClickListener(this);
            tv_3.setOnClickListener(this);
            tv_3.setText(R.string.addDocuments7);
            tv_2.setText(R.string.home11);
            tv_3.setTextColor(getResources().getColor(R.color.fax_status3));
        }
    }

    public void setOnChoosedListener(OnChoosedListener listener) {
        this.listener = listener;
    }

    /**
     * 获取免费传真天数
     */
    public void getAtt() {
        // On code "0" with non-empty data, the day count is taken from the parsed settings and
        // rewritten into the first button. Example: fax id -200 and faxFreeDays "7" give sendFree1
        // formatted with "7"; id -100 uses faxShareAwardDays instead.
        String url = HttpUrl.getOpenSysParam;
        OkHttpBase okHttpBase = new OkHttpBase(url);
        okHttpBase.sendGet(new OkHttpCallback<String>(this) {

            @Override
            public void onSuccess(BaseRspBean<String> baseRspBean) {
                try {
                    CommonUtil.endLoading();
                    if (ValueUtils.isNotEmpty(baseRspBean) && "0".equals(baseRspBean.getCode())) {
                        if (ValueUtils.isStrNotEmpty(baseRspBean.getData())) {
                            OpenAttsBean openAttsBean = new Gson().fromJson(baseRspBean.getData(), OpenAttsBean.class);
                            if (null != openAttsBean) {
                                // Default used when mFax is null; otherwise the id check below
                                // picks the field.
                                String day = openAttsBean.getFaxShareAwardDays();
                                if (null != mFax) {
                                    if (mFax.getId() == -200) {
                                        day = openAttsBean.getFaxFreeDays();
                                    } else {
                                        day = openAttsBean.getFaxShareAwardDays();
                                    }
                                }
                                String str_1 = String.format(getString(R.string.sendFree1), day);
                                tv_1.setText(str_1);
                            }
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onFailed(Call call, Exception e) {
                CommonUtil.endLoading();
            }
        });
    }

    //定义一个回调接口
    public interface OnChoosedListener {
        /**
         * type is 1, 2 or 3 for the first, second or third button.
         */
        public void Choosed(int type);
    }

}
