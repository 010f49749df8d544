package com.quavetec.faxappgp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.quavetec.faxappgp.bean.STSRspBean;
import com.quavetec.faxappgp.bean.SubscriptionOfferBean;
import com.quavetec.faxappgp.bean.UserMsgBean;

/**
 * What the app keeps about its user, in SharedPreferences.
 */
public class SPUserUtils {
    /**
     * The stored user as last read or saved; OkHttpBase takes its token for each request.
     */
    public static UserMsgBean userMsgBean;
    private static final Gson gson = new Gson();

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("user_msg", Context.MODE_PRIVATE);
    }

    private static <T> T get(Context context, String key, Class<T> cls) {
        String json = sp(context).getString(key, null);
        return json == null ? null : gson.fromJson(json, cls);
    }

    private static void put(Context context, String key, Object value) {
        sp(context).edit().putString(key, gson.toJson(value)).apply();
    }

    /**
     * The stored user; before the first login, a user with no values.
     */
    public static UserMsgBean getUserMsg(Context context) {
        UserMsgBean bean = get(context, "user", UserMsgBean.class);
        userMsgBean = bean == null ? new UserMsgBean() : bean;
        return userMsgBean;
    }

    /**
     * Stores the user. The first user stored on this device is a new user, whose discount offer
     * window starts now.
     */
    public static void saveUserMsg(Context context, UserMsgBean bean) {
        userMsgBean = bean;
        put(context, "user", bean);
        if (getSubOfferUserMsg(context) == null && bean != null && bean.getToken() != null) {
            SubscriptionOfferBean offer = new SubscriptionOfferBean();
            offer.setIsNewUser("1");
            offer.setLoginTime(System.currentTimeMillis());
            saveSubOfferUserMsg(context, offer);
        }
    }

    public static SubscriptionOfferBean getSubOfferUserMsg(Context context) {
        return get(context, "sub_offer", SubscriptionOfferBean.class);
    }

    public static void saveSubOfferUserMsg(Context context, SubscriptionOfferBean bean) {
        put(context, "sub_offer", bean);
    }

    public static void saveStsMsg(Context context, STSRspBean bean) {
        put(context, "sts", bean);
    }

    /**
     * Whether the bonus badge has been seen (1).
     */
    public static void saveTobRedMsg(Context context, int seen) {
        sp(context).edit().putInt("tob_red", seen).apply();
    }

    /**
     * How many faxes were sent since the review prompt; -1 means never ask again.
     */
    public static int getDoneMsg(Context context) {
        return sp(context).getInt("done", 0);
    }

    public static void saveDoneMsg(Context context, int count) {
        sp(context).edit().putInt("done", count).apply();
    }
}
