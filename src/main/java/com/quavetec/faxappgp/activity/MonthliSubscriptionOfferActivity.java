/*
 * Shows a discounted subscription offer with a 24-hour countdown and sells it through Google Play
 * Billing. setView starts the countdown from a stored login time and calls getAtt, which asks the
 * server which package is discounted and sets the regular id, the discount id and the period
 * label. It then connects the BillingClient, queries both subscriptions and shows the old and new
 * prices. Continue launches the purchase of the discount product; a completed purchase is
 * acknowledged, reported to the server by checkPaymentResult, and getUserMsg then refreshes the
 * saved profile.
 */
package com.quavetec.faxappgp.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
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
import com.quavetec.faxappgp.bean.OpenAttsBean;
import com.quavetec.faxappgp.bean.SubscriptionOfferBean;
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
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * The activity's layout, title and setView are wired through BaseActivity's setLayoutView,
 * initTitle, initView and setView overrides. It also listens for its own clicks and for billing
 * callbacks.
 */
public class MonthliSubscriptionOfferActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_continue;
    private TextView tv_new_money;
    private TextView tv_old_money;
    private TextView tv_bottom1;
    private TextView tv_bottom2;
    private TextView tv_djs;
    private BillingClient billingClient;

    /**
     * Filled in queryPrice from the result whose id equals ItemId, and used only to show the
     * struck-through regular price.
     */
    private SkuDetails skuDetails1;//之前的商品
    /**
     * Filled from the result matching disItemId. It is the product that toPay buys and whose price
     * and currency checkPaymentResult reports, so it must be non-null before either runs.
     */
    private SkuDetails skuDetails2;//现在的商品

    /**
     * Set in setView to the seconds left in the offer window, and counted down by one on each
     * timer tick in setLimitedTimeTextView.
     */
    long limitedTime = 0; // 24小时倒计时（秒）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_monthly_subscription_offer);
    }

    @Override
    public void initTitle() {
        tv_left_title.setText(R.string.MonthlySubscriptionOffer);
    }

    @Override
    public void initView() {
        rl_continue = findViewById(R.id.rl_continue);
        tv_new_money = findViewById(R.id.tv_new_money);
        tv_old_money = findViewById(R.id.tv_old_money);
        tv_bottom1 = findViewById(R.id.tv_bottom1);
        tv_bottom2 = findViewById(R.id.tv_bottom2);
        tv_djs = findViewById(R.id.tv_djs);
    }

    @Override
    public void setView() {

        try {
            SubscriptionOfferBean userMsg = SPUserUtils.getSubOfferUserMsg(mContext);
            // The stored time is in milliseconds, matching System.currentTimeMillis. With no
            // stored offer data or a time of zero or less, no timer starts and tv_djs keeps its
            // layout text.
            if (userMsg != null && userMsg.getLoginTime() > 0) {
                Long money = userMsg.getLoginTime();
                Long money2 = System.currentTimeMillis();
                // This local shadows the field and holds elapsed milliseconds. Example: login one
                // hour ago gives 3,600,000 ms, so the field becomes (86,400,000 − 3,600,000) /
                // 1000 = 82,800 seconds.
                Long limitedTime = money2 - money;
                LogUtil.d("limitedTime", money + "  " + money2 + " " + limitedTime);
                if (limitedTime < 24 * 60 * 60 * 1000) {
                    this.limitedTime = (24 * 60 * 60 * 1000 - limitedTime) / 1000;
                    myTimer = new Timer();
                    // The first tick runs at once and then one every 1000 ms on the Timer's own
                    // thread. myTimerTask is a single instance, so it is scheduled at most once
                    // here.
                    myTimer.schedule(myTimerTask, 0, 1000);
                }else {
                    // The 24-hour window has already passed, so the countdown shows all zeros and
                    // no timer is created.
                    tv_djs.setText(getString(R.string.MonthlySubscriptionOfferText3)+" 00:00:00");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure reading the stored data falls back to the zero countdown display.
            tv_djs.setText(getString(R.string.MonthlySubscriptionOfferText3)+" 00:00:00");
        }
        rl_continue.setOnClickListener(this);
        tv_bottom1.setOnClickListener(this);
        tv_bottom2.setOnClickListener(this);
        tv_bottom1.setOnClickListener(this);
        tv_bottom2.setOnClickListener(this);
        // The product ids and prices depend on the server response, so billing is only set up from
        // inside getAtt's success path.
        getAtt();
    }

    /**
     * Defaults that stay in effect if the server call fails or returns no usable data. priceStr
     * stays empty until a package is chosen.
     */
    String disItemId = CommonUtil.sendDisItemId1;
    String ItemId = CommonUtil.sendItemId1;
    String priceStr = "";

    /**
     * Fetches the open system parameters and uses the discountPackage value to choose the id pair
     * and the period label shown after each price.
     */
    public void getAtt() {
        CommonUtil.startLoading(mContext);
        new OkHttpBase(HttpUrl.getOpenSysParam).sendGet(new OkHttpCallback<String>(MonthliSubscriptionOfferActivity.this) {
            @Override
            public void onSuccess(BaseRspBean<String> response) {
                try {
                    // Only a response code of "0" with a non-empty data string counts as success.
                    // The data is itself a JSON string, parsed with Gson into OpenAttsBean.
                    if (ValueUtils.isNotEmpty(response) && "0".equals(response.getCode())) {
                        if (ValueUtils.isStrNotEmpty(response.getData())) {
                            OpenAttsBean userMsgBean = new Gson().fromJson(response.getData(), OpenAttsBean.class);
                            if (userMsgBean != null) {
                                String discountPackage = userMsgBean.getDiscountPackage();
                                // "Weekly", "Monthly" and "Yearly" choose id sets 1, 2 and 3. Any
                                // other value, including null, falls back to the Monthly set.
                                if ("Weekly".equals(discountPackage)) {
                                    ItemId = CommonUtil.sendItemId1;
                                    disItemId = CommonUtil.sendDisItemId1;
                                    priceStr = getString(R.string.MonthlySubscriptionOfferText4);
                                } else if ("Monthly".equals(discountPackage)) {
                                    ItemId = CommonUtil.sendItemId2;
                                    disItemId = CommonUtil.sendDisItemId2;
                                    priceStr = getString(R.string.MonthlySubscriptionOfferText5);
                                } else if ("Yearly".equals(discountPackage)) {
                                    ItemId = CommonUtil.sendItemId3;
                                    disItemId = CommonUtil.sendDisItemId3;
                                    priceStr = getString(R.string.MonthlySubscriptionOfferText6);
                                } else {
                                    ItemId = CommonUtil.sendItemId2;
                                    disItemId = CommonUtil.sendDisItemId2;
                                    priceStr = getString(R.string.MonthlySubscriptionOfferText5);
                                }
                                // getGooglePlayClient() starts its own loading indicator. The one
                                // started in getAtt() is not ended on this path.
                                getGooglePlayClient();
                                getBaseYKLogin();
                            }
                        }
                    }
                } catch (Exception e) {
                    // A parsing error is only printed. The default ids remain, and no billing
                    // connection is made.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Call call, Exception e) {
                // On network failure only the indicator is ended. With no billing client, a tap on
                // continue shows the type-0 dialog.
                CommonUtil.endLoading();
            }
        });
    }

    /**
     * Created only when the countdown is running, so it may be null in onDestroy and in
     * setLimitedTimeTextView.
     */
    Timer myTimer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (myTimer != null) {
                // Stops further ticks so the timer thread no longer posts updates after the
                // activity is destroyed.
                myTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may change tv_djs. The message content is ignored; each message means one second passed.
     */
    Handler myHandler = new Handler() {
        //重写消息处理函数
        @Override
        public void handleMessage(android.os.Message msg) {
            setLimitedTimeTextView();
        }
    };

    //每秒通知主线程刷新倒计时
    TimerTask myTimerTask = new TimerTask() {
        @Override
        public void run() {
            myHandler.sendEmptyMessage(1);
        }
    };

    private void setLimitedTimeTextView() {
        try {
            // The decrement comes before the display, so the tick at delay zero already shows one
            // second less. For example, 82,800 is first shown as 22:59:59.
            limitedTime--;
            LogUtil.d("limitedTime", "" + limitedTime);
            // When time runs out, the timer is cancelled and the zero display is shown, so the
            // value is never shown as negative.
            if (limitedTime <= 0) {
                if (myTimer != null) {
                    myTimer.cancel();
                }
                tv_djs.setText(getString(R.string.MonthlySubscriptionOfferText3) + " 00:00:00");
                return;
            }
            // Example: 3725 seconds gives hours 1, minutes (3725 − 3600) / 60 = 2 and seconds 3725
            // − 3600 − 120 = 5, which displays as "01:02:05".
            long hours = limitedTime / 3600;
            long minutes = (limitedTime - hours * 60 * 60) / 60;
            long seconds = limitedTime - hours * 60 * 60 - minutes * 60;
            String increase = "";
            increase = increase + hours;
            // Hours get a leading zero only below 10. The largest value reached is 23, because the
            // count starts at no more than 86,400 and is decremented first.
            if (hours < 10) {
                increase = "0" + hours;
            }
            // Minutes and seconds are padded the same way, so each field always shows two digits.
            if (minutes >= 10) {
                increase = increase + ":" + (minutes);
            } else {
                increase = increase + ":0" + (minutes);
            }
            if (seconds >= 10)
                increase = increase + ":" + seconds;
            else
                increase = increase + ":0" + seconds;
            tv_djs.setText(getString(R.string.MonthlySubscriptionOfferText3) + " " + increase);
        } catch (Exception e) {
            e.printStackTrace();
            tv_djs.setText(getString(R.string.MonthlySubscriptionOfferText3) + " 00:00:00");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_continue: {
                // With no client, an unsupported feature check, or no discount product details,
                // the purchase is not offered and the generic type-0 dialog appears instead.
                if (billingClient == null || !googleCanPay() || skuDetails2 == null) {
                    showDialogAll(0);
                } else {
                    toPay();
                    // The event is recorded when the billing flow is launched, before any purchase
                    // result is known.
                    CommonUtil.takeEvents(mContext, "buy_sendmonthly20off");
                }
            }
            break;
            case R.id.tv_bottom1: {
                // Both footer links open the in-app WebViewActivity, which receives its address
                // under the "url" key.
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://legal.example/privacy-policy");
                JumpUtil.jump(mContext, WebViewActivity.class, bundle);
            }
            break;
            case R.id.tv_bottom2: {
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://legal.example/terms-and-conditions");
                JumpUtil.jump(mContext, WebViewActivity.class, bundle);
            }
            break;
        }
    }

    /**
     * Log tag used by every billing and payment message in this activity.
     */
    private String TAG = "购买信息";

    //获取谷歌支付上下文
    public void getGooglePlayClient() {
        //初始化BillingClient
        billingClient = BillingClient.newBuilder(mContext).
                enablePendingPurchases().
                setListener(new PurchasesUpdatedListener() {
                    // Receives the outcome of every billing flow launched by toPay, and also
                    // purchase updates that Play delivers to this client.
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                            for (final Purchase purchase : list) {
                                LogUtil.d(TAG, "购买成功-" + purchase.getPurchaseState() + "-" + purchase.getSkus());
                                LogUtil.d(TAG, "purchase:$purchase");
                                // Only completed purchases that include the current discount id
                                // are acknowledged. Pending purchases and other products are
                                // logged and skipped.
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getSkus().contains(disItemId)) {
                                    //当交易成功的时候，立即核销订单
                                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                                    // Once Play confirms the acknowledgement, checkPaymentResult
                                    // is posted to the main thread, because it shows a loading
                                    // indicator and dialogs.
                                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                        @Override
                                        public void onAcknowledgePurchaseResponse(BillingResult billingResult1) {
                                            if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                //交易已经核销成功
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
                        } else {
                            // A cancelled purchase shows the type-0 dialog, an already-owned
                            // product shows type 2, and any other failure is only logged.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                                LogUtil.e(TAG, "用户取消购买");
                                showDialogAll(0);
                            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                LogUtil.e(TAG, "用户已购买");
                                showDialogAll(2);
                            } else {
                                LogUtil.e(TAG, "onPurchasesUpdated :${billingResult.responseCode}" + gson.toJson(billingResult));
                            }
                        }
                    }
                }).build();
        // 开启数据链接
        CommonUtil.startLoading(mContext);
        // The connection is set up asynchronously. Prices are queried only after setup reports OK;
        // any failure or disconnect just ends the loading indicator, with no retry.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult p0) {
                if (p0.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LogUtil.d(TAG, "创建连接成功，开始查询商品");
                    queryPrice();
                } else {
                    CommonUtil.endLoading();
                    LogUtil.e(TAG, "创建连接失败:" + gson.toJson(p0));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                CommonUtil.endLoading();
                LogUtil.e(TAG, "创建连接失败");
            }
        });
    }

    /**
     * Asks Play for both the regular and the discounted ids as subscriptions in a single query.
     */
    private void queryPrice() {
        List<String> skuList = new ArrayList<>();
        skuList.add(ItemId);
        skuList.add(disItemId);

        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult p0, List<SkuDetails> p1) {
                // The loading indicator ends whether the query succeeds or fails.
                CommonUtil.endLoading();
                if (p0.getResponseCode() == BillingClient.BillingResponseCode.OK && p1 != null) {

                    LogUtil.e(TAG, "查询商品成功" + gson.toJson(p1));
                    for (SkuDetails skuDetails : p1) {
                        String sku = skuDetails.getSku();
                        String price = skuDetails.getPrice();
                        // Each returned product is matched by id. Ids other than the two requested
                        // are ignored, and a missing id leaves its field as it was.
                        if (ItemId.equals(sku)) {
                            //原价
                            skuDetails1 = skuDetails;
                        } else if (disItemId.equals(sku)) {
                            //优惠价
                            skuDetails2 = skuDetails;
                        }
                    }
                    setButtomPrice();
                } else {
                    LogUtil.e(TAG, "查询商品失败" + gson.toJson(p0));
                }
            }
        });
    }

    /**
     * Expects both product details to be set by queryPrice. The text is formatted as "price /
     * period label", and the regular price is struck through so it reads as the old price.
     */
    private void setButtomPrice() {
        String price1 = skuDetails1.getPrice();
        String price2 = skuDetails2.getPrice();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_old_money.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                tv_old_money.setText(price1 + " / " + priceStr);//原价
                tv_new_money.setText(price2 + " / " + priceStr);//优惠价
            }
        });
    }

    //判断谷歌是否能支付
    private boolean googleCanPay() {
        // Returns true only when isFeatureSupported reports OK for the feature type checked here.
        // Any other response code returns false.
        if (billingClient.isFeatureSupported(BillingClient.FeatureType.IN_APP_ITEMS_ON_VR).getResponseCode()
                == BillingClient.BillingResponseCode.OK) {
            return true;
        }
        return false;
    }

    /***
     * 去支付
     */
    private void toPay() {
        //整合访问 参数类
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(SPUserUtils.getUserMsg(mContext).getId())
                .setSkuDetails(skuDetails2).build();
        final BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
        LogUtil.v(TAG, "购买结果" + gson.toJson(billingResult));
    }

    /***
     * 检测结果是否付款
     */
    private void checkPaymentResult(Purchase purchase) {
        //判断购买信息是否发送到服务器
        CommonUtil.startLoading(mContext);
        // Built as a flat string map and sent as a JSON body for the server to verify the
        // purchase.
        final Map<String, String> objectMapemail = new HashMap<>();
        // Reports the first product id of the purchase, which is the discount product that passed
        // the check in onPurchasesUpdated.
        objectMapemail.put("productId", purchase.getSkus().get(0));
        objectMapemail.put("payType", "2");
        objectMapemail.put("payWay", "1");
        objectMapemail.put("token", purchase.getPurchaseToken());
        // The amount is taken from skuDetails2's formatted price string by
        // CommonUtil.extractAmountMsg, with the currency code sent alongside it.
        objectMapemail.put("amount", CommonUtil.extractAmountMsg(skuDetails2.getPrice()) + "");
        objectMapemail.put("currencyUnit", skuDetails2.getPriceCurrencyCode());
        // userId and developerPayload both carry the id from the static SPUserUtils.userMsgBean.
        objectMapemail.put("userId", SPUserUtils.userMsgBean.getId());
        objectMapemail.put("developerPayload", SPUserUtils.userMsgBean.getId());
        new OkHttpBase(HttpUrl.CHECK_PAYMENT_RESULT).sendPost(new Gson().toJson(objectMapemail),
                new OkHttpCallback<String>(mContext) {
                    @Override
                    public void onSuccess(BaseRspBean<String> response) {
                        CommonUtil.endLoading();
                        try {
                            // Only code "0" with data exactly "true" leads to refreshing the
                            // profile. Every other response, a failure or an exception shows the
                            // type-0 dialog.
                            if (ValueUtils.isNotEmpty(response) && "0".equals(response.getCode())) {
                                if (ValueUtils.isNotEmpty(response.getData())) {
                                    if ("true".equals(response.getData())) {
                                        getUserMsg();
                                    } else {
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
                        CommonUtil.endLoading();
                        showDialogAll(0);
                    }
                });
    }

    //showDialog
    private void showDialogAll(int type) {
        // Types 0 to 3 each select a message string; any other value leaves the message empty. The
        // dialog has a single labelled button.
        try {
            String msg = "";
            if (type == 0) {
                msg = mContext.getString(R.string.commonStr39);
            } else if (type == 2) {
                msg = mContext.getString(R.string.commonStr40);
            } else if (type == 1) {
                msg = mContext.getString(R.string.commonStr41);
            } else if (type == 3) {
                msg = mContext.getString(R.string.commonStr45);
            }
            MyFaxDialog dialog = new MyFaxDialog(mContext, msg, "", mContext.getString(R.string.home12));
            dialog.setOnChoosedListener(new MyFaxDialog.OnChoosedListener() {
                @Override
                public void Choosed(MyFaxDialog dialog1, int state) {
                    // States 2 and 3 dismiss the dialog and also close this activity; any other
                    // state only dismisses it.
                    if (state == 2) {
                        dialog.dismiss();
                        finish();
                    } else if (state == 3) {
                        dialog.dismiss();
                        finish();
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 获取数据
     */
    private void getUserMsg() {
        // Reloads the user from the server and compares its subscription type with the one saved
        // locally before replacing the saved copy.
        CommonUtil.startLoading(mContext);
        new OkHttpBase(HttpUrl.GET_USER_INFO).sendGet(new OkHttpCallback<String>(mContext) {
            @Override
            public void onSuccess(BaseRspBean<String> response) {
                CommonUtil.endLoading();
                try {
                    if (ValueUtils.isNotEmpty(response) && "0".equals(response.getCode())) {
                        if (ValueUtils.isNotEmpty(response.getData())) {
                            UserMsgBean newUserMsg = gson.fromJson(response.getData(), UserMsgBean.class);
                            UserMsgBean userMsg = SPUserUtils.getUserMsg(MonthliSubscriptionOfferActivity.this.mContext);
                            // Both types must be non-empty and neither "NO" nor "Award". If they
                            // qualify but differ, for example "Weekly" saved and "Monthly"
                            // returned, type-1 dialog appears and nothing is saved. If they
                            // qualify and match, the user is saved with no dialog. In any other
                            // case, type 3 is shown and the user is still saved.
                            if (userMsg != null && ValueUtils.isStrNotEmpty(userMsg.getSubscriptionType()) && !"NO".equals(userMsg.getSubscriptionType()) && !"Award".equals(userMsg.getSubscriptionType())
                                    && newUserMsg != null && ValueUtils.isStrNotEmpty(newUserMsg.getSubscriptionType()) && !"NO".equals(newUserMsg.getSubscriptionType()) && !"Award".equals(newUserMsg.getSubscriptionType())) {
                                if (!newUserMsg.getSubscriptionType().equals(userMsg.getSubscriptionType())) {
                                    showDialogAll(1);
                                    return;
                                }
                            } else {
                                showDialogAll(3);
                            }
                            SPUserUtils.saveUserMsg(MonthliSubscriptionOfferActivity.this.mContext, newUserMsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Call call, Exception e) {
                // A failed refresh only ends the loading indicator and keeps the saved profile
                // unchanged.
                CommonUtil.endLoading();
            }
        });
    }

}
