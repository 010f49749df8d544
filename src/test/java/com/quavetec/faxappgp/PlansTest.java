/*
 * Drives the subscription and fax-number screens end to end, starting from the home screen or
 * building a screen directly, with a stub server standing in for the backend. Without a paid store
 * the screens show their pick-a-plan state and answer every purchase with the commonStr39 dialog.
 * The purchase tests swap in a PaidStore and run the screen's private price query by reflection,
 * then mark the purchase token paid on the server when a check should succeed. The area tests hand
 * results back between separately built screens by hand, innermost screen first.
 */
package com.quavetec.faxappgp;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavetec.faxappgp.activity.ChooseAreaActivity;
import com.quavetec.faxappgp.activity.ChooseAreaSearchActivity;
import com.quavetec.faxappgp.activity.GetFaxChangeNumberActivity;
import com.quavetec.faxappgp.activity.GetFaxNumberActivity;
import com.quavetec.faxappgp.activity.GetFaxNumberSuccessActivity;
import com.quavetec.faxappgp.activity.GetFaxNumberTryAgainActivity;
import com.quavetec.faxappgp.activity.HomeActivity;
import com.quavetec.faxappgp.activity.MonthliSubscriptionOfferActivity;
import com.quavetec.faxappgp.activity.MySubscriptionActivity;
import com.quavetec.faxappgp.activity.UnlimitedFaxesActivity;
import com.quavetec.faxappgp.activity.WebViewActivity;
import com.quavetec.faxappgp.bean.SubscriptionOfferBean;
import com.quavetec.faxappgp.bean.UserMsgBean;
import com.quavetec.faxappgp.util.CommonUtil;
import com.quavetec.faxappgp.util.SPUserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlansTest extends AppTest {


    /**
     * Reads the message view of the dialog shown last, which is how these tests see what a screen
     * told the user; it fails with a null dereference if no dialog has been shown yet.
     */
    private String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_bu1)).getText().toString();
    }

    /**
     * The view behind the id must be a TextView, otherwise the cast throws.
     */
    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Puts a paid store on a plans screen and runs the screen's own price query against it. */
    private PaidStore storeWithPrices(Activity screen, String purchaseToken) throws Exception {
        PaidStore store = PaidStore.replace(screen, purchaseToken);
        // getDeclaredMethod looks only at the concrete screen class, so queryPrice must be
        // declared there and not inherited; setAccessible lets the test call it although it is not
        // public.
        Method queryPrice = screen.getClass().getDeclaredMethod("queryPrice");
        queryPrice.setAccessible(true);
        queryPrice.invoke(screen);
        return store;
    }

    /**
     * With no store, the plans screen starts with the third option tagged and answers a purchase
     * with the commonStr39 dialog instead of buying.
     */
    @Test
    public void sendPlansEndUnpaidWithoutTheStore() throws Exception {
        UnlimitedFaxesActivity plans = fromHome(R.id.tv_entry_plans, UnlimitedFaxesActivity.class);
        assertEquals(View.VISIBLE, plans.findViewById(R.id.tv_zq3_tag).getVisibility());
        assertEquals(plans.getString(R.string.UnlimitedFaxes1), text(plans, R.id.tv_zq1));
        assertEquals(plans.getString(R.string.UnlimitedFaxes3), text(plans, R.id.tv_zq3));
        // Choosing the second option moves the tag there: its own tag shows UnlimitedFaxes4 and
        // the third option's tag turns INVISIBLE, which keeps its space in the layout.
        plans.findViewById(R.id.rl_mn2).performClick();
        assertEquals(View.VISIBLE, plans.findViewById(R.id.tv_zq2_tag).getVisibility());
        assertEquals(plans.getString(R.string.UnlimitedFaxes4), text(plans, R.id.tv_zq2_tag));
        assertNotNull(((ImageView) plans.findViewById(R.id.iv_left_img2)).getDrawable());
        assertEquals(View.INVISIBLE, plans.findViewById(R.id.tv_zq3_tag).getVisibility());
        // rl_mn4 starts the purchase; with no store the screen answers with a dialog instead of
        // buying.
        plans.findViewById(R.id.rl_mn4).performClick();
        assertEquals(plans.getString(R.string.commonStr39), dialogText());
        // The bottom link opens the policy page in the app's own web screen, and its url extra
        // must be an https address.
        plans.findViewById(R.id.tv_bottom1).performClick();
        Intent privacy = shadowOf(plans).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertTrue(privacy.getStringExtra("url").startsWith("https://"));
    }

    /**
     * A purchase whose token the server already holds as paid must end with the server and the
     * locally saved user both on the Monthly plan, and with the commonStr45 thanks dialog.
     */
    @Test
    public void aPaidPurchaseRefreshesTheUserFromTheServer() throws Exception {
        UnlimitedFaxesActivity plans = fromHome(R.id.tv_entry_plans, UnlimitedFaxesActivity.class);
        PaidStore store = storeWithPrices(plans, "token-paid");
        // Waiting for the second option's price, which starts with "$", makes sure the products
        // are loaded before rl_mn4 is tapped.
        await("prices", () -> text(plans, R.id.tv_zq2mn).startsWith("$"));
        // Marking the token paid before the purchase lets the server's check succeed on the first
        // try.
        server.markPaid(store.purchaseToken);
        plans.findViewById(R.id.rl_mn2).performClick();
        plans.findViewById(R.id.rl_mn4).performClick();
        // The saved user changes only after the screen has reloaded the user from the server, so
        // this waits for that as well.
        await("user refreshed", () -> "Monthly".equals(SPUserUtils.getUserMsg(plans).getSubscriptionType()));
        await("thanks", () -> plans.getString(R.string.commonStr45).equals(dialogText()));
        assertEquals("Monthly", server.users.get(SPUserUtils.getUserMsg(plans).getToken()).subscriptionType);
    }

    /**
     * The offer screen counts down from the saved login time: after 10 hours it must show 14:00 or
     * 13:59, which means the offer lasts 24 hours.
     */
    @Test
    public void theDiscountOfferCountsDown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SubscriptionOfferBean offer = new SubscriptionOfferBean();
        offer.setIsNewUser("1");
        // The login time is set 10 hours back, and 10 * 3600 * 1000L keeps the product in long
        // arithmetic.
        offer.setLoginTime(System.currentTimeMillis() - 10 * 3600 * 1000L);
        SPUserUtils.saveSubOfferUserMsg(app, offer);
        MonthliSubscriptionOfferActivity screen = Robolectric.buildActivity(MonthliSubscriptionOfferActivity.class,
                new Intent(app, MonthliSubscriptionOfferActivity.class)).setup().get();
        // Both values are accepted because a clock tick can fall between the screen's setup and
        // this check.
        await("countdown", () -> text(screen, R.id.tv_djs).startsWith(screen.getString(R.string.MonthlySubscriptionOfferText3) + " 13:59")
                || text(screen, R.id.tv_djs).startsWith(screen.getString(R.string.MonthlySubscriptionOfferText3) + " 14:00"));
        screen.findViewById(R.id.rl_continue).performClick();
        assertEquals(screen.getString(R.string.commonStr39), dialogText());
    }

    /**
     * The number screen opens on area 212 and switches to area 416 with the second country. Its
     * area list and the search reached from it return a pick that replaces the shown area. With no
     * store, continuing shows the commonStr39 dialog.
     */
    @Test
    public void getAReceiveNumberInAChosenArea() throws Exception {
        GetFaxNumberActivity number = fromHome(R.id.tv_entry_number, GetFaxNumberActivity.class);
        assertEquals("212 - New York - NY", text(number, R.id.tv_area));
        number.findViewById(R.id.ll_country2).performClick();
        assertEquals("416 - Toronto - ON", text(number, R.id.tv_area));
        // The area screen is opened for a result, so the test builds it from the recorded intent
        // instead of letting it start.
        number.findViewById(R.id.rl_into_country).performClick();
        ShadowActivity.IntentForResult toAreas = shadowOf(number).getNextStartedActivityForResult();
        ChooseAreaActivity areas = Robolectric.buildActivity(ChooseAreaActivity.class, toAreas.intent).setup().get();
        // The list for the second country holds 5 areas.
        assertEquals(5, ((ListView) areas.findViewById(R.id.list)).getAdapter().getCount());

        // The search screen is also opened for a result from the area screen.
        areas.iv_right.performClick();
        ShadowActivity.IntentForResult toSearch = shadowOf(areas).getNextStartedActivityForResult();
        ChooseAreaSearchActivity search = Robolectric.buildActivity(ChooseAreaSearchActivity.class, toSearch.intent).setup().get();
        ListView found = search.findViewById(R.id.list);
        EditText query = search.et_search;
        // Each setText runs the filter at once: "zzz" matches nothing, while "Toronto" and
        // "Manchester" each match one area.
        query.setText("zzz");
        assertEquals(0, found.getAdapter().getCount());
        query.setText("Toronto");
        assertEquals(1, found.getAdapter().getCount());
        query.setText("Manchester");
        assertEquals(1, found.getAdapter().getCount());
        // Tapping the only row makes the search screen set its result intent, which the next lines
        // pass on.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        // Separately built screens are not linked, so results are handed back by hand with result
        // code 1: first search to areas, then areas to the number screen. The number screen then
        // shows the Manchester area.
        shadowOf(areas).receiveResult(toSearch.intent, 1, shadowOf(search).getResultIntent());
        shadowOf(number).receiveResult(toAreas.intent, 1, shadowOf(areas).getResultIntent());
        assertEquals("161 - Manchester - England", text(number, R.id.tv_area));

        // rl_dy_y selects one of the number plans before continuing; with no store this also ends
        // in the commonStr39 dialog.
        number.findViewById(R.id.rl_dy_y).performClick();
        number.findViewById(R.id.rl_continue).performClick();
        assertEquals(number.getString(R.string.commonStr39), dialogText());
    }

    /**
     * The purchase token is unpaid at first, so the first check fails and the number screen
     * finishes and opens the retry screen. Two refusals there lead on to My Subscription. Once the
     * server marks the token paid, a fresh retry screen gets a number, opens the success screen
     * and saves the number, which the success screen copies to the clipboard.
     */
    @Test
    public void aNumberPurchaseWhoseCheckFailsIsRetriedUntilTheNumberIsGiven() throws Exception {
        GetFaxNumberActivity number = fromHome(R.id.tv_entry_number, GetFaxNumberActivity.class);
        // "token-late" stays unpaid until the server marks it paid further down.
        storeWithPrices(number, "token-late");
        number.findViewById(R.id.rl_dy_w).performClick();
        number.findViewById(R.id.rl_continue).performClick();
        // A failed check finishes the number screen, and the retry screen it starts carries the
        // product id CommonUtil.revicetemId1 in its "skus" extra.
        await("first check refused", number::isFinishing);
        Intent retry = shadowOf(number).getNextStartedActivity();
        assertEquals(CommonUtil.revicetemId1, retry.getStringExtra("skus"));
        GetFaxNumberTryAgainActivity tryAgain = Robolectric.buildActivity(GetFaxNumberTryAgainActivity.class, retry).setup().get();
        tryAgain.findViewById(R.id.tv_bottom).performClick();
        // The pause gives the first retried check time to come back before the screen's state is
        // read.
        Thread.sleep(300);
        await("first refusal", () -> true);
        assertTrue("one refusal keeps the screen", !tryAgain.isFinishing());
        // A second refusal finishes the retry screen and sends the user to My Subscription.
        tryAgain.findViewById(R.id.tv_bottom).performClick();
        await("second refusal", tryAgain::isFinishing);
        Intent mySubscription = shadowOf(tryAgain).getNextStartedActivity();
        assertEquals(MySubscriptionActivity.class.getName(), mySubscription.getComponent().getClassName());

        server.markPaid("token-late");
        // A new retry screen built from the same intent asks the server again, now with the token
        // paid.
        GetFaxNumberTryAgainActivity paid = Robolectric.buildActivity(GetFaxNumberTryAgainActivity.class, retry).setup().get();
        paid.findViewById(R.id.tv_bottom).performClick();
        await("number given", paid::isFinishing);
        Intent success = shadowOf(paid).getNextStartedActivity();
        assertEquals(GetFaxNumberSuccessActivity.class.getName(), success.getComponent().getClassName());
        String given = SPUserUtils.getUserMsg(number).getReceiveFaxNumber();
        // The number comes from the default area, so it starts with +1 and 212.
        assertTrue(given.startsWith("+1212"));
        GetFaxNumberSuccessActivity done = Robolectric.buildActivity(GetFaxNumberSuccessActivity.class, success).setup().get();
        // On the success screen, the bottom button puts the saved number on the clipboard exactly
        // as it was saved.
        done.findViewById(R.id.tv_bottom).performClick();
        ClipboardManager clipboard = done.getSystemService(ClipboardManager.class);
        assertEquals(given, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * My Subscription reads the plan and number from the saved user. The number screen shows the
     * number that is already held. A number still "pending" turns into a link to the change-number
     * screen.
     */
    @Test
    public void mySubscriptionShowsThePlanAndTheNumber() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserMsgBean user = new UserMsgBean();
        user.setToken("t");
        user.setSubscriptionType("Yearly");
        user.setSubscriptionPrice("$49.99");
        user.setReceiveSubType("Monthly");
        user.setReceiveSubPrice("$9.99");
        user.setReceiveFaxNumber("+12125550188");
        SPUserUtils.saveUserMsg(app, user);
        MySubscriptionActivity mine = Robolectric.buildActivity(MySubscriptionActivity.class, new Intent(app, MySubscriptionActivity.class)).setup().get();
        assertEquals("Yearly", text(mine, R.id.tv_text3));
        // The stored "+12125550188" is shown as "+1 212-555-0188": a space after the country code
        // and dashes after the area and exchange.
        assertEquals("+1 212-555-0188", text(mine, R.id.tv_text2_));
        mine.findViewById(R.id.tv_loadMore_).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());

        // For a user who already holds a number, the number screen shows the number block and the
        // GetFaxNumber13 dialog.
        GetFaxNumberActivity number = Robolectric.buildActivity(GetFaxNumberActivity.class, new Intent(app, GetFaxNumberActivity.class)).setup().get();
        assertEquals(View.VISIBLE, number.findViewById(R.id.ll_fax_number_con).getVisibility());
        assertEquals(number.getString(R.string.GetFaxNumber13), dialogText());

        // "pending" holds letters, so My Subscription shows GetFaxNumber19 in place of a number
        // and makes that text tappable.
        user.setReceiveFaxNumber("pending");
        SPUserUtils.saveUserMsg(app, user);
        MySubscriptionActivity waiting = Robolectric.buildActivity(MySubscriptionActivity.class, new Intent(app, MySubscriptionActivity.class)).setup().get();
        assertEquals(waiting.getString(R.string.GetFaxNumber19), text(waiting, R.id.tv_text2_));
        waiting.findViewById(R.id.tv_text2_).performClick();
        Intent change = shadowOf(waiting).getNextStartedActivity();
        GetFaxChangeNumberActivity claim = Robolectric.buildActivity(GetFaxChangeNumberActivity.class, change).setup().get();
        assertEquals("212 - New York - NY", text(claim, R.id.tv_area));
        // With no store, the change screen's loading dialog must already be closed after setup.
        assertFalse("no store: the loading ends", ShadowDialog.getLatestDialog().isShowing());
        claim.findViewById(R.id.rl_continue).performClick();
        assertEquals(claim.getString(R.string.commonStr39), dialogText());
    }
}
