/*
 * Lets the user buy a subscription for a receiving fax number through Google Play Billing, then
 * has the backend confirm it. setView connects the billing client, loads the two subscription
 * products and either shows the stored fax number or lets the user pick a country and area. When
 * the user taps continue, the billing flow launches; a purchased, matching subscription is
 * acknowledged, sent to the payment-check endpoint, and the user profile is reloaded. Depending on
 * the backend replies, the screen opens the success screen, the retry screen, or a dialog. The
 * fields skuDetails0, receiveCountryBean and billingClient hold state shared across these
 * asynchronous callbacks.
 */
package com.quavetec.faxappgp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.bean.BaseRspBean;
import com.quavetec.faxappgp.bean.ReceiveCountryBean;
import com.quavetec.faxappgp.bean.UserMsgBean;
import com.quavetec.faxappgp.http.HttpUrl;
import com.quavetec.faxappgp.http.OkHttpBase;
import com.quavetec.faxappgp.http.OkHttpCallback;
import com.quavetec.faxappgp.util.CommonUtil;
import com.quavetec.faxappgp.util.JumpUtil;
import com.quavetec.faxappgp.util.LogUtil;
import com.quavetec.faxappgp.util.SPUserUtils;
import com.quavetec.faxappgp.util.ValueUtils;
import com.quavetec.faxappgp.view.MyFaxDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Click handling for the country rows, the two plan rows, continue and the two footer links all
 * goes through onClick; setup is split into initView and setView.
 */
