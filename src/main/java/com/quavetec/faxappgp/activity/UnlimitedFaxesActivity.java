/*
 * Subscription purchase screen built on the Google Play Billing client. setView marks the yearly
 * tile as chosen, connects the billing client and queries the three subscription products, and the
 * query fills the price labels and the shared selection field skuDetails0. Tapping a plan tile
 * only changes skuDetails0, and the buy tile launches the billing flow for it. The purchase
 * listener acknowledges each completed purchase and then posts its token to the backend. When the
 * backend reports success, the screen refreshes the user record and picks a result dialog by
 * comparing the old and new subscription types.
 */
package com.quavetec.faxappgp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * Holds per-screen billing state: the client plus one product per plan, with skuDetails0 pointing
 * at whichever of them is currently chosen.
 */
public class UnlimitedFaxesActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag shared by every LogUtil call in this class.
     */
    private String TAG = "购买信息";

    /**
     * Check-mark images on the plan tiles, where index 1 is the week tile, 2 the month tile and 3
     * the year tile; onClick keeps exactly one of them visible.
     */
    private ImageView iv_left_img3, iv_left_img2, iv_left_img1;

    /**
     * Per-plan tag labels, toggled together with the check marks so only the chosen plan's tag
     * shows.
     */
    private TextView tv_zq1_tag;
    private TextView tv_zq2_tag;
    private TextView tv_zq3_tag;
    private TextView tv_zq1, tv_zq2, tv_zq3;
    /**
     * Price labels for the three plans, filled with Play's formatted prices by setButtomPrice.
     */
    private TextView tv_zq1mn, tv_zq2mn, tv_zq3mn;
    /**
     * rl_mn1 to rl_mn3 are the plan tiles; rl_mn4 is the buy button.
     */
    private RelativeLayout rl_mn1, rl_mn2, rl_mn3, rl_mn4;


    private TextView tv_bottom1, tv_bottom2;

    /**
     * Created in getGooglePlayClient; stays null until setView runs.
     */
    private BillingClient billingClient;
    /**
     * skuDetails1 to skuDetails3 hold the query results for sendItemId1 to sendItemId3.
     * skuDetails0 is a reference to one of them and is compared by identity (==) to choose
     * analytics event names, so it must be assigned from these fields, never from a copy.
     */
    private SkuDetails skuDetails0, skuDetails1, skuDetails2, skuDetails3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_unlimited_faxes);
    }

    @Override
    public void initTitle() {
        tv_left_title.setText(R.string.commonStr22);
    }

    @Override
    public void initView() {
        tv_zq1_tag = (TextView) findViewById(R.id.tv_zq1_tag);
        tv_zq2_tag = (TextView) findViewById(R.id.tv_zq2_tag);
        tv_zq3_tag = (TextView) findViewById(R.id.tv_zq3_tag);

        tv_zq1 = (TextView) findViewById(R.id.tv_zq1);
        tv_zq1mn = (TextView) findViewById(R.id.tv_zq1mn);
        tv_zq2 = (TextView) findViewById(R.id.tv_zq2);
        tv_zq2mn = (TextView) findViewById(R.id.tv_zq2mn);
        tv_zq3 = (TextView) findViewById(R.id.tv_zq3);
        tv_zq3mn = (TextView) findViewById(R.id.tv_zq3mn);

        tv_bottom1 = (TextView) findViewById(R.id.tv_bottom1);
        tv_bottom2 = (TextView) findViewById(R.id.tv_bottom2);
        rl_mn1 = (RelativeLayout) findViewById(R.id.rl_mn1);
        rl_mn2 = (RelativeLayout) findViewById(R.id.rl_mn2);
        rl_mn3 = (RelativeLayout) findViewById(R.id.rl_mn3);
        rl_mn4 = (RelativeLayout) findViewById(R.id.rl_mn4);
        iv_left_img1 = (ImageView) findViewById(R.id.iv_left_img1);
        iv_left_img2 = (ImageView) findViewById(R.id.iv_left_img2);
        iv_left_img3 = (ImageView) findViewById(R.id.iv_left_img3);

    }

    @Override
    public void setView() {
        // The starting look marks the year plan as chosen, matching queryPrice, which sets
        // skuDetails0 to skuDetails3 once products arrive.
        rl_mn1.setOnClickListener(this);
        rl_mn2.setOnClickListener(this);
        rl_mn3.setOnClickListener(this);
        rl_mn4.setOnClickListener(this);
        iv_left_img3.setVisibility(View.VISIBLE);
        iv_left_img2.setVisibility(View.INVISIBLE);
        iv_left_img1.setVisibility(View.INVISIBLE);

        tv_zq3_tag.setVisibility(View.VISIBLE);
        tv_zq2_tag.setVisibility(View.INVISIBLE);
        tv_zq1_tag.setVisibility(View.INVISIBLE);

        tv_bottom1.setOnClickListener(this);
        tv_bottom2.setOnClickListener(this);

        // Connecting is asynchronous, so the price labels stay empty and a loading indicator shows
        // until the product query returns.
        getGooglePlayClient();
        getBaseYKLogin();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bottom1://隐私政策
                Bundle bundle0 = new Bundle();
                bundle0.putString("url", "https://www.iubenda.com/privacy-policy/42777089");
                JumpUtil.jump(mContext, WebViewActivity.class, bundle0);
                break;

            case R.id.tv_bottom2://条款与条件
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://www.iubenda.com/terms-and-conditions/42777089");
                JumpUtil.jump(mContext, WebViewActivity.class, bundle);
                break;
            // Week tile: only the clicked tile gets the bottom1 background and the others get
            // bottom2. If it is tapped before the query has filled skuDetails1, skuDetails0
            // becomes null and a later buy tap shows the type 0 dialog instead of paying.
            case R.id.rl_mn1://周
                rl_mn1.setBackgroundResource(R.drawable.send_free_faxs_bottom1);
                rl_mn2.setBackgroundResource(R.drawable.send_free_faxs_bottom2);
                rl_mn3.setBackgroundResource(R.drawable.send_free_faxs_bottom2);
                iv_left_img1.setVisibility(View.VISIBLE);
                iv_left_img2.setVisibility(View.INVISIBLE);
                iv_left_img3.setVisibility(View.INVISIBLE);

                tv_zq1_tag.setVisibility(View.VISIBLE);
                tv_zq2_tag.setVisibility(View.INVISIBLE);
                tv_zq3_tag.setVisibility(View.INVISIBLE);
                skuDetails0 = skuDetails1;

                break;
            // Month tile, same pattern as the week tile, selecting skuDetails2.
            case R.id.rl_mn2://月
                rl_mn2.setBackgroundResource(R.drawable.send_free_faxs_bottom1);
                rl_mn1.setBackgroundResource(R.drawable.send_free_faxs_bottom2);
                rl_mn3.setBackgroundResource(R.drawable.send_free_faxs_bottom2);
                iv_left_img2.setVisibility(View.VISIBLE);
                iv_left_img1.setVisibility(View.INVISIBLE);
                iv_left_img3.setVisibility(View.INVISIBLE);
                tv_zq2_tag.setVisibility(View.VISIBLE);
                tv_zq1_tag.setVisibility(View.INVISIBLE);
                tv_zq3_tag.setVisibility(View.INVISIBLE);

                skuDetails0 = skuDetails2;
                break;
            // Year tile, same pattern, selecting skuDetails3.
            case R.id.rl_mn3://年
                rl_mn3.setBackgroundResource(R.drawable.send_free_faxs_bottom1);
                rl_mn2.setBackgroundResource(R.drawable.send_free_faxs_bottom2);
                rl_mn1.setBackgroundResource(R.drawable.send_free_faxs_bottom2);
                iv_left_img3.setVisibility(View.VISIBLE);
                iv_left_img2.setVisibility(View.INVISIBLE);
                iv_left_img1.setVisibility(View.INVISIBLE);

                tv_zq3_tag.setVisibility(View.VISIBLE);
                tv_zq2_tag.setVisibility(View.INVISIBLE);
                tv_zq1_tag.setVisibility(View.INVISIBLE);

                skuDetails0 = skuDetails3;
                break;
            case R.id.rl_mn4://购买
                // Paying needs the feature check to pass, a loaded plan and a built client;
                // otherwise the type 0 result dialog is shown.
                if (googleCanPay() && skuDetails0 != null && billingClient != null) {
                    // toPay only launches the Play sheet; the outcome arrives later in
                    // onPurchasesUpdated.
                    toPay();

                    // The event name is picked by reference identity, so it stays empty if
                    // skuDetails0 matches none of the three plan fields.
                    String eventName = "";
                    if (skuDetails0 == skuDetails1) {
                        eventName = "buy_sendweekly";
                    } else if (skuDetails0 == skuDetails2) {
                        eventName = "buy_sendmonthly";
                    } else if (skuDetails0 == skuDetails3) {
                        eventName = "buy_sendyearly";
                    }
                    CommonUtil.takeEvents(mContext, eventName);
                } else {
                    showDialogAll(0);
                }
                break;
        }
    }


    /**
     * 初始化谷歌连接
     */
    public void getGooglePlayClient() {
        // The billing library refuses to build a client unless pending purchases are enabled; the
        // listener set here receives every purchase result for this client.
        billingClient = BillingClient.newBuilder(mContext)
                .enablePendingPurchases()//允许状态
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                        /**
                         * 购买回调
                         * 用户不限的购买流程就在这里了
                         */
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                            for (Purchase p : list) {
                                LogUtil.d(TAG, "购买成功-" + p.getPurchaseState() + "-" + p.getSkus());
                                LogUtil.d(TAG, "purchase:$purchase");
                                if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                        && (p.getSkus().contains(CommonUtil.sendItemId1) || p.getSkus().contains(CommonUtil.sendItemId2) || p.getSkus().contains(CommonUtil.sendItemId3))

                                ) {
                                    // Google Play refunds purchases that stay unacknowledged, so
                                    // each matching purchase is acknowledged before the backend
                                    // check.
                                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                                            AcknowledgePurchaseParams.newBuilder()
                                                    .setPurchaseToken(p.getPurchaseToken())
                                                    .build();
                                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                        @Override
                                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                // The acknowledge callback is not guaranteed to run
                                                // on the main thread, and checkPaymentResult shows a
                                                // loading indicator and dialogs, so it is posted to
                                                // the UI thread. It runs only when acknowledgement
                                                // returned OK.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        checkPaymentResult(p);
                                                    }
                                                });
                                            }
                                        }
                                    });

                                }
                            }
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            // Handle an error caused by a user cancelling the purchase flow.
                            LogUtil.e(TAG, "用户取消购买");
                            // A cancelled flow shows the same type 0 dialog that other failures
                            // use.
                            showDialogAll(0);
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            LogUtil.e(TAG, "用户已购买");
                            // An already owned subscription shows the type 2 dialog.
                            showDialogAll(2);
                        } else {
                            // Handle any other error codes.
                            LogUtil.e(TAG, "onPurchasesUpdated :${billingResult.responseCode}" + gson.toJson(billingResult));
                        }

                    }

                }).build();


        // The loading indicator is closed by the product query callback on success, or directly
        // below on failure or disconnect.
        CommonUtil.startLoading(mContext);
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Querying is chained here because it requires a ready connection.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    LogUtil.d(TAG, "创建连接成功，开始查询商品");
                    queryPrice();
                } else {
                    CommonUtil.endLoading();
                    LogUtil.e(TAG, "创建连接失败:" + gson.toJson(billingResult));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnect is attempted; later billing calls use the disconnected client.
                CommonUtil.endLoading();
                LogUtil.e(TAG, "创建连接失败");
            }
        });
    }


    /**
     * 查询商品
     */
    private void queryPrice() {
        // All three ids are requested in one call as subscription (SUBS) products.
        List<String> list = new ArrayList<>();
        list.add(CommonUtil.sendItemId1);
        list.add(CommonUtil.sendItemId2);
        list.add(CommonUtil.sendItemId3);
        SkuDetailsParams.Builder paramsData = SkuDetailsParams.newBuilder();
        paramsData.setSkusList(list).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(paramsData.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                CommonUtil.endLoading();
                // On failure the plan fields stay null, and the buy tile then shows the type 0
                // dialog.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    LogUtil.e(TAG, "查询商品成功" + gson.toJson(list));
                    for (SkuDetails s : list) {
                        String sku = s.getSku();
                        String price = s.getPrice();
                        if (CommonUtil.sendItemId1.equals(sku)) {
                            skuDetails1 = s;
                        } else if (CommonUtil.sendItemId2.equals(sku)) {
                            skuDetails2 = s;
                        } else if (CommonUtil.sendItemId3.equals(sku)) {
                            skuDetails3 = s;
                        }

                        // This runs on every loop pass, so after the loop skuDetails0 equals
                        // skuDetails3, or null if sendItemId3 was not returned. Any tile choice
                        // made before the query finished is overwritten.
                        skuDetails0 = skuDetails3;
                    }

                    // setButtomPrice reads all three plan fields, so it relies on the query having
                    // returned every id.
                    setButtomPrice();
                } else {
                    LogUtil.e(TAG, "查询商品失败" + gson.toJson(billingResult));
                }
            }
        });
    }

    /**
     * Prices are Play's display strings, a currency symbol plus an amount in the user's locale.
     * They are read here and applied on the UI thread because the query callback's thread is not
     * guaranteed.
     */
    private void setButtomPrice() {
        String zq1, zq2, zq3;
        zq1 = skuDetails1.getPrice();
        zq2 = skuDetails2.getPrice();
        zq3 = skuDetails3.getPrice();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_zq1mn.setText(zq1);
                tv_zq2mn.setText(zq2);
                tv_zq3mn.setText(zq3);
            }
        });
    }

    /**
     * 检测付费方式是否存在
     * FEATURE_NOT_SUPPORTED -> Feature not supported on the current device.
     * BILLING_UNAVAILABLE -> The app is not available for billing purposes.
     * DEVELOPER_ERROR  -> An invalid argument was provided.
     * SERVICE_DISCONNECTED  -> App is not connected to the service.
     * <p>
     * OK -> Billing supported for the current client.
     * SERVICE_UNAVAILABLE -> No response received from the server.
     * USER_CANCELED -> User pressed back or canceled a dialog.
     * SERVICE_TIMEOUT -> The request has timed out.
     * ITEM_NOT_OWNED -> Item is not owned by the user.
     * ITEM_ALREADY_OWNED -> Item is already owned by the user.
     * ERROR -> Fatal error during the API action.
     */
    private boolean googleCanPay() {
        // Returns true only when the client reports OK for the single feature type passed; any
        // other response code disables paying.
        return billingClient.isFeatureSupported(BillingClient.FeatureType.IN_APP_ITEMS_ON_VR).getResponseCode() == BillingClient.BillingResponseCode.OK;
    }


    /**
     * 发起支付
     */
    private void toPay() {
        // The stored user's id is attached to the flow as the account id, so the purchase is tied
        // to this user; skuDetails0 is non-null because onClick checks it.
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(SPUserUtils.getUserMsg(mContext).getId())
                .setSkuDetails(skuDetails0)
                .build();
        // The returned result only tells whether the sheet launched and is just logged; no error
        // handling depends on it.
        BillingResult responseCode = billingClient.launchBillingFlow(UnlimitedFaxesActivity.this, flowParams);
        LogUtil.v(TAG, "购买结果" + gson.toJson(responseCode));
    }


    /**
     * 支付成功，向后台确认购买结果
     */
    private void checkPaymentResult(Purchase p) {
        // Builds the backend verification body from the purchase plus the currently chosen plan.
        CommonUtil.startLoading(mContext);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        HashMap<String, String> map = new HashMap<>();
        // Only the first product id of the purchase is sent; each subscription purchase here
        // carries one of the three ids.
        map.put("productId", p.getSkus().get(0));
        map.put("payType", "2");
        map.put("payWay", "1");
        map.put("token", p.getPurchaseToken());
        // Amount and currency come from skuDetails0, the plan chosen on this screen, not from the
        // purchase itself, and the amount is a number extracted from the formatted price string.
        map.put("amount", CommonUtil.extractAmountMsg(skuDetails0.getPrice()) + "");
        map.put("currencyUnit", skuDetails0.getPriceCurrencyCode());
        // userId and developerPayload both use the static SPUserUtils.userMsgBean, while toPay
        // reads the user through SPUserUtils.getUserMsg(mContext).
        map.put("userId", SPUserUtils.userMsgBean.getId());
        map.put("developerPayload", SPUserUtils.userMsgBean.getId());
        new OkHttpBase(HttpUrl.CHECK_PAYMENT_RESULT).sendPost(new Gson().toJson(map), new OkHttpCallback<String>(mContext) {
            @Override
            public void onSuccess(BaseRspBean<String> data) {
                CommonUtil.endLoading();
                try {

                    // Success requires code "0" and data exactly "true". Every other response, a
                    // thrown exception or a network failure shows the type 0 dialog.
                    if (ValueUtils.isNotEmpty(data) && "0".equals(data.getCode())) {
                        if (ValueUtils.isNotEmpty(data.getData())) {

                            if ("true".equals(data.getData())) {//支付成功，去获取用户信息
                                // getUserMsg refreshes the stored user and shows the final dialog;
                                // the event names its plan by reference identity as in onClick,
                                // and carries the extracted amount and currency.
                                getUserMsg();
                                String eventName = "";
                                if (skuDetails0 == skuDetails1) {
                                    eventName = "purchasesuccess_weekly";
                                } else if (skuDetails0 == skuDetails2) {
                                    eventName = "purchaseSuccess_monthly";
                                } else if (skuDetails0 == skuDetails3) {
                                    eventName = "purchaseSuccess_yearly";
                                }

                                float value_to_sum = CommonUtil.extractAmountMsg(skuDetails0.getPrice());
                                String currency = skuDetails0.getPriceCurrencyCode();
                                CommonUtil.takeEvents(mContext, eventName, value_to_sum, currency);

                            } else {//支付失败
                                showDialogAll(0);
                            }
                        } else {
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
                // A network failure also ends loading and reports the type 0 failure dialog.
                CommonUtil.endLoading();
                showDialogAll(0);
            }
        });
    }

    /**
     * 显示购买结果提示框
     *
     * @param rechargeType 提示类型，0-购买失败
     */
    private void showDialogAll(int rechargeType) {
        // The message resource is chosen by rechargeType 0, 1, 2 or 3; any other value leaves the
        // message empty. All four types share one confirm-button label.
        try {
            final MyFaxDialog dialog;
            String msg = "";
            if (rechargeType == 0) {
                msg = mContext.getString(R.string.commonStr39);
            } else if (rechargeType == 2) {
                msg = mContext.getString(R.string.commonStr40);
            } else if (rechargeType == 1) {
                msg = mContext.getString(R.string.commonStr41);
            } else if (rechargeType == 3) {
                msg = mContext.getString(R.string.commonStr45);
            }
            String sure = mContext.getString(R.string.home12);
            dialog = new MyFaxDialog(mContext, msg, "", sure);
            dialog.setOnChoosedListener(new MyFaxDialog.OnChoosedListener() {

                @Override
                public void Choosed(MyFaxDialog dialog0, int selected) {
                    // A selection of 2 or 3 dismisses the dialog and closes this screen; any other
                    // selection only dismisses it.
                    if (selected == 2) {
                        dialog.dismiss();
                        finish();
                    } else if (selected == 3) {
                        dialog.dismiss();
                        finish();
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            // Dialog errors are only printed, so a failed dialog leaves the screen as it was.
            e.printStackTrace();
        }
    }


    /**
     * 拉取用户信息
     */
    private void getUserMsg() {
        // Called only after the backend confirmed payment; it fetches the user record again to see
        // the new subscription.
        CommonUtil.startLoading(mContext);
        OkHttpBase httpBase = new OkHttpBase(HttpUrl.GET_USER_INFO);
        httpBase.sendGet(new OkHttpCallback<String>(mContext) {
            @Override
            public void onSuccess(BaseRspBean<String> data) {
                CommonUtil.endLoading();
                try {

                    if (ValueUtils.isNotEmpty(data) && "0".equals(data.getCode())) {
                        if (ValueUtils.isNotEmpty(data.getData())) {
                            // The response body is JSON parsed into UserMsgBean with the shared
                            // gson instance.
                            UserMsgBean netUserMsg = gson.fromJson(data.getData(), UserMsgBean.class);

                            //  对比最新用户信息
                            UserMsgBean localUserMsg = SPUserUtils.getUserMsg(mContext);
                            SPUserUtils.saveUserMsg(mContext, netUserMsg);
                            String netPayType = netUserMsg != null ? netUserMsg.getSubscriptionType() : null;
                            String localPayType = localUserMsg != null ? localUserMsg.getSubscriptionType() : null;


                            // Type 3 is shown when either side is missing, empty, "NO" or "Award".
                            // Example: local "NO" with any net value gives 3. Type 1 appears only
                            // when both sides hold real types that differ, and equal real types
                            // also give type 3.
                            if (localUserMsg == null || !ValueUtils.isStrNotEmpty(localPayType) || "NO".equals(localPayType) || "Award".equals(localPayType)
                                    || netUserMsg == null || !ValueUtils.isStrNotEmpty(netPayType) || "NO".equals(netPayType) || "Award".equals(netPayType)
                            ) {
                                showDialogAll(3);
                            } else if (!localUserMsg.getSubscriptionType().equals(netUserMsg.getSubscriptionType())) {
                                showDialogAll(1);
                            } else {
                                showDialogAll(3);
                            }

                        }
                    }
                } catch (Exception e) {
                    // A parse or comparison exception is only printed, so no result dialog appears
                    // and the screen stays open.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(Call call, Exception e) {
                // A failed refresh only ends loading; no dialog appears even though payment was
                // confirmed.
                CommonUtil.endLoading();
            }
        });
    }
}
