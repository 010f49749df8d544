/*
 * Each overload builds an explicit Intent for the target class and starts it, either plainly or
 * with a request code. Payloads are added as a Bundle of extras or as one JSON string. The Fax
 * overload turns the fax into JSON with Gson and hands it to the string-and-request-code overload,
 * so the receiving screen gets text rather than a Parcelable.
 */
package com.quavetec.faxappgp.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.quavetec.faxappgp.DB.Fax;

/**
 * Starts screens. Data goes under the extra "json", which BaseActivity.getBundleJson reads back.
 */
public class JumpUtil {
    public static void jump(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    /**
     * The request code comes back to the calling activity's onActivityResult, together with
     * whatever result the started screen sets.
     */
    public static void jump(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    public static void jump(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        // Every entry of the bundle is added to the intent's extras.
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void jump(Activity activity, Class<?> cls, String json) {
        activity.startActivity(new Intent(activity, cls).putExtra("json", json));
    }

    public static void jump(Activity activity, Class<?> cls, String json, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls).putExtra("json", json), requestCode);
    }

    public static void jump(Activity activity, Class<?> cls, Fax fax, int requestCode) {
        // A new Gson instance is made on each call.
        jump(activity, cls, new Gson().toJson(fax), requestCode);
    }
}
