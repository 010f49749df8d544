/*
 * Drives the account screens under Robolectric the way a user would: typing into fields, clicking
 * buttons and replaying the intents a screen starts into real activities. Each effect is then
 * checked in up to three places: the stub FaxServer's user record, what SPUserUtils has stored,
 * and what the next screen shows. Screens load server data asynchronously, so a check that depends
 * on a reply first waits on a named condition.
 */
package com.quavetec.faxappgp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.quavetec.faxappgp.activity.DeliveryNotificationsActivity;
import com.quavetec.faxappgp.activity.FAQActivity;
import com.quavetec.faxappgp.activity.HomeActivity;
import com.quavetec.faxappgp.activity.MyBonusActivity;
import com.quavetec.faxappgp.activity.NewFaxShareActivity;
import com.quavetec.faxappgp.activity.NotIntentActivity;
import com.quavetec.faxappgp.activity.RewardedActivity;
import com.quavetec.faxappgp.activity.SendFreeFaxsActivity;
import com.quavetec.faxappgp.activity.SenderInformationActivity;
import com.quavetec.faxappgp.bean.UserMsgBean;
import com.quavetec.faxappgp.stub.FaxServer;
import com.quavetec.faxappgp.util.SPUserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {


    /**
     * The record is found by the token of the locally stored user, so it always follows whichever
     * user was saved last.
     */
    private FaxServer.User serverUser() {
        return server.users.get(SPUserUtils.getUserMsg(RuntimeEnvironment.getApplication()).getToken());
    }

    @Test
    public void senderInformationIsSavedAndBecomesTheCoverDefault() throws Exception {
        // The three fields hold the sender name, the phone number and the email address.
        SenderInformationActivity sender = fromHome(R.id.tv_entry_sender, SenderInformationActivity.class);
        ((EditText) sender.findViewById(R.id.et_text1)).setText("Bob Lee");
        ((EditText) sender.findViewById(R.id.et_text2)).setText("+1 212 555 0111");
        ((EditText) sender.findViewById(R.id.et_text3)).setText("bob@example.com");
        // The right title button saves the fields, and the screen finishes only once the save is
        // done.
        sender.tv_right_title.performClick();
        await("saved", sender::isFinishing);
        assertEquals("Bob Lee", serverUser().userName);
        // The save has to reach both the server record and the local store.
        assertEquals("bob@example.com", SPUserUtils.getUserMsg(sender).getEmail());
        // The compose screen is built directly with isFormHome set to "1". The test checks that
        // its new fax takes the saved name and phone as defaults.
        NewFaxShareActivity compose = Robolectric.buildActivity(NewFaxShareActivity.class,
                new Intent(sender, NewFaxShareActivity.class).putExtra("isFormHome", "1")).setup().get();
        assertEquals("Bob Lee", compose.mFax.getName());
        assertEquals("+1 212 555 0111", compose.mFax.getPhone());
    }

    @Test
    public void deliveryNotificationsSwitchesAndPermission() throws Exception {
        DeliveryNotificationsActivity settings = fromHome(R.id.tv_entry_notify, DeliveryNotificationsActivity.class);
        // The email field stays hidden until the email switch, SwitchView2, is turned on.
        View email = settings.findViewById(R.id.ll_editext);
        assertEquals(View.GONE, email.getVisibility());
        settings.findViewById(R.id.button_SwitchView2).performClick();
        assertEquals(View.VISIBLE, email.getVisibility());
        ((EditText) settings.findViewById(R.id.et_email)).setText("ann@example.com");

        // SwitchView1 is toggled three times while notifications are allowed, then once more after
        // they are turned off at the system level. That last toggle brings up a dialog, and the
        // push flag saved to the server ends up as "0".
        settings.findViewById(R.id.button_SwitchView1).performClick();
        settings.findViewById(R.id.button_SwitchView1).performClick();
        settings.findViewById(R.id.button_SwitchView1).performClick();
        // Robolectric's shadow makes areNotificationsEnabled report false, which is what
        // PermissionUtils.checkNotifySetting reads.
        shadowOf(settings.getSystemService(android.app.NotificationManager.class)).setNotificationsEnabled(false);
        settings.findViewById(R.id.button_SwitchView1).performClick();
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());

        settings.tv_right_title.performClick();
        await("saved", settings::isFinishing);
        // The server keeps these flags as the strings "1" and "0".
        assertEquals("1", serverUser().isEmail);
        assertEquals("0", serverUser().isPush);
        assertEquals("ann@example.com", SPUserUtils.getUserMsg(settings).getPushEmail());
    }

    @Test
    public void myBonusShowsTheAwardAndLeadsToTheInvite() throws Exception {
        HomeActivity home = startHome();
        // These values are changed on the server after home has started but before the bonus
        // screen opens, so the bonus screen has to show what its own request returns.
        serverUser().awardStartTime = "2026-12-01 10:00:00";
        serverUser().subscriptionEndTime = "2026-12-08 10:00:00";
        serverUser().awardCount = "2";
        home.findViewById(R.id.tv_entry_bonus).performClick();
        // Robolectric only records the intent home started, so the test replays it into a real
        // MyBonusActivity.
        MyBonusActivity bonus = Robolectric.buildActivity(MyBonusActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TextView count = bonus.findViewById(R.id.tv_text4);
        await("user info", () -> "2".equals(count.getText().toString()));
        // Only the date part of the server's "yyyy-MM-dd HH:mm:ss" value is shown: "2026-12-01
        // 10:00:00" becomes "2026-12-01".
        assertEquals("2026-12-01", ((TextView) bonus.findViewById(R.id.tv_text2)).getText().toString());
        assertEquals("2026-12-08", ((TextView) bonus.findViewById(R.id.tv_text3)).getText().toString());
        bonus.iv_right.performClick();
        // iv_right opens a dialog whose tv_bu1 holds the bonus rules text.
        assertEquals(bonus.getString(R.string.bonus_rules), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_bu1)).getText().toString());
        bonus.findViewById(R.id.rl_into).performClick();
        assertEquals(SendFreeFaxsActivity.class.getName(), shadowOf(bonus).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the invite screen and returns the link its yes button shares. */
    private String inviteLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SendFreeFaxsActivity invite = Robolectric.buildActivity(SendFreeFaxsActivity.class, new Intent(app, SendFreeFaxsActivity.class)).setup().get();
        // tv_tv1 is filled asynchronously, so the test waits until it contains a 7.
        await("award days", () -> ((TextView) invite.findViewById(R.id.tv_tv1)).getText().toString().contains("7"));
        invite.findViewById(R.id.yes).performClick();
        // The share starts only after an asynchronous step, so the test waits until an activity
        // has been started.
        await("share", () -> shadowOf(invite).peekNextStartedActivity() != null);
        // The started intent is a chooser; the actual send intent travels inside it under
        // EXTRA_INTENT, and the link is that intent's EXTRA_TEXT.
        Intent send = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void inviteFriendsSharesEachUsersOwnLink() throws Exception {
        HomeActivity home = startHome();
        String first = inviteLink();
        // The link carries the current user's server id as af_referrer_customer_id, and the tap is
        // recorded as the tap_sharewithfriends event.
        assertTrue(first, first.contains("af_referrer_customer_id=" + serverUser().id));
        assertTrue(AppsFlyerLib.getInstance().events.contains("tap_sharewithfriends"));

        // A second visitor logs in straight against the stub server over OkHttp, without the UI,
        // and becomes the stored user.
        try (Response login = new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/fax/user/visitorLogin")
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"account\":\"friend@visitor.example\"}")).build()).execute()) {
            // The envelope's data field is itself a JSON string, so it is parsed twice: first the
            // envelope, then the data into a UserMsgBean by Gson.
            String data = JsonParser.parseString(login.body().string()).getAsJsonObject().get("data").getAsString();
            // Saving replaces the stored user and its token, so serverUser and the next inviteLink
            // now work with the new visitor.
            SPUserUtils.saveUserMsg(home, new Gson().fromJson(data, UserMsgBean.class));
        }
        String second = inviteLink();
        // The second user must get their own link, not the first one again.
        assertNotEquals(first, second);
        assertTrue(second.contains("af_referrer_customer_id=" + serverUser().id));

        SendFreeFaxsActivity invite = Robolectric.buildActivity(SendFreeFaxsActivity.class, new Intent(home, SendFreeFaxsActivity.class)).setup().get();
        invite.findViewById(R.id.no).performClick();
        // The no button shows a dialog whose text also mentions the 7.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_bu1)).getText().toString().contains("7"));
    }

    @Test
    public void rewardedShowsTheFreeDaysAndStartsANewFax() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RewardedActivity rewarded = Robolectric.buildActivity(RewardedActivity.class, new Intent(app, RewardedActivity.class)).setup().get();
        // tv_1 is filled asynchronously; the test waits for the "3-day" text.
        await("free days", () -> ((TextView) rewarded.findViewById(R.id.tv_1)).getText().toString().contains("3-day"));
        rewarded.findViewById(R.id.tv_bottom).performClick();
        // tv_bottom opens the compose screen for a result.
        assertEquals(NewFaxShareActivity.class.getName(), shadowOf(rewarded).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void faqOpensWithItsTexts() throws Exception {
        FAQActivity faq = fromHome(R.id.tv_entry_faq, FAQActivity.class);
        // The left title shows the FAQ1 string, and the body text is not empty.
        assertEquals(faq.getString(R.string.FAQ1), faq.tv_left_title.getText().toString());
        assertTrue(((TextView) faq.findViewById(R.id.tv_text1)).getText().length() > 0);
    }

    @Test
    public void losingTheNetworkOpensTheOfflineScreenAndGettingItBackClosesIt() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A second screen is opened so that two screens are alive when the connectivity broadcast
        // arrives.
        Robolectric.buildActivity(FAQActivity.class, new Intent(home, FAQActivity.class)).setup();
        ConnectivityManager connectivity = home.getSystemService(ConnectivityManager.class);
        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        await("offline", () -> shadowOf(home).peekNextStartedActivity() != null);
        NotIntentActivity[] screens = new NotIntentActivity[2];
        for (int i = 0; i < 2; i++) {
            // Both open screens ask for the offline screen, and both requests are read through
            // home's shadow.
            Intent offline = shadowOf(home).getNextStartedActivity();
            assertEquals("each open screen asks for the offline screen", NotIntentActivity.class.getName(), offline.getComponent().getClassName());
            screens[i] = Robolectric.buildActivity(NotIntentActivity.class, offline).setup().get();
        }
        // Building the second offline screen finishes the first, and NotIntentActivity.NotIntent
        // points to the one that stays.
        assertTrue("one offline screen stays", screens[0].isFinishing());
        assertEquals(screens[1], NotIntentActivity.NotIntent);
        // A connected Wi-Fi network is restored and the broadcast is sent again; the remaining
        // offline screen has to close itself.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        home.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        await("online", screens[1]::isFinishing);
    }
}
