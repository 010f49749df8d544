/*
 * Drives the compose screen end to end under Robolectric. Each test opens the screen through
 * compose, clicks its views and feeds back results as the screens it starts would answer. It then
 * checks the screen, the local fax store in FaxManager and the FaxServer started by the base
 * class. The helpers build what the screen expects: addPages returns two JPEG pages as a JSON
 * list, addCover answers the cover screen with a filled Fax, and setUser and subscribe rewrite the
 * saved user so a send takes the branch under test. sentFax seeds an already sent fax straight
 * into the store, so the screen opens in that state.
 */
package com.quavetec.faxappgp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lowagie.text.pdf.PdfReader;
import com.quavetec.faxappgp.DB.Fax;
import com.quavetec.faxappgp.DB.FaxManager;
import com.quavetec.faxappgp.activity.AboutResendActivity;
import com.quavetec.faxappgp.activity.CommentActivity;
import com.quavetec.faxappgp.activity.CountryOrRegionActivity;
import com.quavetec.faxappgp.activity.CoverPageActivity;
import com.quavetec.faxappgp.activity.IllegalPromptActivity;
import com.quavetec.faxappgp.activity.MonthliSubscriptionOfferActivity;
import com.quavetec.faxappgp.activity.NewFaxShareActivity;
import com.quavetec.faxappgp.activity.SendingActivity;
import com.quavetec.faxappgp.activity.UnlimitedFaxesActivity;
import com.quavetec.faxappgp.bean.FaxItemBean;
import com.quavetec.faxappgp.bean.UserMsgBean;
import com.quavetec.faxappgp.http.HttpUrl;
import com.quavetec.faxappgp.util.CoverPageUtil;
import com.quavetec.faxappgp.util.FileUtils;
import com.quavetec.faxappgp.util.SPUserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ComposeTest extends AppTest {

    /** Answers the screen's last request for a result with the given code and "json". */
    private void answer(Activity activity, Class<?> expected, int resultCode, String json) {
        // getNextStartedActivityForResult takes the next pending start off the shadow's queue. The
        // assertion confirms the click opened the expected screen before receiveResult routes the
        // answer to onActivityResult with that start's request code.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(started.intent, resultCode, new Intent().putExtra("json", json));
    }

    /** Two pages, as the crop screen returns them. */
    private void addPages(NewFaxShareActivity activity) throws Exception {
        // Both pages are written into the folder named by the fax's image source, so the files sit
        // where the screen keeps its pages; the two colours make them distinct images.
        List<FaxItemBean> pages = Arrays.asList(page(activity, activity.mFax.getImageSrc(), Color.GRAY), page(activity, activity.mFax.getImageSrc(), Color.DKGRAY));
        // Calls onActivityResult directly with request code and result code both 6, the pair under
        // which the screen accepts this JSON list of pages.
        result(activity, 6, 6, new Intent().putExtra("json", new Gson().toJson(pages)));
    }

    private void addCover(NewFaxShareActivity activity) {
        // Clicking the add-cover row starts CoverPageActivity for a result, and answer returns
        // this Fax with result code 2.
        activity.findViewById(R.id.ll_add_cover).performClick();
        Fax cover = new Fax();
        cover.setName("Bob");
        cover.setSubject("Contract");
        cover.setMessage("See the contract");
        answer(activity, CoverPageActivity.class, 2, new Gson().toJson(cover));
    }

    private EditText number(Activity activity) {
        return activity.findViewById(R.id.et_text2);
    }

    private void setUser(Activity activity, String subscriptionType, String isBlackUser) {
        // Reads, edits and writes back the stored user, so the compose screen sees the new plan
        // and flag on its next check; the token is left unchanged.
        UserMsgBean user = SPUserUtils.getUserMsg(activity);
        user.setSubscriptionType(subscriptionType);
        user.setIsBlackUser(isBlackUser);
        SPUserUtils.saveUserMsg(activity, user);
    }

    /** A paid plan, on the server and in the app. */
    private void subscribe(Activity activity) {
        setUser(activity, "Monthly", "0");
        // The server keeps its own user record keyed by the same token; setting Monthly there as
        // well keeps the app and the server in agreement on the plan when the send reaches the
        // server.
        server.users.get(SPUserUtils.getUserMsg(activity).getToken()).subscriptionType = "Monthly";
    }

    @Test
    public void writeAFaxWithCountryNumberAndCover() throws Exception {
        NewFaxShareActivity activity = compose(null);
        // An empty query returns the full country list. Entry 2 is the one a search for "United
        // Kingdom" finds first, and picking it makes the prefix read "+ 44".
        List<Fax> countries = CountryOrRegionActivity.getList(activity, "");
        activity.findViewById(R.id.ll_ll1).performClick();
        answer(activity, CountryOrRegionActivity.class, 1, new Gson().toJson(countries.get(2)));
        List<Fax> found = CountryOrRegionActivity.getList(activity, "United Kingdom");
        assertEquals("a name is found as typed, with its space", countries.get(2).getCountry(), found.get(0).getCountry());
        assertEquals("+ 44", ((TextView) activity.findViewById(R.id.tv_text1)).getText().toString());
        // Ten digits are shown regrouped with spaces, as "020 7946 0000", and tv_text4 stays gone;
        // twelve digits make tv_text4 visible.
        number(activity).setText("2079460000");
        assertEquals("020 7946 0000", number(activity).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_text4).getVisibility());
        number(activity).setText("207946000099");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_text4).getVisibility());
        addPages(activity);
        addCover(activity);
        RecyclerView pages = activity.findViewById(R.id.lv_fax_pic);
        // The adapter reports five items for a cover and two pages, so it holds rows beyond the
        // picture list; position 2 carries the first page's label and position 3 is the one
        // deleted below.
        assertEquals(5, pages.getAdapter().getItemCount());
        assertTrue(activity.newFaxPicItemList.get(0).getCoverPage());
        // The cover is drawn again at xxhdpi, density 3.0, and must end on the same dark row, so
        // its picture does not change with screen density.
        int lastLine = lowestInk(activity.newFaxPicItemList.get(0).getHandleImg());
        RuntimeEnvironment.setQualifiers("xxhdpi");
        assertEquals("the cover is the same at density 3.0", lastLine,
                lowestInk(CoverPageUtil.getCoverPagePic(RuntimeEnvironment.getApplication(), activity.mFax, "1").getHandleImg()));
        // The assertion message ties a last dark row below row 600 to the message text having been
        // drawn.
        assertTrue("the message is drawn", lastLine > 600);
        // RecyclerView binds view holders only after measure and layout, so the list is laid out
        // 1080 wide and up to 4000 tall before findViewHolderForAdapterPosition can return one.
        pages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        pages.layout(0, 0, 1080, 4000);
        TextView firstPage = pages.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_right_cover);
        assertEquals(activity.getString(R.string.newFax12) + "1", firstPage.getText().toString());
        // The edit button puts the list into edit mode, and its label becomes newFax17. The list
        // is laid out again so the rebound rows show their delete icons.
        activity.findViewById(R.id.tv_edit).performClick();
        assertEquals(activity.getString(R.string.newFax17), ((TextView) activity.findViewById(R.id.tv_edit)).getText().toString());
        pages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        pages.layout(0, 0, 1080, 4000);
        View delete = pages.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_lfft_del);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Deleting the item at adapter position 3 leaves two entries in the picture list, with the
        // cover still at its head.
        delete.performClick();
        assertEquals(2, activity.newFaxPicItemList.size());
        assertTrue(activity.newFaxPicItemList.get(0).getCoverPage());
    }

    /** The lowest row of a cover picture that holds black text. */
    private int lowestInk(String path) {
        // Scans from the bottom row upward and each row from left to right. The first pixel with a
        // red channel under 0x80 (128) counts as ink, so on a light cover the result is the lowest
        // row of dark text; -1 means no such pixel was found.
        Bitmap cover = BitmapFactory.decodeFile(path);
        for (int y = cover.getHeight() - 1; y >= 0; y--) {
            for (int x = 0; x < cover.getWidth(); x++) {
                if (Color.red(cover.getPixel(x, y)) < 0x80) {
                    return y;
                }
            }
        }
        return -1;
    }

    /** The phone's contacts, as the contacts app answers for one picked contact. */
    public static class Contacts extends ContentProvider {
        /**
         * Answers two kinds of query. A URI under the Phone content URI gets a cursor with one
         * number column, which has a row only when the first selection argument is "7". Any other
         * URI gets one row whose id is its last path segment and whose name is Carol.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                // args[0] is the contact id in the phone query's selection; any other id yields an
                // empty cursor.
                if ("7".equals(args[0])) {
                    cursor.addRow(new Object[]{"2125550199"});
                }
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment(), "Carol"});
            return cursor;
        }

        /**
         * onCreate returns true so the provider counts as started; the write methods return null
         * or 0.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pickTheNumberFromContacts() throws Exception {
        // Registers Contacts under the contacts authority, so the screen's contact queries reach
        // it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        NewFaxShareActivity activity = compose(null);
        // The permission is granted beforehand, so the contact button goes straight to starting
        // the pick.
        shadowOf(activity).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.findViewById(R.id.iv_right_Contact).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked URI ends in 7. The contact query therefore yields Carol with id 7, and the
        // phone query for that id yields 2125550199, which must land in the name field and in the
        // fax code.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("Carol", ((EditText) activity.findViewById(R.id.et_text3)).getText().toString());
        assertEquals("2125550199", activity.mFax.getFaxCode());
    }

    @Test
    public void saveADraftAndReopenIt() throws Exception {
        NewFaxShareActivity activity = compose(null);
        number(activity).setText("2125550100");
        ((EditText) activity.findViewById(R.id.et_text3)).setText("Ann");
        addPages(activity);
        // The title-bar action saves a draft. The screen sets result code 8 with tag 1, starts
        // MonthliSubscriptionOfferActivity, and one fax of type "0" is stored.
        activity.findViewById(R.id.tv_right_title).performClick();
        assertEquals(8, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("tag", -1));
        assertEquals(MonthliSubscriptionOfferActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        List<Fax> drafts = FaxManager.getAllFaxsByType(activity, "0");
        assertEquals(1, drafts.size());

        // Reopening passes the stored draft as JSON, so the number, the name and both pages come
        // back.
        NewFaxShareActivity reopened = compose(drafts.get(0));
        assertEquals(number(activity).getText().toString(), number(reopened).getText().toString());
        assertEquals("Ann", ((EditText) reopened.findViewById(R.id.et_text3)).getText().toString());
        assertEquals(2, reopened.newFaxPicItemList.size());
        // Saving again keeps a single type "0" fax instead of adding a second one, and no offer is
        // started this time.
        reopened.findViewById(R.id.tv_right_title).performClick();
        assertEquals(1, FaxManager.getAllFaxsByType(activity, "0").size());
        assertNull("the offer shows once", shadowOf(reopened).getNextStartedActivity());
    }

    @Test
    public void backWithChangesOffersToKeepThem() throws Exception {
        NewFaxShareActivity untouched = compose(null);
        // With nothing entered, the back key finishes the screen at once.
        untouched.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue("an untouched new fax closes without a question", untouched.isFinishing());
        NewFaxShareActivity activity = compose(null);
        number(activity).setText("2125550100");
        // Down and up are both dispatched so the screen receives a full back press. Once a number
        // is typed, the screen stays open and shows a dialog headed newFax22, whose tv_bu3 button
        // stores the draft.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse("the screen waits for the answer", activity.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.newFax22), ((TextView) dialog.findViewById(R.id.tv_bu1)).getText().toString());
        dialog.findViewById(R.id.tv_bu3).performClick();
        assertEquals(1, FaxManager.getAllFaxsByType(activity, "0").size());
    }

    @Test
    public void sendChecksNumberAccountAndPlan() throws Exception {
        NewFaxShareActivity activity = compose(null);
        addPages(activity);
        // rl_buttom is the send button, and each click below meets a different check. With no
        // number nothing starts; isBlackUser "1" starts IllegalPromptActivity; plan "NO" shows a
        // commonStr8 dialog whose tv_bu3 opens UnlimitedFaxesActivity. Nothing reaches the
        // server's object store.
        activity.findViewById(R.id.rl_buttom).performClick();
        assertNull("no number, nothing is sent", shadowOf(activity).getNextStartedActivity());

        number(activity).setText("2125550100");
        setUser(activity, "Monthly", "1");
        activity.findViewById(R.id.rl_buttom).performClick();
        assertEquals(IllegalPromptActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        setUser(activity, "NO", "0");
        activity.findViewById(R.id.rl_buttom).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.commonStr8), ((TextView) dialog.findViewById(R.id.tv_bu1)).getText().toString());
        dialog.findViewById(R.id.tv_bu3).performClick();
        assertEquals(UnlimitedFaxesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(server.objects.isEmpty());
    }

    @Test
    public void sendUploadsThePdfAndOpensTheSendingScreen() throws Exception {
        NewFaxShareActivity activity = compose(null);
        // subscribe gives the user a paid plan in both the app and the server, so the send goes on
        // to the upload.
        subscribe(activity);
        number(activity).setText("2125550100");
        addPages(activity);
        addCover(activity);
        // With the credentials URL pointed at a path other than getStsInfo, the first send ends
        // with the loading dialog closed and nothing uploaded. The URL is then restored for the
        // second attempt.
        HttpUrl.GET_STS_INFO = server.url() + "/invoice/images/none";
        activity.findViewById(R.id.rl_buttom).performClick();
        await("refused credentials end the sending loader", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.objects.isEmpty());
        HttpUrl.GET_STS_INFO = server.url() + "/invoice/images/getStsInfo";
        activity.findViewById(R.id.rl_buttom).performClick();
        // After a successful send the screen finishes with tag 0. It starts SendingActivity with
        // the number prefixed by "+1 " and page count "3" (cover plus two pages), and it stores a
        // type "1" fax with status "1" whose send id the server knows. The uploaded PDF has three
        // pages.
        await("sent", activity::isFinishing);
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("tag", -1));
        Intent sending = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendingActivity.class.getName(), sending.getComponent().getClassName());
        assertEquals("+1 " + number(activity).getText(), sending.getStringExtra("sendCodeStr"));
        assertEquals("3", sending.getStringExtra("faxPage"));
        List<Fax> sent = FaxManager.getAllFaxsByType(activity, "1");
        assertEquals(1, sent.size());
        assertEquals("1", sent.get(0).getStatus());
        assertTrue(server.faxes.containsKey(sent.get(0).getSend_id()));
        byte[] pdf = server.objects.values().iterator().next();
        assertEquals(3, new PdfReader(pdf).getNumberOfPages());

        // SendingActivity is built from the Intent the compose screen started. The test waits
        // until the server's record shows three pages, and then the bottom button opens
        // CommentActivity.
        SendingActivity sendingActivity = Robolectric.buildActivity(SendingActivity.class, sending).setup().get();
        await("report", () -> "3".equals(server.faxes.get(sent.get(0).getSend_id()).faxPage));
        sendingActivity.findViewById(R.id.tv_bottom).performClick();
        assertEquals(CommentActivity.class.getName(), shadowOf(sendingActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theServiceRefusingAFreeUserShowsTheRewardDialog() throws Exception {
        NewFaxShareActivity activity = compose(null);
        // With plan "Award", the test waits for the commonStr8 dialog to arrive as the service's
        // refusal, and no sent fax is stored.
        setUser(activity, "Award", "0");
        number(activity).setText("2125550100");
        addPages(activity);
        activity.findViewById(R.id.rl_buttom).performClick();
        await("refusal", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_bu1) != null);
        assertEquals(activity.getString(R.string.commonStr8), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_bu1)).getText().toString());
        assertTrue(FaxManager.getAllFaxsByType(activity, "1").isEmpty());
    }

    /**
     * Stores a type "1" fax with send id "77" and image folder "fax77", so compose opens it as an
     * already sent fax; the status argument picks its state.
     */
    private Fax sentFax(String status) {
        Fax fax = new Fax();
        fax.setType("1");
        fax.setStatus(status);
        fax.setSend_id("77");
        fax.setCountryCode("1");
        fax.setFaxCode("2125550100");
        fax.setRecipientName("Ann");
        fax.setImageSrc("fax77");
        fax.setFaxPicPathList("[]");
        fax.setCreateTime(1000);
        FaxManager.addFax(RuntimeEnvironment.getApplication(), fax);
        return fax;
    }

    /**
     * Counts every dialog shown so far whose tv_bu1 reads home15; that text is how the
     * failure-reason dialog is told apart from other dialogs.
     */
    private long reasonDialogs(Activity activity) {
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog.findViewById(R.id.tv_bu1) != null
                && activity.getString(R.string.home15).equals(((TextView) dialog.findViewById(R.id.tv_bu1)).getText().toString())).count();
    }

    @Test
    public void aFailedFaxTellsWhyOnceAndCanBeResent() throws Exception {
        // Status "-1" with failed code "2": the first opening shows the reason dialog once and
        // sets data9 to "1" on the stored fax, and reopening from that stored copy adds no further
        // reason dialog.
        Fax fax = sentFax("-1");
        fax.setFailedCode("2");
        FaxManager.updateFax(RuntimeEnvironment.getApplication(), fax);
        NewFaxShareActivity activity = compose(fax);
        assertEquals(1, reasonDialogs(activity));
        Fax stored = FaxManager.getFaxBySendId(activity, "77");
        assertEquals("1", stored.getData9());
        NewFaxShareActivity again = compose(stored);
        assertEquals("the reason opens by itself once", 1, reasonDialogs(activity));

        // On this failed fax, the first send click sets data8 to "1" and changes the left title to
        // commonStr51; the second click starts AboutResendActivity.
        again.findViewById(R.id.rl_buttom).performClick();
        assertEquals("1", FaxManager.getFaxBySendId(activity, "77").getData8());
        assertEquals(again.getString(R.string.commonStr51), again.tv_left_title.getText().toString());
        again.findViewById(R.id.rl_buttom).performClick();
        assertEquals(AboutResendActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDeliveredFaxSharesItsPdf() throws Exception {
        // Status "2" plus a PDF built from one page makes the title action read home9 and share
        // that file.
        Fax fax = sentFax("2");
        String pdf = FileUtils.getPdf(RuntimeEnvironment.getApplication(), "sent.pdf",
                Arrays.asList(page(RuntimeEnvironment.getApplication(), "fax77", Color.GRAY)), "fax77");
        fax.setPdf_path(pdf);
        NewFaxShareActivity activity = compose(fax);
        TextView share = activity.findViewById(R.id.tv_right_title);
        assertEquals(activity.getString(R.string.home9), share.getText().toString());
        share.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started Intent is a chooser, and the send intent it wraps under EXTRA_INTENT carries
        // the type application/pdf and a stream URI ending in the file name.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).toString().endsWith("sent.pdf"));
    }
}
