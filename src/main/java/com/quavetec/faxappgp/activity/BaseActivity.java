/*
 * Base for the app's screens. It sets up a portrait window with a common title bar, keeps every
 * live screen in a static list and watches connectivity. onCreate sets the shared activity_base
 * layout and init binds the title-bar views. A subclass then calls setLayoutView, which inflates
 * its layout into ll_content and runs initTitle, initView and setView in that order. The class
 * also signs in a visitor: getBaseYKLogin picks a token from existing Google Play subscriptions,
 * then getYKLoginReqBase posts it to the visitor-login endpoint and saves the returned user.
 */
package com.quavetec.faxappgp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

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
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.bean.BaseRspBean;
import com.quavetec.faxappgp.bean.UserMsgBean;
import com.quavetec.faxappgp.http.HttpUrl;
import com.quavetec.faxappgp.http.OkHttpBase;
import com.quavetec.faxappgp.http.OkHttpCallback;
import com.quavetec.faxappgp.util.CommonUtil;
import com.quavetec.faxappgp.util.DIdUtil;
import com.quavetec.faxappgp.util.FileUtils;
import com.quavetec.faxappgp.util.JumpUtil;
import com.quavetec.faxappgp.util.LogUtil;
import com.quavetec.faxappgp.util.SPUserUtils;
import com.quavetec.faxappgp.util.ValueUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Static registry of every BaseActivity created. onCreate adds to it, onDestroy removes from
     * it, and deleteAllActivity finishes and empties it.
     */
    public static List<Activity> activityList = new ArrayList<Activity>();
    public LinearLayout ll_content;
    public ImageView iv_right;
    public ImageView iv_left_back;
    public RelativeLayout rl_base_tob;
    public TextView tv_left_title;
    public TextView tv_right_title;
    public EditText et_search;
    public ImageView iv_right_tob;
    public Activity mContext;
    public Gson gson;
    private IntentFilter intentFilter;
    private NetworkChangeReceiver networkChangeReceiver;

    //去除顶部状态栏文字颜色修改
    public void setDarkStatusWhite(final boolean darkStatus) {
        // Below API 23 nothing changes, not even the status bar colour. Otherwise the bar is
        // coloured colorPrimaryDark and only the SYSTEM_UI_FLAG_LIGHT_STATUS_BAR bit is toggled,
        // keeping every other visibility flag. Passing true sets the bit, which asks for dark
        // status-bar icons, and false clears it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        final Window window = getWindow();
        View decorView = window.getDecorView();
        Window window1 = getWindow();
        window1.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        if (decorView != null) {
            int oldVis = decorView.getSystemUiVisibility();
            int newVis = oldVis;
            if (darkStatus) {
                newVis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                newVis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(newVis);
        }
    }

    // 内购支持的参数
    private String TAG = "购买信息";
    /**
     * time and token live on the instance and remember the newest matching purchase seen so far.
     * The failure paths pass whatever token is stored, which is "" until a purchase has been
     * found.
     */
    private long time = 0;
    private String token = "";

    // 先查询已购订阅订单，然后再回调给服务端
    void getBaseYKLogin() {
        // Skips the whole billing round trip when preferences already hold a user with a non-empty
        // token.
        UserMsgBean userBean = SPUserUtils.getUserMsg(mContext);
        if (userBean != null && ValueUtils.isStrNotEmpty(userBean.getToken())) {
            return;
        }
        // The loading indicator opened here is closed on each callback path below: the SKU result,
        // a failed setup or a disconnect.
        CommonUtil.startLoading(this);
        // Pending purchases are enabled and the update listener is empty. This flow reads existing
        // subscriptions through queryPurchases instead.
        BillingClient billingClient = BillingClient.newBuilder(mContext).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
            }
        }).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //创建连接成功 去查询商品
                    LogUtil.d(TAG, "创建连接成功，开始查询商品");
                    // The eight subscription ids queried here are the same set a purchase must
                    // contain to be picked below.
                    List<String> skuList = new ArrayList<>();
                    skuList.add(CommonUtil.sendItemId1);
                    skuList.add(CommonUtil.sendItemId2);
                    skuList.add(CommonUtil.sendItemId3);

                    skuList.add(CommonUtil.sendDisItemId1);
                    skuList.add(CommonUtil.sendDisItemId2);
                    skuList.add(CommonUtil.sendDisItemId3);

                    skuList.add(CommonUtil.revicetemId1);
                    skuList.add(CommonUtil.revicetemId2);

                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
                            CommonUtil.endLoading();
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                                LogUtil.e(TAG, "查询商品成功" + gson.toJson(list));
                                // Cached subscription purchases are read synchronously inside the
                                // callback once the SKU query succeeds.
                                Purchase.PurchasesResult queryPurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                                List<Purchase> purchasesList = queryPurchasesResult.getPurchasesList();
                                if (queryPurchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesList != null) {
                                    LogUtil.d(TAG, "查询已购商品成功：" + purchasesList.size());
                                    for (Purchase purchase : purchasesList) {
                                        //只处理已购买状态的订单
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                            if (purchase.getSkus().contains(CommonUtil.sendItemId1) || purchase.getSkus().contains(CommonUtil.sendItemId2)
                                                    || purchase.getSkus().contains(CommonUtil.sendItemId3)
                                                    || purchase.getSkus().contains(CommonUtil.sendDisItemId1) || purchase.getSkus().contains(CommonUtil.sendDisItemId2)
                                                    || purchase.getSkus().contains(CommonUtil.sendDisItemId3)
                                                    || purchase.getSkus().contains(CommonUtil.revicetemId1) || purchase.getSkus().contains(CommonUtil.revicetemId2)
                                            ) {
                                                // 消耗，如果不消耗，下次查询购买列表的时候也会有数据
                                                if (!purchase.isAcknowledged()) {
                                                    billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new ConsumeResponseListener() {
                                                        @Override
                                                        public void onConsumeResponse(@NonNull BillingResult billingResult, @Nullable String s) {
                                                        }
                                                    });
                                                }
                                                // Keeps the token of the latest purchase by purchase
                                                // time. For purchases at times 1000 and 2000, time
                                                // ends at 2000 with that purchase's token, whatever
                                                // their order in the list.
                                                if (time < purchase.getPurchaseTime()) {
                                                    time = purchase.getPurchaseTime();
                                                    token = purchase.getPurchaseToken();
                                                }
                                            }
                                        }
                                    }
                                    // Called once after the loop, with an empty token when no
                                    // matching purchased subscription was found.
                                    getYKLoginReqBase(token);
                                }
                            } else {
                                LogUtil.e(TAG, "查询商品失败" + gson.toJson(billingResult));
                                getYKLoginReqBase(token);
                            }
                        }
                    });
                } else {
                    CommonUtil.endLoading();
                    LogUtil.e(TAG, "创建连接失败:" + gson.toJson(billingResult));
                    getYKLoginReqBase(token);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                CommonUtil.endLoading();
                LogUtil.e(TAG, "创建连接失败");
                getYKLoginReqBase(token);
            }
        });
    }


    public void getYKLoginReqBase(String token) {
        UserMsgBean userBean = SPUserUtils.getUserMsg(mContext);
        // Repeats the saved-token check, so any caller, including the billing callbacks, sends no
        // request once a user token is stored.
        if (userBean != null && ValueUtils.isStrNotEmpty(userBean.getToken())) {
            return;
        }
        HashMap<String, String> paramMap = new HashMap<>();

        // currentTime is formatted in the device's default time zone, on a 24-hour clock.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        // syncDataToken is left out entirely, rather than sent empty, when no purchase token was
        // found.
        if (ValueUtils.isStrNotEmpty(token)) {
            paramMap.put("syncDataToken", token);
        }
        paramMap.put("currentTime", str);
        // The account is the device id from DIdUtil with a fixed domain suffix appended.
        paramMap.put("account", DIdUtil.getInstance().getDId(mContext) + "@visitor.example");
        paramMap.put("imei", FileUtils.getImei(mContext));

        OkHttpBase okHttpBase = new OkHttpBase(HttpUrl.VISITOR_LOGIN);
        okHttpBase.sendPost(gson.toJson(paramMap), new OkHttpCallback<String>(mContext) {
            @Override
            public void onSuccess(BaseRspBean<String> baseRspBean) {
                try {
                    // A user is saved only when code is "0" and data is a non-empty string. data
                    // is itself JSON, parsed a second time into UserMsgBean. Other codes, parse
                    // errors and network failures leave preferences unchanged.
                    if (ValueUtils.isNotEmpty(baseRspBean) && "0".equals(baseRspBean.getCode())) {
                        if (ValueUtils.isStrNotEmpty(baseRspBean.getData())) {
                            UserMsgBean loginBean = gson.fromJson(baseRspBean.getData(), UserMsgBean.class);
                            SPUserUtils.saveUserMsg(mContext, loginBean);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Call call, Exception exception) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Errors during setup are printed and swallowed. A failure part-way through leaves later
        // steps, such as registering the receiver, undone.
        try {
            setDarkStatusWhite(true);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // ll_content is still null at this point, so the overridden setContentView skips the
            // subclass hooks. They run later from setLayoutView, once init has found ll_content.
            setContentView(R.layout.activity_base);
            activityList.add(this);
            AppsFlyerLib.getInstance().start(this);
            mContext = this;
            gson = new Gson();
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            // init must run after the base layout is set, since it looks up the title-bar views in
            // it.
            init();
            intentFilter = new IntentFilter();
            // Listens for the connectivity-change broadcast. The receiver is unregistered in
            // onDestroy.
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            networkChangeReceiver = new NetworkChangeReceiver();
            registerReceiver(networkChangeReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes every registered activity and then clears the list.
     */
    void deleteAllActivity() {
        if (activityList != null && activityList.size() > 0) {
            for (int i = 0; i < activityList.size(); i++) {
                activityList.get(i).finish();
            }
            activityList.clear();
        }
    }

    /**
     * Binds the title-bar views from activity_base and makes the back arrow finish the current
     * screen. iv_right starts hidden.
     */
    void init() {
        et_search = findViewById(R.id.et_search);
        iv_right = findViewById(R.id.iv_right);
        rl_base_tob = findViewById(R.id.rl_base_tob);
        tv_left_title = findViewById(R.id.tv_left_title);
        iv_left_back = findViewById(R.id.iv_left_back);
        tv_right_title = findViewById(R.id.tv_right_title);
        ll_content = findViewById(R.id.ll_content);


        iv_left_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 设置返回的图片样式
        iv_left_back.setImageResource(R.drawable.base_tob_back);
        // 默认隐藏右边按钮
        iv_right.setVisibility(View.GONE);
    }

    /**
     * Runs the three subclass hooks only once ll_content is bound. Called from onCreate before
     * init, it just sets the layout.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (ll_content != null) {
            initTitle();
            initView();
            setView();
        }
    }

    /**
     * 设置自定义布局文件
     *
     * @param layoutResId
     */
    public void setLayoutView(int layoutResId) {
        // Does nothing before init has bound ll_content. After that, the subclass layout fills
        // ll_content and the hooks run in order, so views found in initView exist by the time
        // setView runs.
        if (ll_content != null) {
            View v = View.inflate(this, layoutResId, null);
            ll_content.addView(v, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            initTitle();
            initView();
            setView();
        }
    }

    /**
     * With isShowBase false, the whole base title bar is hidden after the layout and hooks are set
     * up.
     */
    public void setLayoutView(int layoutResId, boolean isShowBase) {
        setLayoutView(layoutResId);
        if (!isShowBase) {
            //默认隐藏
            findViewById(R.id.ll_base_tob_bar).setVisibility(View.GONE);
        }

    }

    public abstract void initTitle();

    public abstract void initView();

    public abstract void setView();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen from the registry and unregisters the network receiver registered in
        // onCreate.
        activityList.remove(this);
        unregisterReceiver(networkChangeReceiver);
    }

    /**
     * 获取传递过来的bundle
     *
     * @param intent
     * @return
     */
    public String getBundleJson(Intent intent) {
        // Returns "" when there is no intent or no extras, and null when extras exist without a
        // "json" entry.
        if (intent == null || intent.getExtras() == null) {
            return "";
        }
        Bundle bundle = intent.getExtras();
        return (String) bundle.get("json");
    }

    /**
     * Every live BaseActivity registers one, so several instances can receive the same broadcast.
     * The check on NotIntentActivity.NotIntent avoids opening the no-network screen while one is
     * recorded, and that screen is closed once a network is available.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                if (NotIntentActivity.NotIntent != null) {
                    NotIntentActivity.NotIntent.finish();
                }
            } else {
                if (NotIntentActivity.NotIntent == null) {
                    JumpUtil.jump(mContext, NotIntentActivity.class);
                }
            }
        }
    }

}
