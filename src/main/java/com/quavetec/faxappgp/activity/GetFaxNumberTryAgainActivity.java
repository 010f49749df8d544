/*
 * Lets the user retry confirming a purchase whose details arrive as intent extras, then sends them
 * on to a success or subscription screen. The retry button posts those extras and the stored user
 * id to a payment-check endpoint. A confirmed result triggers a user-info fetch, which is saved
 * locally and decides between opening GetFaxNumberSuccessActivity with the receive fax number,
 * showing a mismatch dialog, or counting a miss. Misses are counted by goToMySub, which leaves the
 * screen only on the second one, so after a first miss the user can tap again. The other button
 * just closes the screen.
 */
package com.quavetec.faxappgp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.bean.BaseRspBean;
import com.quavetec.faxappgp.bean.UserMsgBean;
import com.quavetec.faxappgp.http.HttpUrl;
import com.quavetec.faxappgp.http.OkHttpBase;
import com.quavetec.faxappgp.http.OkHttpCallback;
import com.quavetec.faxappgp.util.CommonUtil;
import com.quavetec.faxappgp.util.SPUserUtils;
import com.quavetec.faxappgp.util.ValueUtils;
import com.quavetec.faxappgp.view.MyFaxDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class GetFaxNumberTryAgainActivity extends BaseActivity implements View.OnClickListener{

    public static String itemId1 = "fa_sub_monthly_b1";
    public static String itemId2 = "fa_sub_yearly_b1";

    private TextView tv_content;
    private TextView tv_bottom1;
    private TextView tv_bottom;

    /**
     * Counts misses reported through goToMySub across retries. It is an instance field, so a new
     * instance of this screen starts again at zero.
     */
    int isGotoMySub = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_fax_number_try_again);

    }

    /**
     * 初始化title
     */
    @Override
    public void initTitle() {
    }

    /**
     * 初始化view
     */
    @Override
    public void initView() {
        tv_bottom1 = findViewById(R.id.tv_bottom1);
        tv_bottom = findViewById(R.id.tv_bottom);
    }

    /**
     * 初始化view事件
     */
    @Override
    public void setView() {
        tv_bottom1.setOnClickListener(this);
        tv_bottom.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_bottom1:
                finish();
                break;
            case R.id.tv_bottom:
                // Purchase details are read from the intent that launched this screen on every
                // tap. Any absent extra comes back as null.
                Intent intent = getIntent();
                String skus = intent.getStringExtra("skus");
                String purchaseToken = intent.getStringExtra("purchaseToken");
                String price = intent.getStringExtra("price");
                String priceCurrencyCode = intent.getStringExtra("priceCurrencyCode");
                String areaCode = intent.getStringExtra("areaCode");
                String countryCode = intent.getStringExtra("countryCode");

                checkPaymentResult(skus, purchaseToken, price, priceCurrencyCode, areaCode, countryCode);
                break;
        }
    }





    private void checkPaymentResult(String skus, String purchaseToken, String price, String priceCurrencyCode,
                                    String areaCode, String countryCode) {

        // Each callback below ends the loading indicator before it branches.
        CommonUtil.startLoading(mContext);

        Map<String, Object> map = new HashMap<>();
        map.put("areaCode", areaCode);
        map.put("countryCode", countryCode);
        map.put("productId", skus);
        map.put("payType", "2");
        map.put("payWay", "1");
        map.put("token", purchaseToken);
        // Concatenating with an empty string turns the price into text, so a null price becomes
        // the four-character string "null".
        map.put("amount", price+"");
        map.put("currencyUnit", priceCurrencyCode);
        // SPUserUtils.userMsgBean must be set before this runs, because getId is called on it
        // directly. The same id is sent as both userId and developerPayload.
        map.put("userId", SPUserUtils.userMsgBean.getId());
        map.put("developerPayload", SPUserUtils.userMsgBean.getId());

        OkHttpBase okHttpBase = new OkHttpBase(HttpUrl.CHECK_PAYMENT_RESULT);
        okHttpBase.sendPost(new Gson().toJson(map), new OkHttpCallback<String>(mContext) {
            @Override
            public void onSuccess(BaseRspBean<String> data) {
                CommonUtil.endLoading();
                try {
                    if (ValueUtils.isNotEmpty(data)) {
                        // Only code "0" with data exactly "true" counts as a confirmed payment and
                        // moves on to fetching the user. Any other reply, an exception while
                        // reading it, or a failed request counts as one miss.
                        if ("0".equals(data.getCode()) ){
                            if (ValueUtils.isNotEmpty(data.getData()) && "true".equals(data.getData())) {
                                getUserMsg();
                            } else {
                                goToMySub();
                            }
                        }else {
                            goToMySub();
                        }
                    } else {
                        goToMySub();
                    }
                }catch (Exception e){
                    e.printStackTrace();

                    goToMySub();
                }
            }
            @Override
            public void onFailed(Call call, Exception e) {
                CommonUtil.endLoading();
                goToMySub();
            }
        });
    }

    /**
     * Each call records one miss. Only the call that brings the count to exactly 2 opens
     * MySubscriptionActivity with formGetNumber set to 1 and closes this screen. Example: a first
     * failed retry leaves the count at 1 and the user here, and a second failed retry makes it 2
     * and navigates.
     */
    private void goToMySub(){
        isGotoMySub++;
        if (isGotoMySub==2) {
            Intent receiveFaxNumber = new Intent(mContext, MySubscriptionActivity.class);
            receiveFaxNumber.putExtra("formGetNumber", 1);
            startActivity(receiveFaxNumber);
            finish();
        }
    }


    /**
     * Types 0, 2 and 1 map to three different message strings, and any other type leaves the
     * message empty. Choice 2 or 3 in the dialog dismisses it and finishes the activity, while any
     * other choice only dismisses it. Errors while building or showing the dialog are printed and
     * swallowed.
     */
    private void showDialogAll(int type) {
        try {
            String content = "";
            if (type==0) {
                content = mContext.getString(R.string.commonStr39);
            }else if (type==2){
                content = mContext.getString(R.string.commonStr40);
            }else if (type==1){
                content = mContext.getString(R.string.commonStr41);
            }
            MyFaxDialog dialog = new MyFaxDialog(mContext, content, "", mContext.getString(R.string.home12));
            dialog.setOnChoosedListener(new MyFaxDialog.OnChoosedListener() {
                @Override
                public void Choosed(MyFaxDialog myDialog, int which) {

                    if (which==2) {
                        dialog.dismiss();
                        finish();
                    }else if (which==3){
                        dialog.dismiss();
                        finish();
                    }else {
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after a confirmed payment. It fetches the current user, saves the reply locally, then
     * reads the stored copy back for the comparison below.
     */
    private void getUserMsg() {
        CommonUtil.startLoading(mContext);

        OkHttpBase okHttpBase = new OkHttpBase(HttpUrl.GET_USER_INFO);
        okHttpBase.sendGet(new OkHttpCallback<String>(mContext) {
            @Override
            public void onSuccess(BaseRspBean<String> data) {
                CommonUtil.endLoading();

                try {
                    // If the reply is empty, has a code other than "0", or carries no data, only
                    // the loading indicator is hidden: no miss is counted and the screen stays
                    // open.
                    if (ValueUtils.isNotEmpty(data)) {
                        if ("0".equals(data.getCode())){
                            if (ValueUtils.isNotEmpty(data.getData())) {

                                UserMsgBean userMsgBean = gson.fromJson(data.getData(), UserMsgBean.class);
                                SPUserUtils.saveUserMsg(mContext, userMsgBean);

                                UserMsgBean userMsg = SPUserUtils.getUserMsg(mContext);
                                // A receive subscription type counts as active only when it is non-empty
                                // and neither "NO" nor "Award". If the stored and fetched types
                                // are both active but differ, dialog type 1 is shown and the flow
                                // stops.
                                if (userMsg!=null && ValueUtils.isStrNotEmpty(userMsg.getReceiveSubType()) &&
                                        !"NO".equals(userMsg.getReceiveSubType()) && !"Award".equals(userMsg.getReceiveSubType())) {
                                    if (userMsgBean!=null && ValueUtils.isStrNotEmpty(userMsgBean.getReceiveSubType()) &&!"NO".equals(userMsgBean.getReceiveSubType()) && !"Award".equals(userMsgBean.getReceiveSubType())) {
                                        if (!userMsgBean.getReceiveSubType().equals(userMsg.getReceiveSubType())) {
                                            showDialogAll(1);
                                            return;
                                        }
                                    }

                                }

                                // The success screen needs an active fetched receive subscription and a
                                // receive fax number for which judgeContainsStr is false. The
                                // number is passed on as "sendCodeStr".
                                if (ValueUtils.isStrNotEmpty(userMsgBean.getReceiveSubType()) &&!"NO".equals(userMsgBean.getReceiveSubType()) && !"Award".equals(userMsgBean.getReceiveSubType())
                                        && ValueUtils.isStrNotEmpty(userMsgBean.getReceiveFaxNumber()) && !CommonUtil.judgeContainsStr(userMsgBean.getReceiveFaxNumber())){
                                    Intent intent = new Intent(mContext, GetFaxNumberSuccessActivity.class);
                                    intent.putExtra("sendCodeStr", userMsgBean.getReceiveFaxNumber());
                                    startActivity(intent);
                                    finish();
                                }else {
                                    goToMySub();

                                }

                            }
                        }
                    }
                }catch (Exception e){
                    // A parse or save error counts as a miss, the same as a failed request.
                    e.printStackTrace();
                    goToMySub();

                }
            }
            @Override
            public void onFailed(Call call, Exception e) {
                CommonUtil.endLoading();
                goToMySub();
            }
        });

    }
}
