/*
 * Static helpers shared across the app. Three static fields each hold the loading dialog shown for
 * one purpose. Every start call dismisses the previous dialog of its kind, and every end call
 * dismisses and clears it, so the calls need not pair exactly. Other helpers read a picked
 * contact, format numbers and dates, parse shop prices, log AppsFlyer events and store the
 * received faxes that the server lists.
 */
package com.quavetec.faxappgp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.quavetec.faxappgp.DB.Fax;
import com.quavetec.faxappgp.DB.FaxManager;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.bean.FaxItemBean;
import com.quavetec.faxappgp.view.MyFaxDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CommonUtil {
    // Subscription products: sending weekly, monthly, yearly; their discounted offers; receiving
    // a number monthly and yearly.
    public static String sendItemId1 = "fa_sub_weekly_a1";
    public static String sendItemId2 = "fa_sub_monthly_a1";
    public static String sendItemId3 = "fa_sub_yearly_a1";
    public static String sendDisItemId1 = "fa_sub_weekly_d1";
    public static String sendDisItemId2 = "fa_sub_monthly_d1";
    public static String sendDisItemId3 = "fa_sub_yearly_d1";
    public static String revicetemId1 = "fa_sub_monthly_b1";
    public static String revicetemId2 = "fa_sub_yearly_b1";

    /**
     * Separate fields let the send spinner, the plain spinner and the camera spinner be shown and
     * ended independently.
     */
    private static Dialog loading, sendLoading, cameraLoading;

    /**
     * Builds a centred spinner, with the message beside it when one is given. Back presses and
     * outside touches do not close it, so only dismiss removes it.
     */
    private static Dialog showLoading(Context context, String msg) {
        Dialog dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        if (msg != null) {
            TextView textView = new TextView(context);
            textView.setText(msg);
            layout.addView(textView);
        }
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Dismissing a dialog whose activity has gone can throw; the exception is printed and
     * swallowed so that end calls never fail.
     */
    private static void dismiss(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startLoading(Context context) {
        // The old dialog is dismissed first so that a repeated start does not leave an earlier
        // spinner on screen with no reference to it.
        dismiss(loading);
        loading = showLoading(context, null);
    }

    public static void endLoading() {
        dismiss(loading);
        loading = null;
    }

    public static void startSendLoading(Context context) {
        dismiss(sendLoading);
        sendLoading = showLoading(context, context.getString(R.string.home6));
    }

    public static void endSendLoading() {
        dismiss(sendLoading);
        sendLoading = null;
    }

    public static void startCameraLoading(Context context) {
        dismiss(cameraLoading);
        cameraLoading = showLoading(context, null);
    }

    public static void endCameraLoading() {
        dismiss(cameraLoading);
        cameraLoading = null;
    }

    public static void showToast(Context context, String msg) {
        if (ValueUtils.isStrNotEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    private static void showDialog(Activity activity, int msg, String button2, int button3, MyFaxDialog.OnChoosedListener listener) {
        // The message and the third button are string resources resolved here, while the second
        // button is plain text; two callers pass an empty string for it.
        MyFaxDialog dialog = new MyFaxDialog(activity, activity.getString(msg), button2, activity.getString(button3));
        dialog.setOnChoosedListener(listener);
        dialog.show();
    }

    /**
     * Tells that a failed fax is being sent again.
     */
    public static void showResendDialog(Activity activity, MyFaxDialog.OnChoosedListener listener) {
        showDialog(activity, R.string.resend_tip, "", R.string.home12, listener);
    }

    /**
     * The free faxes are used up: subscribe (3) or not (2).
     */
    public static void showJLFS(Activity activity, MyFaxDialog.OnChoosedListener listener) {
        showDialog(activity, R.string.commonStr8, activity.getString(R.string.home11), R.string.commonStr9, listener);
    }

    /**
     * How the bonus is earned.
     */
    public static void showJLFSOut(Activity activity, MyFaxDialog.OnChoosedListener listener) {
        showDialog(activity, R.string.bonus_rules, "", R.string.home12, listener);
    }

    public static void takeEvents(Context context, String eventName) {
        AppsFlyerLib.getInstance().logEvent(context, eventName, new HashMap<String, Object>());
    }

    public static void takeEvents(Context context, String eventName, float revenue, String currency) {
        Map<String, Object> values = new HashMap<>();
        values.put("af_revenue", revenue);
        values.put("af_currency", currency);
        AppsFlyerLib.getInstance().logEvent(context, eventName, values);
    }

    /**
     * The number and name of the contact the picker returned, as "number#####name".
     */
    public static String getFaxFormContact(Activity activity, Intent data) {
        Uri uri = data.getData();
        // Each value stays empty when its query finds no row, so a contact without a phone yields
        // "#####" followed by its name.
        String name = "", id = "", number = "";
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            }
        }
        // Phone rows are selected by the contact id, bound as a parameter, and only the first
        // number is used.
        try (Cursor phones = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null)) {
            if (phones != null && phones.moveToFirst()) {
                number = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
        }
        return number + "#####" + name;
    }

    /**
     * Numbers the pages 1, 2, ... in list order, the cover included.
     */
    public static List<FaxItemBean> setPageNo(List<FaxItemBean> list) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setPageNo(String.valueOf(i + 1));
        }
        return list;
    }

    public static String StringToNumber(String str) {
        // Keeps only the digits, so "+1 (212) 555-0100" gives "12125550100"; null gives an empty
        // string.
        return str == null ? "" : str.replaceAll("[^0-9]", "");
    }

    public static int dip2Px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // which becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The calling code of the device's country, such as 1 or 44.
     */
    public static int getCountryCode() {
        // Uses the locale's country, not the SIM's; libphonenumber returns 0 for a region it does
        // not know.
        return PhoneNumberUtil.getInstance().getCountryCodeForRegion(Locale.getDefault().getCountry());
    }

    public static String timeStampToData(Context context, long time) {
        return new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(new Date(time));
    }

    public static String timeStampToData1(Context context, long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /**
     * A fax number such as +12125550100 in its international form, or as it is when it is no number.
     */
    public static String fromFaxCode(String faxCode) {
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            // Parsing without a region needs a leading plus, so one is added: "12125550100"
            // formats as "+1 212-555-0100". A null or unparsable code lands in the catch and is
            // returned as given.
            String number = faxCode.startsWith("+") ? faxCode : "+" + faxCode;
            return util.format(util.parse(number, null), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (Exception e) {
            return faxCode;
        }
    }

    /**
     * The folder name of a received fax new to the app, unique per download.
     */
    public static String receivedFolder(String sendId) {
        // The millisecond suffix gives two downloads of the same id different folders.
        return "fax" + sendId + "_" + System.currentTimeMillis();
    }

    /**
     * Stores the received faxes that the server lists, each once, by its server id. A new one has
     * no page list until it is downloaded, as one stored from a push.
     */
    public static void addReceiveFaxsForJa(Context context, JSONArray records) throws JSONException {
        // Records are handled in order; a record without "id" throws and stops the loop, and the
        // records before it stay stored.
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            String sendId = record.getString("id");
            // A fax already stored is matched by its server id, so a record listed again updates
            // that fax instead of adding a copy.
            Fax fax = FaxManager.getFaxBySendId(context, sendId);
            if (fax == null) {
                fax = new Fax();
                fax.setType("2");
                fax.setSend_id(sendId);
                fax.setImageSrc(receivedFolder(sendId));
            }
            // Missing fields become an empty string or 0 and overwrite the stored values.
            fax.setFaxCode(record.optString("faxCode"));
            fax.setStatus(record.optString("status"));
            fax.setPdf_url(record.optString("pdfUrl"));
            fax.setCreateTime(record.optLong("createTime"));
            // An id of 0 is taken to mean not yet stored, so new faxes are added and the others
            // updated.
            if (fax.getId() == 0) {
                FaxManager.addFax(context, fax);
            } else {
                FaxManager.updateFax(context, fax);
            }
        }
    }

    /**
     * The amount in a shop price such as "$1,299.99", "₩12,000" or "9,99 €": only a last
     * separator with one or two digits after it is the decimal point.
     */
    public static float extractAmountMsg(String price) {
        // "$1,299.99" becomes "1,299.99", whose last separator is at index 5 with two digits after
        // it, so the amount is 1299.99.
        String amount = price.replaceAll("[^0-9.,]", "");
        int point = Math.max(amount.lastIndexOf('.'), amount.lastIndexOf(','));
        // No separator, or more than two digits after the last one, means there is no decimal
        // part: in "12,000" the comma sits four characters from the end, so point moves to the end
        // and the amount is 12000.
        if (point < 0 || amount.length() - point > 3) {
            point = amount.length();
        }
        String value = amount.substring(0, point).replaceAll("[.,]", "")
                + "." + amount.substring(Math.min(point + 1, amount.length()));
        // A price with no digits leaves just ".", which counts as 0.
        return value.equals(".") ? 0 : Float.parseFloat(value);
    }

    /**
     * True when the text holds letters, as a number not yet given does.
     */
    public static boolean judgeContainsStr(String str) {
        // matches requires the whole string to match, hence the .* on both sides; only ASCII
        // letters count, and null gives false.
        return str != null && str.matches(".*[a-zA-Z].*");
    }
}
