/*
 * Lets the user edit delivery notification settings: a push toggle, an email toggle and the
 * address that email goes to. initView fills the switches, the isPush and isEmail flags and the
 * address field from the stored user message. The switch listeners keep the flags in step, and
 * Save posts them to the update-user endpoint. Turning push on needs notification permission.
 * Without it the switch stays off, the settings prompt is shown, and isReLoadPush makes onResume
 * turn push on if permission was granted meanwhile. On a successful reply the same values are
 * written back to the stored user and the screen closes.
 */
package com.quavetec.faxappgp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import ch.ielse.view.SwitchView;

import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.bean.BaseRspBean;
import com.quavetec.faxappgp.bean.UserMsgBean;
import com.quavetec.faxappgp.http.HttpUrl;
import com.quavetec.faxappgp.http.OkHttpBase;
import com.quavetec.faxappgp.http.OkHttpCallback;
import com.quavetec.faxappgp.util.CommonUtil;
import com.quavetec.faxappgp.util.PermissionUtils;
import com.quavetec.faxappgp.util.SPUserUtils;
import com.quavetec.faxappgp.util.ValueUtils;

import java.util.HashMap;

import okhttp3.Call;

public class DeliveryNotificationsActivity extends BaseActivity implements View.OnClickListener {


    private EditText et_email ;
    private SwitchView button_SwitchView1;
    private SwitchView button_SwitchView2;
    private LinearLayout ll_editext;
    /**
     * Each flag is 1 or 0 and is sent as a string. They mirror the switch states and are not read
     * back from the switches on save.
     */
    private int isPush ;
    private int isEmail ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_delivery_notifications);
    }

    @Override
    public void initTitle() {
        tv_right_title.setVisibility(View.VISIBLE);
        tv_right_title.setText(R.string.save);
        tv_left_title.setText(R.string.deliveryNotifications1);
    }

    @Override
    public void initView() {
        et_email = findViewById(R.id.et_email);
        button_SwitchView1 = findViewById(R.id.button_SwitchView1);
        button_SwitchView2 = findViewById(R.id.button_SwitchView2);
        ll_editext = findViewById(R.id.ll_editext);
        // With no stored user, the switches and flags keep their defaults, and both flags are 0.
        UserMsgBean userMsgBean = SPUserUtils.getUserMsg(mContext);
        if(null!=userMsgBean){
            et_email.setText(userMsgBean.getPushEmail());
            // Only the exact string "1" counts as on; null or any other value turns the switch
            // off.
            if("1".equals(userMsgBean.getIsPush())){
                isPush = 1;
                button_SwitchView1.toggleSwitch(true);
            }else {
                isPush = 0;
                button_SwitchView1.toggleSwitch(false);
            }
            if("1".equals(userMsgBean.getIsEmail())){
                button_SwitchView2.toggleSwitch(true);
                isEmail = 1;
                ll_editext.setVisibility(View.VISIBLE);
            }else {
                button_SwitchView2.toggleSwitch(false);
                isEmail = 0;
                ll_editext.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Set when push was requested without notification permission, so the return from the settings
     * screen can complete that request.
     */
    boolean isReLoadPush = false;
    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume but acts only after a denied request; if permission is still
        // missing, the flag stays set for the next resume.
        if(isReLoadPush && PermissionUtils.checkNotifySetting(mContext)){
            button_SwitchView1.toggleSwitch(true);
            isPush = 1;
            isReLoadPush = false;
        }
    }

    @Override
    public void setView() {
        //设置状态事件
        button_SwitchView1.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                if (PermissionUtils.checkNotifySetting(mContext)) {
                    view.toggleSwitch(true);
                    isPush = 1;
                } else {
                    isReLoadPush = true;
                    PermissionUtils.showSetupPermission(mContext,mContext.getResources().getString(R.string.permission1),mContext.getResources().getString(R.string.permission2));
                    // The switch is forced back off because the permission is missing at this
                    // moment.
                    view.toggleSwitch(false);
                    isPush = 0;
                }
            }

            @Override
            public void toggleToOff(SwitchView view) {
                view.toggleSwitch(false);
                isPush = 0;
            }
        });

        button_SwitchView2.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn(SwitchView view) {
                view.toggleSwitch(true);
                // The address field is visible only while email delivery is on, but its text is
                // still sent on save when hidden.
                ll_editext.setVisibility(View.VISIBLE);
                isEmail = 1;

            }

            @Override
            public void toggleToOff(SwitchView view) {
                view.toggleSwitch(false);
                ll_editext.setVisibility(View.GONE);
                isEmail = 0;


            }
        });
        tv_right_title.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_right_title:
                // The request is built from the current field text and flags, not from the stored
                // user.
                String pushEmail = et_email.getText().toString();
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("pushEmail", pushEmail);
                hashMap.put("isPush", ""+isPush);
                hashMap.put("isEmail",""+isEmail);
                updateUser(hashMap);
                break;
        }
    }

    private void updateUser(HashMap<String, String> hashMap) {
        CommonUtil.startLoading(mContext);
        // The map is serialized with Gson into the POST body.
        new OkHttpBase(HttpUrl.UPDATE_USER).sendPost(gson.toJson(hashMap), new OkHttpCallback<String>(mContext) {
            @Override
            public void onSuccess(BaseRspBean<String> rspMsg) {
                CommonUtil.endLoading();
                try {
                    // Success needs code "0" and a non-empty data string; anything else shows the
                    // server's message and keeps the screen open.
                    if(ValueUtils.isNotEmpty(rspMsg) && "0".equals(rspMsg.getCode()) && ValueUtils.isStrNotEmpty(rspMsg.getData())){
                        // The stored user is updated from the values that were sent, not from the
                        // response, and then saved so later screens see the new settings.
                        UserMsgBean userMsg = SPUserUtils.getUserMsg(mContext);
                        userMsg.setPushEmail(hashMap.get("pushEmail"));
                        userMsg.setIsEmail(hashMap.get("isEmail"));
                        userMsg.setIsPush(hashMap.get("isPush"));
                        SPUserUtils.saveUserMsg(mContext,userMsg);
                        finish();
                    }else {
                        CommonUtil.showToast(mContext,rspMsg.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Call request, Exception e) {
                // On failure only the loading indicator is dismissed; no message is shown and the
                // screen stays open.
                CommonUtil.endLoading();
            }
        });
    }
}
