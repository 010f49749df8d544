/*
 * Lets the user pick one of two region groups and an area. It then checks, through Google Play
 * Billing, whether the user already owns one of two subscription products and sends that purchase
 * to the server for verification. setView fills in the default area and calls queryPayHistory,
 * which connects the BillingClient and asynchronously fills skuDetails1, skuDetails2 and
 * mPurchase. toPayAction reads that shared state and shows an error dialog if any piece is
 * missing. After the server answers "true", getUserMsg refreshes the stored user profile and opens
 * either GetFaxNumberSuccessActivity or GetFaxNumberTryAgainActivity, finishing this screen on
 * both routes.
 */
package com.quavetec.faxappgp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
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
import com.quavetec.faxappgp.util.LogUtil;
import com.quavetec.faxappgp.util.SPUserUtils;
import com.quavetec.faxappgp.util.ValueUtils;
import com.quavetec.faxappgp.view.MyFaxDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class GetFaxChangeNumberActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout ll_country1, ll_country2, rl_into_country, rl_continue;
    private ImageView iv_country_img1, iv_country_img2;
    /**
     * Selected region group, 0 or 1. It is the index passed to ChooseAreaActivity.getList and the
     * "tag" extra sent to the area picker.
     */
    private int tag = 0;
    private TextView tv_area;
    /**
     * Currently selected area. Its areaCode and countryCode go into the server verification and
     * the try-again extras. setView starts it at the first entry of group 0.
     */
    ReceiveCountryBean receiveCountryBean;
    /**
     * Owned subscription found by queryPayHistory: PURCHASED and matching either product id. It
     * stays null until that query finishes, and while null toPayAction only shows the error
     * dialog.
     */
    Purchase mPurchase;//谷歌商品对象封装
    private BillingClient billingClient;
    /**
     * Details for CommonUtil.revicetemId1 and revicetemId2, set asynchronously in the product
     * query. Price and currency code are read from them at verification time.
     */
    private SkuDetails skuDetails1, skuDetails2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_get_fax_change_number);
    }


    @Override
    public void initTitle() {
        tv_left_title.setText(R.string.GetFaxNumber1);
    }

    @Override
    public void initView() {
        ll_country1 = (RelativeLayout) findViewById(R.id.ll_country1);
        ll_country2 = (RelativeLayout) findViewById(R.id.ll_country2);
        iv_country_img1 = (ImageView) findViewById(R.id.iv_country_img1);
        iv_country_img2 = (ImageView) findViewById(R.id.iv_country_img2);
        rl_into_country = (RelativeLayout) findViewById(R.id.rl_into_country);
        rl_continue = (RelativeLayout) findViewById(R.id.rl_continue);
        tv_area = (TextView) findViewById(R.id.tv_area);
    }


    @Override
    public void setView() {
        ll_country1.setOnClickListener(this);
        ll_country2.setOnClickListener(this);
        rl_into_country.setOnClickListener(this);
        rl_continue.setOnClickListener(this);
        getBaseYKLogin();
        // Selects the first area of group 0 so that the label agrees with tag 0 before any click.
        receiveCountryBean = ChooseAreaActivity.getList(0, mContext, "").get(0);
        setArea(receiveCountryBean);
        // This loading indicator is ended by the billing callbacks: the product-details response,
        // a failed setup, or a disconnect.
        CommonUtil.startLoading(mContext);
        queryPayHistory();
    }

    private void setArea(ReceiveCountryBean receiveCountryBean) {
        String areaStr=receiveCountryBean.getAreaCode()+" - "+receiveCountryBean.getCity()+" - "+receiveCountryBean.getState();
        tv_area.setText(areaStr);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_country1:
                iv_country_img1.setVisibility(View.VISIBLE);
                iv_country_img2.setVisibility(View.INVISIBLE);
                // Records the group so that the area picker opens on the same list.
                tag = 0;
                receiveCountryBean = ChooseAreaActivity.getList(0, mContext, "").get(0);
                setArea(receiveCountryBean);
                break;
            case R.id.ll_country2:
                iv_country_img2.setVisibility(View.VISIBLE);
                iv_country_img1.setVisibility(View.INVISIBLE);
                tag = 1;
                receiveCountryBean = ChooseAreaActivity.getList(1, mContext, "").get(0);
                setArea(receiveCountryBean);
                break;
            case R.id.rl_continue:
                toPayAction();
                break;
            case R.id.rl_into_country:
                //选择地区
                Intent intent = new Intent(mContext, ChooseAreaActivity.class);
                intent.putExtra("tag", tag);
                // Request code 1 is matched in onActivityResult, which also requires result code
                // 1.
                mContext.startActivityForResult(intent, 1);
                break;
            default:
                break;
        }

    }

    private void toPayAction() {
        // Any missing piece shows the generic error dialog (type 0) instead of verifying: an
        // unsupported billing feature, either product not loaded, or no owned subscription found.
        if (!googleCanPay()||skuDetails1 == null||skuDetails2 == null|| billingClient == null || mPurchase == null) {//未获取到谷歌商品，不能调起支付
            showDialogAll(0);
        }else {//谷歌商品对象已获取，可调起支付
            // Chooses the product details that match the owned subscription. A purchase containing
            // revicetemId1 uses skuDetails1; anything else uses skuDetails2.
            if (mPurchase.getSkus().contains(CommonUtil.revicetemId1)) {
                checkPaymentResult(mPurchase,skuDetails1,receiveCountryBean.getAreaCode(),receiveCountryBean.getCountryCode());
            } else {
                checkPaymentResult(mPurchase,skuDetails2,receiveCountryBean.getAreaCode(),receiveCountryBean.getCountryCode());
            }
        }
    }
    //判断客户端是否支持google pay
    private boolean googleCanPay() {
        // Tests the IN_APP_ITEMS_ON_VR feature type, and only an OK response code counts as
        // support.
        BillingResult googleResult = billingClient.isFeatureSupported(BillingClient.FeatureType.IN_APP_ITEMS_ON_VR);
        if (googleResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            //✅客户端支持google pay
            return true;
        }else {
            //❌客户端不支持google pay
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 for request 1 replaces the area. An empty JSON string or a parse
        // exception keeps the previous selection.
        if(1==requestCode&&1==resultCode){
            try {
                String bundleStr = getBundleJson(data);
                if(ValueUtils.isStrNotEmpty(bundleStr)) {
                    receiveCountryBean = gson.fromJson(bundleStr, ReceiveCountryBean.class);
                    setArea(receiveCountryBean);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
   //结果校验
    private void checkPaymentResult(Purchase purchase,SkuDetails skuDetails,String areaCode,String countryCode) {
        // Posts the purchase as JSON to CHECK_PAYMENT_RESULT, together with the chosen area and
        // the product's price. payType "2" and payWay "1" are fixed values.
        CommonUtil.startLoading(mContext);
        HashMap map = new HashMap();
        map.put("areaCode", areaCode);
        map.put("countryCode", countryCode);
        // Only the first product id of the purchase is sent.
        map.put("productId", purchase.getSkus().get(0));//购买商品Id
        map.put("payType", "2");
        map.put("payWay", "1");
        map.put("token", purchase.getPurchaseToken());
        // extractAmountMsg takes the price from the store's formatted price string, and appending
        // "" turns the result into a string.
        map.put("amount", CommonUtil.extractAmountMsg(skuDetails.getPrice()) + "");//支付金额
        map.put("currencyUnit", skuDetails.getPriceCurrencyCode());//货币类型
        // Requires a user profile already loaded in SPUserUtils.userMsgBean. Its id fills both
        // userId and developerPayload.
        map.put("userId",SPUserUtils.userMsgBean.getId());
        map.put("developerPayload",SPUserUtils.userMsgBean.getId());
        new OkHttpBase(HttpUrl.CHECK_PAYMENT_RESULT).sendPost(new Gson().toJson(map), new OkHttpCallback<String>(mContext) {
            @Override
            public void onSuccess(BaseRspBean<String> returnBean) {
                CommonUtil.endLoading();
                try {
                    // The purchase counts as verified only when the code is "0" and the data is
                    // the string "true". Any other code, empty data, "false", an exception or a
                    // network failure shows error dialog type 0.
                    if (ValueUtils.isNotEmpty(returnBean) && "0".equals(returnBean.getCode()) && ValueUtils.isNotEmpty(returnBean.getData())) {
                        if("true".equals(returnBean.getData())) {
                            // Passes the product id, token, amount and currency forward so the
                            // try-again screen can resend the same verification.
                            getUserMsg(purchase.getSkus().get(0),purchase.getPurchaseToken(),CommonUtil.extractAmountMsg(skuDetails.getPrice()) + "",skuDetails.getPriceCurrencyCode());
                        }else {
                            showDialogAll(0);
                        }
                    } else {
                        showDialogAll(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showDialogAll(0);
                }

            }

            @Override
            public void onFailed(Call call, Exception e) {
                CommonUtil.endLoading();
                showDialogAll(0);
            }
        });
    }

    /**
     * Fetches the user profile, saves it with SPUserUtils.saveUserMsg and decides the next screen.
     * A network failure, a non-"0" code or empty data only hides the loading indicator, so the
     * user stays on this screen.
     */
    private void getUserMsg(String skuId,String purchaseToken,String payAmount,String currencyType) {
        CommonUtil.startLoading(mContext);

        new OkHttpBase(HttpUrl.GET_USER_INFO).sendGet(new OkHttpCallback<String>(mContext) {
            @Override
            public void onSuccess(BaseRspBean<String> returnBean) {
                CommonUtil.endLoading();
                try {
                    if (ValueUtils.isNotEmpty(returnBean) && "0".equals(returnBean.getCode()) && ValueUtils.isNotEmpty(returnBean.getData())) {
                        UserMsgBean userMsgBean = gson.fromJson(returnBean.getData(), UserMsgBean.class);
                        SPUserUtils.saveUserMsg(mContext, userMsgBean);
                        // Success needs receiveSubType to be non-empty and neither "NO" nor
                        // "Award", and receiveFaxNumber to be non-empty with judgeContainsStr
                        // false. For example, subtype "NO" goes to the try-again screen even if a
                        // fax number is present.
                        if(ValueUtils.isStrNotEmpty(userMsgBean.getReceiveSubType())&&!"NO".equals(userMsgBean.getReceiveSubType())&&!"Award".equals(userMsgBean.getReceiveSubType())&&ValueUtils.isStrNotEmpty(userMsgBean.getReceiveFaxNumber())&&!CommonUtil.judgeContainsStr(userMsgBean.getReceiveFaxNumber())) {
                            Intent intent = new Intent(mContext, GetFaxNumberSuccessActivity.class);
                            // The number travels under "sendCodeStr", which is the key
                            // GetFaxNumberSuccessActivity reads.
                            intent.putExtra("sendCodeStr",userMsgBean.getReceiveFaxNumber());
                            startActivity(intent);
                            finish();
                        }else {
                            //去再试一次
                            goTryAgain(skuId,purchaseToken,payAmount,currencyType,receiveCountryBean);
                        }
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
    /**
     * Hands the verification inputs to GetFaxNumberTryAgainActivity. The areaCode and countryCode
     * extras are left out when no area is set.
     */
    private void goTryAgain(String skuId,String purchaseToken,String payAmount,String currencyType,ReceiveCountryBean receiveCountryBean){
        Intent intent = new Intent(mContext, GetFaxNumberTryAgainActivity.class);
        intent.putExtra("skus", skuId);
        intent.putExtra("purchaseToken", purchaseToken);
        intent.putExtra("price", payAmount);
        intent.putExtra("priceCurrencyCode", currencyType);
        if(receiveCountryBean!=null){
            intent.putExtra("areaCode", receiveCountryBean.getAreaCode());
            intent.putExtra("countryCode", receiveCountryBean.getCountryCode());
        }
        startActivity(intent);
        finish();
    }
    /**
     * Maps type 0 to commonStr39, 1 to commonStr41 and 2 to commonStr40; any other type gives an
     * empty message. Every button choice only dismisses the dialog.
     */
    private void showDialogAll(int type){
        try {
            String msg = "";
            if(type==0){
                msg = mContext.getString(R.string.commonStr39);
            }else if(type==2){
                msg = mContext.getString(R.string.commonStr40);
            }else if(type==1){
                msg = mContext.getString(R.string.commonStr41);
            }

            // Shows the message with an empty second text and a single button labelled home12.
            MyFaxDialog dialog = new MyFaxDialog(mContext,msg,"",mContext.getString(R.string.home12));
            dialog.setOnChoosedListener(new MyFaxDialog.OnChoosedListener() {
                @Override
                public void Choosed(MyFaxDialog md, int BtnNum) {
                    if(BtnNum==2){
                        dialog.dismiss();
                    }else if(BtnNum==3){
                        dialog.dismiss();
                    }else {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private String TAG="购买信息";
    /**
     * Builds the BillingClient with pending purchases enabled and connects it. Only after setup
     * reports OK does it query both subscription products, and only after that response does it
     * read the owned purchases. That order guarantees the client is connected before either query
     * runs.
     */
    private void queryPayHistory() {
        //初始化Google购买产品，并且注册监听 更新监听
        billingClient = BillingClient.newBuilder(mContext).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {//用户取消购买会回调此方法
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // 用户取消
                    LogUtil.e(TAG,"用户取消购买");
                } else {
                    // 处理其他错误响应
                    LogUtil.e(TAG,"onPurchasesUpdated :${billingResult.responseCode}" + gson.toJson(billingResult));
                }
            }
        }).build();

        //链接监听
        billingClient.startConnection(new BillingClientStateListener() {
            //初始化链接后回调
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {//成功创建连接
                    LogUtil.d(TAG,"创建连接成功，开始查询商品");
                    List<String> skuList = new ArrayList<>();
                    skuList.add(CommonUtil.revicetemId1);
                    skuList.add(CommonUtil.revicetemId2);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // Both products are queried as subscriptions.
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);// inapp  subs 订阅  consump 消耗型
                    //查询商品
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                            // Ends the loading indicator on every response, successful or not.
                            CommonUtil.endLoading();
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                                LogUtil.e(TAG,"查询商品成功" + gson.toJson(list));
                                for (SkuDetails skuDetail : list) {
                                    String sku1 = skuDetail.getSku();
                                    skuDetail.getPrice();
                                    // Ids other than the two are ignored. A product missing from
                                    // the list leaves its field null, which keeps toPayAction on
                                    // the error dialog.
                                    if (CommonUtil.revicetemId1.equals(sku1)) {
                                        skuDetails1=skuDetail;
                                    }else if (CommonUtil.revicetemId2.equals(sku1)) {
                                        skuDetails2=skuDetail;
                                    }
                                }
                                //商品查询成功，查询已购商品
                                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);//查询已经购买的产品
                                List<Purchase> purchases = purchasesResult.getPurchasesList();
                                if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK&&purchases!=null) {
                                    LogUtil.d(TAG,"查询已购商品成功："+gson.toJson(purchases));
                                    for (Purchase purchase : purchases) {
                                        // If several purchases match, the last one in the list
                                        // becomes mPurchase.
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED&&(purchase.getSkus().contains(CommonUtil.revicetemId1)||purchase.getSkus().contains(CommonUtil.revicetemId2))) {
                                            mPurchase = purchase;
                                            //判断是否已经消费过
                                            if (!purchase.isAcknowledged()) {
                                                //如果未消费，查询并消费
                                                billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new ConsumeResponseListener() {
                                                    @Override
                                                    public void onConsumeResponse(BillingResult billingResult, String s) {

                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            } else {
                                LogUtil.e(TAG,"查询商品失败"+ gson.toJson(billingResult));
                            }
                        }
                    });
                } else {
                    // On setup failure the loading indicator ends and the product and purchase
                    // fields stay null.
                    CommonUtil.endLoading();
                    LogUtil.e(TAG,"创建连接失败:" + gson.toJson(billingResult));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect only ends the loading indicator and logs.
                CommonUtil.endLoading();
                LogUtil.e(TAG,"创建连接失败");

            }
        });
    }
}
