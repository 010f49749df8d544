/*
 * Lets the user edit a name, phone number and email, prefilled from the locally stored user
 * record, and saves them through the update-user endpoint. Pressing the right-hand title button
 * sends the three field values as a JSON body. A reply with code "0" and non-empty data copies the
 * same values into the stored record and closes the screen, while any other reply shows the
 * server's message. A loading indicator is shown for the whole request and cleared on both success
 * and failure.
 */
package com.quavetec.faxappgp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.bean.BaseRspBean;
import com.quavetec.faxappgp.bean.UserMsgBean;
import com.quavetec.faxappgp.http.HttpUrl;
import com.quavetec.faxappgp.http.OkHttpBase;
import com.quavetec.faxappgp.http.OkHttpCallback;
import com.quavetec.faxappgp.util.CommonUtil;
import com.quavetec.faxappgp.util.SPUserUtils;
import com.quavetec.faxappgp.util.ValueUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 编辑信息 activity
 */
public class SenderInformationActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_text1;
    private EditText et_text2;
    private EditText et_text3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_sender_information);
    }

    @Override
    public void initTitle() {
        tv_right_title.setVisibility(View.VISIBLE);
        tv_right_title.setText(R.string.save);
        tv_left_title.setText(R.string.senderInformation1);
    }

    @Override
    public void initView() {
        et_text1 = findViewById(R.id.et_text1);
        et_text2 = findViewById(R.id.et_text2);
        et_text3 = findViewById(R.id.et_text3);
    }

    @Override
    public void setView() {
        // The title button is the only view given this listener, so onClick needs no id check.
        tv_right_title.setOnClickListener(this);
        UserMsgBean userMsg = SPUserUtils.getUserMsg(mContext);
        // With no stored user the fields stay empty; saving still sends whatever is typed.
        if (userMsg != null) {
            et_text1.setText(userMsg.getUserName());
            et_text2.setText(userMsg.getTelPhone());
            et_text3.setText(userMsg.getEmail());
        }
    }

    @Override
    public void onClick(View v) {
        // Field text is sent as typed, with no trimming or empty check, so blank fields are posted
        // as empty strings.
        updateUser(et_text1.getText().toString(), et_text2.getText().toString(), et_text3.getText().toString());
    }

    /**
     * 修改用户信息
     */
    private void updateUser(String userName, String phone, String email) {

        CommonUtil.startLoading(mContext);
        Map<String, Object> map = new HashMap<>();
        map.put("userName", userName);
        map.put("telPhone", phone);
        map.put("email", email);
        OkHttpBase okHttpBase = new OkHttpBase(HttpUrl.UPDATE_USER);
        okHttpBase.sendPost(gson.toJson(map), new OkHttpCallback<String>(mContext) {
            @Override
            public void onSuccess(BaseRspBean<String> response) {
                CommonUtil.endLoading();
                try {
                    if (ValueUtils.isNotEmpty(response) && "0".equals(response.getCode()) && ValueUtils.isStrNotEmpty(response.getData())) {
                        // The stored record is reloaded and only these three fields are changed,
                        // so its other fields keep their values; the values written are the ones
                        // sent, not any returned by the server.
                        UserMsgBean userMsgBean = SPUserUtils.getUserMsg(SenderInformationActivity.this.mContext);
                        userMsgBean.setUserName(userName);
                        userMsgBean.setTelPhone(phone);
                        userMsgBean.setEmail(email);
                        SPUserUtils.saveUserMsg(SenderInformationActivity.this.mContext, userMsgBean);
                        SenderInformationActivity.this.finish();
                    } else {
                        CommonUtil.showToast(SenderInformationActivity.this.mContext, response.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Call call, Exception e) {
                CommonUtil.endLoading();
            }
        });

    }


}
