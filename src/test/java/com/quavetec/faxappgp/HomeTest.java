/*
 * Drives the home screen and its three tabs against the local FaxServer. Tests seed the fax store
 * through FaxManager before or after opening, then check the lists, the stored statuses and the
 * started screens. openHome keeps the ActivityController, so a test can pause and resume the same
 * screen; this resume is what pulls sent statuses and received faxes from the server. Tab
 * fragments are reached by their index in the fragment manager: 0 lists drafts, 1 sent faxes and 2
 * received faxes, as the tests' seeded types and tab clicks show.
 */
package com.quavetec.faxappgp;

import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lowagie.text.pdf.PdfReader;
import com.quavetec.faxappgp.DB.Fax;
import com.quavetec.faxappgp.DB.FaxManager;
import com.quavetec.faxappgp.activity.HomeActivity;
import com.quavetec.faxappgp.activity.NewFaxShareActivity;
import com.quavetec.faxappgp.activity.fragment.FragmentHomeBase;
import com.quavetec.faxappgp.bean.UserMsgBean;
import com.quavetec.faxappgp.stub.FaxServer;
import com.quavetec.faxappgp.util.SPUserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {
    /**
     * Kept across a test so pause().resume() applies to the very home screen the test opened.
     */
    private ActivityController<HomeActivity> controller;

    /** Starts the home screen and waits for the visitor login. */
    private HomeActivity openHome() throws Exception {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // The login completes asynchronously, and a token appearing in the saved user marks it
        // done.
        await("visitor login", () -> SPUserUtils.getUserMsg(RuntimeEnvironment.getApplication()).getToken() != null);
        return controller.get();
    }

    private FragmentHomeBase tab(HomeActivity home, int index) {
        // Relies on getFragments listing the tab fragments in tab order.
        return (FragmentHomeBase) home.getSupportFragmentManager().getFragments().get(index);
    }

    private ListView list(FragmentHomeBase tab) {
        return tab.getView().findViewById(R.id.listView);
    }

    /**
     * Creates and stores a fax of the given type and status. createTime and updateTime both take
     * time, which also makes the recipient name and the image folder distinct for each call.
     */
    private Fax fax(String type, String status, String sendId, long time) {
        Fax fax = new Fax();
        fax.setType(type);
        fax.setStatus(status);
        fax.setSend_id(sendId);
        fax.setCountryCode("1");
        fax.setFaxCode("2125550100");
        fax.setRecipientName("Ann " + time);
        fax.setCreateTime(time);
        fax.setUpdateTime(time);
        fax.setImageSrc("fax" + time);
        fax.setFaxPicPathList("[]");
        FaxManager.addFax(RuntimeEnvironment.getApplication(), fax);
        return fax;
    }

    @Test
    public void firstStartLogsInAsVisitor() throws Exception {
        openHome();
        UserMsgBean user = SPUserUtils.getUserMsg(RuntimeEnvironment.getApplication());
        // The visitor login creates exactly one user on the server and saves that user's id and
        // token locally, with plan "NO".
        assertEquals(server.users.get(user.getToken()).id, user.getId());
        assertEquals("NO", user.getSubscriptionType());
        assertEquals(1, server.users.size());
        // Any dialog opened during start must already be closed.
        assertFalse("no store: no dialog stays over home", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void draftsShowNewestFirst() throws Exception {
        // Two drafts and one sent fax: the drafts tab lists only the two of type "0", with 3000
        // ahead of 1000.
        fax("0", null, null, 1000);
        fax("0", null, null, 3000);
        fax("1", "1", "9", 5000);
        HomeActivity home = openHome();
        ListView drafts = list(tab(home, 0));
        await("drafts", () -> drafts.getAdapter().getCount() == 2);
        assertEquals(3000, ((Fax) drafts.getAdapter().getItem(0)).getCreateTime());
        assertEquals(1000, ((Fax) drafts.getAdapter().getItem(1)).getCreateTime());
    }

    @Test
    public void sentFaxesTakeTheirStatusFromTheServerOnResume() throws Exception {
        HomeActivity home = openHome();
        String userId = SPUserUtils.getUserMsg(home).getId();
        // Two faxes recorded on the server as sent by this user. After the sync, the one to
        // 2125550100 is stored with status "2" and the one to 123 with status "-1".
        FaxServer.Fax delivered = sentOnServer(userId, "+1", "2125550100");
        FaxServer.Fax failed = sentOnServer(userId, "+1", "123");
        fax("1", "1", delivered.id, 1000);
        fax("1", "1", failed.id, 2000);
        // Pausing and resuming runs the status sync; afterwards the second row of the sent tab
        // reads home8.
        controller.pause().resume();
        await("status sync", () -> "2".equals(FaxManager.getFaxBySendId(home, delivered.id).getStatus()));
        assertEquals("-1", FaxManager.getFaxBySendId(home, failed.id).getStatus());
        home.findViewById(R.id.tv_tab1).performClick();
        ListView sent = list(tab(home, 1));
        await("sent rows", () -> sent.getAdapter().getCount() == 2);
        View row = sent.getAdapter().getView(1, null, sent);
        assertEquals(home.getString(R.string.home8), ((TextView) row.findViewById(R.id.tv_4)).getText().toString());
    }

    private FaxServer.Fax sentOnServer(String userId, String code, String number) {
        FaxServer.Fax fax = new FaxServer.Fax();
        // The id is the server's current fax count plus 500, so successive calls give 500, 501 and
        // so on.
        fax.id = String.valueOf(server.faxes.size() + 500);
        fax.userId = userId;
        fax.direction = "sent";
        fax.code = code;
        fax.number = number;
        server.faxes.put(fax.id, fax);
        return fax;
    }

    @Test
    public void receivedFaxesArePulledPageByPageOnce() throws Exception {
        HomeActivity home = openHome();
        String account = server.users.values().iterator().next().account;
        for (int i = 0; i < 60; i++) {
            // Delivers 60 faxes to the logged-in account, from +12125550100 to +12125550159, which
            // the first resume must store as 60 received faxes in two pages.
            server.deliver(account, "+12125550" + (100 + i), new byte[]{'%'});
        }
        controller.pause().resume();
        await("two pages", () -> FaxManager.getAllFaxsByType(home, "2").size() == 60);
        // A second resume must not add duplicates. The 500 ms sleep gives late responses time to
        // arrive, and the always-true await idles the main looper so their callbacks run before
        // the count is checked.
        controller.pause().resume();
        Thread.sleep(500);
        await("settled", () -> true);
        assertEquals(60, FaxManager.getAllFaxsByType(home, "2").size());
        home.findViewById(R.id.tv_tab2).performClick();
        ListView received = list(tab(home, 2));
        await("received rows", () -> received.getAdapter().getCount() == 60);
    }

    @Test
    public void longPressOnDraftDeletesItAfterTheDialog() throws Exception {
        Fax keep = fax("0", null, null, 1000);
        Fax delete = fax("0", null, null, 2000);
        HomeActivity home = openHome();
        ListView drafts = list(tab(home, 0));
        await("drafts", () -> drafts.getChildCount() == 2);
        // Long-pressing row 0, the newer draft at 2000, opens a popup. Its tv_bu2 leads to a
        // dialog whose tv_bu3 deletes that draft, leaving the one at 1000.
        drafts.getOnItemLongClickListener().onItemLongClick(drafts, drafts.getChildAt(0), 0, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_bu2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_bu3).performClick();
        await("deleted", () -> drafts.getAdapter().getCount() == 1);
        List<Fax> left = FaxManager.getAllFaxsByType(home, "0");
        assertEquals(1, left.size());
        assertEquals(keep.getId(), left.get(0).getId());
        // The deleted draft is also looked up with its id used as a send id, and nothing must be
        // found.
        assertNull(FaxManager.getFaxBySendId(home, String.valueOf(delete.getId())));
    }

    @Test
    public void newFaxResultShowsTheTabOfTheFax() throws Exception {
        HomeActivity home = openHome();
        // The new-fax button starts NewFaxShareActivity with request code 8. A result with tag 0
        // shows tab 1 and hides tab 0, and tag 1 reverses that.
        home.findViewById(R.id.tv_new_fax).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(NewFaxShareActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(8, started.requestCode);
        shadowOf(home).receiveResult(started.intent, 8, new Intent().putExtra("tag", 0));
        assertTrue(tab(home, 0).isHidden());
        assertFalse(tab(home, 1).isHidden());
        shadowOf(home).receiveResult(started.intent, 8, new Intent().putExtra("tag", 1));
        assertFalse(tab(home, 0).isHidden());
        assertTrue(tab(home, 1).isHidden());
    }

    @Test
    public void longPressSharesAFaxAsPdf() throws Exception {
        Fax draft = fax("0", null, null, 1000);
        // Gives the draft at 1000 two real pages, while the draft at 900 keeps an empty page list;
        // with newest first, row 0 has pages and row 1 has none.
        draft.setFaxPicPathList(new Gson().toJson(Arrays.asList(page(RuntimeEnvironment.getApplication(), draft.getImageSrc(), Color.GRAY),
                page(RuntimeEnvironment.getApplication(), draft.getImageSrc(), Color.DKGRAY))));
        FaxManager.updateFax(RuntimeEnvironment.getApplication(), draft);
        fax("0", null, null, 900);
        HomeActivity home = openHome();
        ListView drafts = list(tab(home, 0));
        await("drafts", () -> drafts.getChildCount() == 2);
        // Sharing the draft without pages closes the loading dialog and starts nothing.
        drafts.getOnItemLongClickListener().onItemLongClick(drafts, drafts.getChildAt(1), 1, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_bu1).performClick();
        await("a fax without pages ends the loading", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull("and has no PDF to share", shadowOf(home).getNextStartedActivity());
        drafts.getOnItemLongClickListener().onItemLongClick(drafts, drafts.getChildAt(0), 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_bu1).performClick();
        await("share", () -> shadowOf(home).peekNextStartedActivity() != null);
        // The started chooser wraps the send intent. Its stream URI is read back through the
        // content resolver and must hold a PDF with two pages.
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = home.getContentResolver().openInputStream(uri)) {
            assertEquals(2, new PdfReader(in).getNumberOfPages());
        }
    }
}