public class GetFaxNumberActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Built and connected in getGooglePlayClient; toPayAction and googleCanPay require it to be
     * non-null and connected.
     */
    private BillingClient billingClient;
    private TextView tv_fax_number;
    private LinearLayout ll_fax_number_area_con;
    private LinearLayout ll_fax_number_con;
    private RelativeLayout rl_into_country;
    private RelativeLayout ll_country1;
    private RelativeLayout ll_country2;
    private ImageView iv_country_img1,iv_country_img2,iv_dy_w_img1,iv_dy_w_img2;
    private RelativeLayout rl_dy_w,rl_dy_y;
    private RelativeLayout rl_continue;

    private TextView tv_dy_w,tv_dy_y,tv_bottom1,tv_bottom2,tv_area;
    /**
     * Country list index, 0 or 1, set by the two country rows and passed as the "tag" extra to
     * ChooseAreaActivity.
     */
    private int tag=0;

    /**
     * The product the next purchase will use; it always points at skuDetails1 or skuDetails2 (or
     * is null before products load), and toPayAction tells them apart by reference.
     */
    private SkuDetails skuDetails0;
    /**
     * Filled by queryPrice from the product whose ID equals CommonUtil.revicetemId1; toPayAction
     * reports buying it as the monthly event.
     */
    private SkuDetails skuDetails1;
    /**
     * Filled by queryPrice from the product matching CommonUtil.revicetemId2; toPayAction reports
     * buying it as the yearly event.
     */
    private SkuDetails skuDetails2;
    private String TAG="购买信息";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_get_fax_number);
    }

    @Override
    public void initTitle() {
        tv_left_title.setText(R.string.GetFaxNumber1);
    }

    @Override
    public void initView() {
        tv_fax_number=findViewById(R.id.tv_fax_number);
        ll_fax_number_area_con=findViewById(R.id.ll_fax_number_area_con);
        ll_fax_number_con=findViewById(R.id.ll_fax_number_con);
        ll_country1=findViewById(R.id.ll_country1);
        ll_country2=findViewById(R.id.ll_country2);
        iv_country_img1=findViewById(R.id.iv_country_img1);
        iv_country_img2=findViewById(R.id.iv_country_img2);

        rl_into_country=findViewById(R.id.rl_into_country);

        iv_dy_w_img1=findViewById(R.id.iv_dy_w_img1);
        iv_dy_w_img2=findViewById(R.id.iv_dy_w_img2);

        rl_dy_w=findViewById(R.id.rl_dy_w);
        rl_dy_y=findViewById(R.id.rl_dy_y);
        rl_continue=findViewById(R.id.rl_continue);

        tv_bottom1=findViewById(R.id.tv_bottom1);
        tv_bottom2=findViewById(R.id.tv_bottom2);
        tv_dy_w=findViewById(R.id.tv_dy_w);
        tv_dy_y=findViewById(R.id.tv_dy_y);

        tv_area=findViewById(R.id.tv_area);

    }

    /**
     * Starts the billing connection before reading the stored user, so the plan preselection below
     * runs while products are still null; queryPrice later sets skuDetails0 again once products
     * arrive.
     */
    @Override
    public void setView() {
        ll_country1.setOnClickListener(this);
        ll_country2.setOnClickListener(this);
        rl_into_country.setOnClickListener(this);

        rl_dy_w.setOnClickListener(this);
        rl_dy_y.setOnClickListener(this);
        rl_continue.setOnClickListener(this);

        tv_bottom1.setOnClickListener(this);
        tv_bottom2.setOnClickListener(this);

        tv_bottom1.setOnClickListener(this);
        tv_bottom2.setOnClickListener(this);


        getGooglePlayClient();

        getBaseYKLogin();

        // A user counts as already having a number when the receive plan is non-empty, is neither
        // "NO" nor "Award", the fax number is non-empty and CommonUtil.judgeContainsStr rejects
        // it; queryPrice and getUserMsg repeat this test.
        UserMsgBean userMsgBean1=SPUserUtils.getUserMsg(mContext);

        if(userMsgBean1!=null&&ValueUtils.isStrNotEmpty(userMsgBean1.getReceiveSubType())&&!"NO".equals(userMsgBean1.getReceiveSubType())&&!"Award".equals(userMsgBean1.getReceiveSubType())&&ValueUtils.isStrNotEmpty(userMsgBean1.getReceiveFaxNumber())&&!CommonUtil.judgeContainsStr(userMsgBean1
                .getReceiveFaxNumber())){
            //有传真号内容了
            showDialogYY();
            tv_fax_number.setText(CommonUtil.fromFaxCode(userMsgBean1.getReceiveFaxNumber()));
            ll_fax_number_area_con.setVisibility(View.GONE);
            ll_fax_number_con.setVisibility(View.VISIBLE);

            // performClick runs onClick synchronously, so the radio images update right away; for
            // a stored "Monthly" plan the second row is preselected, otherwise the first.
            if("Monthly".equals(userMsgBean1.getReceiveSubType())){
                rl_dy_y.performClick();
            }else{
                rl_dy_w.performClick();
            }

        }else{
            // Defaults to the first entry of country list 0, matching the initial tag of 0, so
            // checkPaymentResult has an area code even if the user never opens the chooser.
            receiveCountryBean=ChooseAreaActivity.getList(0,mContext,"").get(0);
            setArea(receiveCountryBean);
            ll_fax_number_area_con.setVisibility(View.VISIBLE);
            ll_fax_number_con.setVisibility(View.GONE);
        }



    }
    /**
     * Selected country/area; sent to the payment check and the retry screen, and replaced by the
     * two country rows or by onActivityResult.
     */
    ReceiveCountryBean receiveCountryBean;
    private void setArea(ReceiveCountryBean receiveCountryBean){
        // Shown as "areaCode - city - state", for example "212 - New York - NY".
        String s=receiveCountryBean.getAreaCode()+" - "+receiveCountryBean.getCity()+" - "+receiveCountryBean.getState();
        tv_area.setText(s);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_country1:
                iv_country_img1.setVisibility(View.VISIBLE);
                iv_country_img2.setVisibility(View.INVISIBLE);
                // Switching rows resets the area to the first entry of that list, so a previous
                // choice from the other list never stays selected.
                tag=0;
                receiveCountryBean=ChooseAreaActivity.getList(0,mContext,"").get(0);
                setArea(receiveCountryBean);
                break;
            case R.id.ll_country2:
                iv_country_img2.setVisibility(View.VISIBLE);
                iv_country_img1.setVisibility(View.INVISIBLE);
                tag=1;
                receiveCountryBean=ChooseAreaActivity.getList(1,mContext,"").get(0);
                setArea(receiveCountryBean);
                break;
            case R.id.rl_into_country:
                Intent intent=new Intent(mContext,ChooseAreaActivity.class);
                intent.putExtra("tag",tag);
                // Request code 1 is the one onActivityResult listens for.
                mContext.startActivityForResult(intent,1);
                break;

            case R.id.rl_dy_w:
                iv_dy_w_img1.setVisibility(View.VISIBLE);
                iv_dy_w_img2.setVisibility(View.INVISIBLE);
                // Both plan rows only repoint skuDetails0; if products are not loaded yet this
                // stores null and toPayAction shows dialog 0 instead of paying.
                skuDetails0=skuDetails1;
                break;
            case R.id.rl_dy_y:
                iv_dy_w_img2.setVisibility(View.VISIBLE);
                iv_dy_w_img1.setVisibility(View.INVISIBLE);
                skuDetails0=skuDetails2;
                break;
            case R.id.rl_continue:
                toPayAction();
                break;
            case R.id.tv_bottom1:
                Bundle bundle=new Bundle();
                bundle.putString("url","https://www.iubenda.com/privacy-policy/00000000");
                JumpUtil.jump(mContext, WebViewActivity.class,bundle);

                break;
            case R.id.tv_bottom2:
                bundle=new Bundle();
                bundle.putString("url","https://www.iubenda.com/terms-and-conditions/00000000");
                JumpUtil.jump(mContext, WebViewActivity.class,bundle);
                break;
        }

    }

    /**
     * Pays only when the feature check passes, a product is selected and the client exists;
     * otherwise it shows dialog 0.
     */
    private void toPayAction(){
        if (googleCanPay() && skuDetails0 != null&&billingClient!=null) {
            toPay();
            // The event name comes from comparing references: skuDetails1 gives
            // "buy_receivemonthly", skuDetails2 gives "buy_receiveyearly", and anything else sends
            // an empty name.
            String s="";

            if(skuDetails0==skuDetails1){
                s="buy_receivemonthly";
            }else if(skuDetails0==skuDetails2){
                s="buy_receiveyearly";
            }

            CommonUtil.takeEvents(mContext,s);
        } else {
            showDialogAll(0);
        }
    }


    /**
     * 获取BillingClient
     */
    public void getGooglePlayClient() {
        //1.初始化BillingClient必须先设定PurchasesUpdatedListener
        BillingClient.Builder builder = BillingClient.newBuilder(mContext);
        // The builder requires enablePendingPurchases; purchases still in the pending state reach
        // the listener but are not acknowledged, because of the PURCHASED check below.
        billingClient = builder.enablePendingPurchases()//反馈购买结果
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // A null purchase list with OK falls into the final else branch and is
                        // only logged.
                        if  (billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK&&purchases!=null){
                            for (final Purchase purchase : purchases) {
                                LogUtil.d(TAG, "购买成功-" + purchase.getPurchaseState()+"-"+purchase.getSkus());
                                LogUtil.d(TAG, "purchase:$purchase");
                                // Only completed purchases that contain one of the two
                                // subscription IDs are acknowledged; other SKUs are ignored.
                                if(
                                    purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED&&(purchase.getSkus().contains(CommonUtil.revicetemId1) ||
                                                        purchase.getSkus().contains(CommonUtil.revicetemId2))){
                                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                AcknowledgePurchaseParams.newBuilder()
                                                        .setPurchaseToken(purchase.getPurchaseToken())
                                                        .build();
                                        // Acknowledging by token comes before the backend check,
                                        // and checkPaymentResult runs only when the
                                        // acknowledgement returns OK; on any other code the
                                        // purchase is dropped silently here.
                                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                            @Override
                                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                                if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                                                    // The network call and the screen changes that
                                                    // follow are posted to the UI thread.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            checkPaymentResult(purchase);
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }

                            }
                        }else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            // Cancel shows dialog 0; already-owned shows dialog 2, the only type
                            // whose second button keeps the screen open.
                            LogUtil.e(TAG, "用户取消购买");
                            showDialogAll(0);
                        }else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
                            LogUtil.e(TAG, "用户已购买");
                            showDialogAll(2);
                        } else {
                            LogUtil.e(TAG, "onPurchasesUpdated :${billingResult.responseCode}"+gson.toJson(billingResult));
                        }
                    }
                })
                .build();

        // The loading spinner stays up until the setup fails, the service disconnects, or
        // queryPrice receives its response.
        CommonUtil.startLoading(mContext);
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                    LogUtil.d(TAG, "创建连接成功，开始查询商品");
                    queryPrice();
                }else{
                    CommonUtil.endLoading();
                    LogUtil.e(TAG, "创建连接失败:" + gson.toJson(billingResult));
                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect only ends loading and logs; there is no reconnect, so later calls
                // rely on the connection made here.
                CommonUtil.endLoading();
                LogUtil.e(TAG, "创建连接失败");
            }
        });
    }


    /**
     * 查询商品价格
     */
    private void queryPrice(){
        // Both IDs are queried as subscriptions (SkuType.SUBS) in one request; results are matched
        // back by SKU string.
        List<String> skuList = new ArrayList<>();
        skuList.add(CommonUtil.revicetemId1);
        skuList.add(CommonUtil.revicetemId2);

        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        skuDetailsParams.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(skuDetailsParams.build(),new SkuDetailsResponseListener() {

            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                // Loading ends before the result is checked, so a failed query does not leave the
                // spinner showing.
                CommonUtil.endLoading();
                if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK && list != null){
                    LogUtil.e(TAG, "查询商品成功"+gson.toJson(list));
                    // The preselection below is recomputed on every loop pass, so the value after
                    // the last product is the one that stays.
                    for (SkuDetails skuDetails: list) {
                        final String sku = skuDetails.getSku();
                        final String price = skuDetails.getPrice();
                        if(CommonUtil.revicetemId1.equals(sku)){
                            skuDetails1=skuDetails;
                        }else if(CommonUtil.revicetemId2.equals(sku)){
                            skuDetails2=skuDetails;
                        }


                        // Same already-has-number test as setView: a stored "Monthly" plan selects
                        // skuDetails2, matching the row clicked there, and every other case
                        // selects skuDetails1.
                        UserMsgBean userMsgBean1=SPUserUtils.getUserMsg(mContext);
                        if(userMsgBean1!=null&&ValueUtils.isStrNotEmpty(userMsgBean1.getReceiveSubType())&&!"NO".equals(userMsgBean1.getReceiveSubType())&&!"Award".equals(userMsgBean1.getReceiveSubType())&&ValueUtils.isStrNotEmpty(userMsgBean1.getReceiveFaxNumber())&&!CommonUtil.judgeContainsStr(userMsgBean1
                                .getReceiveFaxNumber())) {
                            if ("Monthly".equals(userMsgBean1.getReceiveSubType())) {
                                skuDetails0 = skuDetails2;
                            } else {
                                skuDetails0 = skuDetails1;
                            }
                        }else{
                            skuDetails0 = skuDetails1;
                        }
                    }
                    // Prices are written only after both slots have been assigned from the
                    // response.
                    setButtomPrice();
                }else{
                    LogUtil.e(TAG, "查询商品失败"+gson.toJson(billingResult));
                }
            }
        });

    }

    /**
     * Reads both products' localized price strings and posts them to the UI thread next to the two
     * plan labels, for example label 9 followed by " $4.99".
     */
    private void setButtomPrice() {
        final String price1=skuDetails1.getPrice();
        final String price2=skuDetails2.getPrice();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_dy_w.setText(getString(R.string.GetFaxNumber9)+" "+price1);
                tv_dy_y.setText(getString(R.string.GetFaxNumber10)+" "+price2);
            }
        });
    }

    /**
     * 检查设备是否支持该功能
     */
    private boolean googleCanPay(){
        // Returns true only when isFeatureSupported reports OK for FeatureType.IN_APP_ITEMS_ON_VR.
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.IN_APP_ITEMS_ON_VR);
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    private void toPay(){
        BillingFlowParams  billingFlowParams = BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(SPUserUtils.getUserMsg(mContext).getId())
                .setSkuDetails(skuDetails0)
                .build();
        // launchBillingFlow only opens the purchase sheet, and its result is only logged; the
        // outcome arrives later in onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(this,billingFlowParams);

        LogUtil.v(TAG, "购买结果"+gson.toJson(billingResult));
    }


    /**
     * 检查支付结果
     */
    private void checkPaymentResult(final Purchase purchase){
        // Loading is ended in both callbacks; after that, getUserMsg or goTryAgain decides where
        // the user goes.
        CommonUtil.startLoading(mContext);
        Map<String, String> paramMap = new HashMap<>();
        // Area and country are sent only when a country is selected; productId is the first SKU of
        // the purchase.
        if(receiveCountryBean!=null){
            paramMap.put("areaCode",receiveCountryBean.getAreaCode());
            paramMap.put("countryCode",receiveCountryBean.getCountryCode());
        }

        paramMap.put("productId",purchase.getSkus().get(0));
        paramMap.put("payType","2");
        paramMap.put("payWay","1");
        paramMap.put("token",purchase.getPurchaseToken());
        // Currency and amount come from skuDetails0, the product selected when the purchase was
        // made, with the amount taken from its price string by CommonUtil.extractAmountMsg.
        paramMap.put("currencyUnit",skuDetails0.getPriceCurrencyCode());
        paramMap.put("amount",(CommonUtil.extractAmountMsg(skuDetails0.getPrice()))+"");
        paramMap.put("userId",SPUserUtils.userMsgBean.getId());
        paramMap.put("developerPayload",SPUserUtils.userMsgBean.getId());
        // The map is sent as a JSON body by POST; userId and developerPayload both hold the cached
        // user's id from SPUserUtils.userMsgBean.
        new OkHttpBase(HttpUrl.CHECK_PAYMENT_RESULT).sendPost(new Gson().toJson(paramMap),new OkHttpCallback<String>(mContext) {
            @Override
            public void onSuccess(BaseRspBean<String> baseRspBean) {
                CommonUtil.endLoading();
                try {
                    // Code "0" with non-empty data is the only reply that can lead to success;
                    // data "true" reloads the profile, while any other data, a failed check, an
                    // exception or a network failure opens the retry screen with the same purchase
                    // values.
                    if ((ValueUtils.isNotEmpty(baseRspBean) && "0".equals(baseRspBean.getCode())) && ValueUtils.isNotEmpty(baseRspBean.getData())) {
                        if("true".equals(baseRspBean.getData())) {
                            //true 请求查鉴权接口
                            getUserMsg(purchase.getSkus().get(0),purchase.getPurchaseToken(),(CommonUtil.extractAmountMsg(skuDetails0.getPrice()))+"",skuDetails0.getPriceCurrencyCode());
                        }else{
                            //false 转 这个
                            goTryAgain(purchase.getSkus().get(0),purchase.getPurchaseToken(),(CommonUtil.extractAmountMsg(skuDetails0.getPrice()))+"",skuDetails0.getPriceCurrencyCode(),receiveCountryBean);
                        }
                    } else {
                        //转 这个
                        goTryAgain(purchase.getSkus().get(0),purchase.getPurchaseToken(),(CommonUtil.extractAmountMsg(skuDetails0.getPrice()))+"",skuDetails0.getPriceCurrencyCode(),receiveCountryBean);
                    }
                } catch (Exception e) {
                    //转 这个
                    e.printStackTrace();
                    goTryAgain(purchase.getSkus().get(0),purchase.getPurchaseToken(),(CommonUtil.extractAmountMsg(skuDetails0.getPrice()))+"",skuDetails0.getPriceCurrencyCode(),receiveCountryBean);
                }
            }

            @Override
            public void onFailed(Call call, Exception e) {
                //转 这个
                CommonUtil.endLoading();
                goTryAgain(purchase.getSkus().get(0),purchase.getPurchaseToken(),(CommonUtil.extractAmountMsg(skuDetails0.getPrice()))+"",skuDetails0.getPriceCurrencyCode(),receiveCountryBean);
            }
        });
    }

    /**
     * Shown when the user already has a number; button type 2 closes the dialog and the activity,
     * and any other type only closes the dialog.
     */
    private void showDialogYY() {
        try{
            String title=mContext.getString(R.string.GetFaxNumber13);
            MyFaxDialog dialog = new MyFaxDialog(mContext,title,mContext.getString(R.string.addDocuments6),
                    mContext.getString(R.string.GetFaxNumber14),getResources().getColor(R.color.fax_status1));
            dialog.setOnChoosedListener(new MyFaxDialog.OnChoosedListener() {
                @Override
                public void Choosed(MyFaxDialog dialog1, int type) {
                    if(type==2){
                        dialog.dismiss();
                        finish();
                    }else if(type==3){
                        dialog.dismiss();
                    }else{
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 转支付订阅失败
     */
    private void goTryAgain(String skus,String purchaseToken,String amount,String priceCurrencyCode,ReceiveCountryBean receiveCountryBean){
        // Hands the purchase token, first SKU, amount, currency and optional area to
        // GetFaxNumberTryAgainActivity so it can repeat the confirmation, then closes this screen.
        Intent intent=new Intent(mContext,GetFaxNumberTryAgainActivity.class);
        intent.putExtra("skus",skus);
        intent.putExtra("purchaseToken",purchaseToken);
        intent.putExtra("price",amount);
        intent.putExtra("priceCurrencyCode",priceCurrencyCode);
        if(receiveCountryBean!=null) {
            intent.putExtra("areaCode", receiveCountryBean.getAreaCode());
            intent.putExtra("countryCode", receiveCountryBean.getCountryCode());
        }
        startActivity(intent);
        finish();
    }


    /**
     * typeIn chooses the title: 0 for cancel or failed checks, 1 for a plan change found by
     * getUserMsg, 2 for an already-owned product; any other value leaves the title empty.
     */
    private void showDialogAll(final int typeIn) {
        try{
            String title="";
            if(typeIn==0){
                title=mContext.getString(R.string.commonStr39);
            }else if(typeIn==2){
                title=mContext.getString(R.string.commonStr40);
            }else if(typeIn==1){
                title=mContext.getString(R.string.commonStr41);
            }

            MyFaxDialog dialog = new MyFaxDialog(mContext,title,"",
                    mContext.getString(R.string.home12));
            dialog.setOnChoosedListener(new MyFaxDialog.OnChoosedListener() {
                @Override
                public void Choosed(MyFaxDialog dialog1, int type) {
                    // Button type 2 always closes the activity; type 3 closes it unless typeIn is
                    // 2; any other type only dismisses the dialog.
                    if(type==2){
                        dialog.dismiss();
                        finish();
                    }else if(type==3){
                        dialog.dismiss();
                        if(typeIn!=2){
                            finish();
                        }

                    }else{
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 获取用户信息
     */
    private void getUserMsg(final String skus,final String purchaseToken,final String amount,final String priceCurrencyCode){
        // Called after the backend accepted the payment; it decides between the success screen,
        // the retry screen and the plan-change dialog.
        CommonUtil.startLoading(mContext);
        OkHttpBase okHttpBase = new OkHttpBase(HttpUrl.GET_USER_INFO);
        okHttpBase.sendGet( new OkHttpCallback<String>(mContext) {
            @Override
            public void onSuccess(BaseRspBean<String> baseRspBean) {
                CommonUtil.endLoading();
                try {
                    if ((ValueUtils.isNotEmpty(baseRspBean) && "0".equals(baseRspBean.getCode())) && ValueUtils.isNotEmpty(baseRspBean.getData())) {
                        UserMsgBean userMsgBean=gson.fromJson(baseRspBean.getData(), UserMsgBean.class);
                        // The previous profile must be read before saveUserMsg overwrites it,
                        // because the check below compares the old and new plan.
                        UserMsgBean userMsgBean1=SPUserUtils.getUserMsg(mContext);
                        SPUserUtils.saveUserMsg(mContext,userMsgBean);

                        // When the old and new profiles both have a paid plan (non-empty, not
                        // "NO", not "Award") and the plan names differ, for example "Monthly" to
                        // "Yearly", dialog 1 is shown and nothing else happens.
                        if(userMsgBean1!=null&&ValueUtils.isStrNotEmpty(userMsgBean1.getReceiveSubType())&&!"NO".equals(userMsgBean1.getReceiveSubType())&&!"Award".equals(userMsgBean1.getReceiveSubType())){
                        //我是看看是不是免费用户
                            if(userMsgBean!=null&&ValueUtils.isStrNotEmpty(userMsgBean.getReceiveSubType())&&!"NO".equals(userMsgBean.getReceiveSubType())&&!"Award".equals(userMsgBean.getReceiveSubType())) {
                                if(!userMsgBean.getReceiveSubType().equals(userMsgBean1.getReceiveSubType())){
                                    showDialogAll(1);
                                    return;
                                }
                            }
                        }

                        // The success screen opens only when the new profile passes the full
                        // already-has-number test; the fax number is passed as "sendCodeStr".
                        if(ValueUtils.isStrNotEmpty(userMsgBean.getReceiveSubType())&&!"NO".equals(userMsgBean.getReceiveSubType())&&!"Award".equals(userMsgBean.getReceiveSubType())&&ValueUtils.isStrNotEmpty(userMsgBean.getReceiveFaxNumber())&&!CommonUtil.judgeContainsStr(userMsgBean
                                .getReceiveFaxNumber())){
                            Intent intent=new Intent(mContext, GetFaxNumberSuccessActivity.class);
                            intent.putExtra("sendCodeStr",userMsgBean.getReceiveFaxNumber());
                            startActivity(intent);
                            finish();
                        }else{
                            //走这个接口
                            goTryAgain(skus,purchaseToken,amount,priceCurrencyCode,receiveCountryBean);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On a network failure, or on a reply without code "0" and data, loading ends and the
            // user stays on this screen.
            @Override
            public void onFailed(Call call, Exception e) {
                CommonUtil.endLoading();
            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the area chooser (request 1) that come back with result code 1 are
        // handled; the chosen entry arrives as JSON from getBundleJson.
        if(1==requestCode&&1==resultCode){
            try {
                String backStr = getBundleJson(data);
                if(ValueUtils.isStrNotEmpty(backStr)) {
                    ReceiveCountryBean receiveCountryBean = gson.fromJson(backStr, ReceiveCountryBean.class);
                    // An empty reply keeps the current area; a parse failure is caught and logged,
                    // so the previous selection remains.
                    this.receiveCountryBean=receiveCountryBean;
                    setArea(receiveCountryBean);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }
}
