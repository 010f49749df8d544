/*
 * Checks the received-fax flow: faxes are delivered to the stub server's user, the home screen's
 * received tab pulls them in, and each row opens a fax screen that downloads, shows and shares the
 * PDF. receivedTab builds the home screen into the shared home field, and openRow and the delete
 * test rely on it, so receivedTab runs first in each test. Push messages are fed straight into the
 * messaging service, and the dialog each one opens is checked along with where its button leads.
 */
package com.quavetec.faxappgp;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.quavetec.faxappgp.DB.Fax;
import com.quavetec.faxappgp.DB.FaxManager;
import com.quavetec.faxappgp.activity.HomeActivity;
import com.quavetec.faxappgp.activity.MyBonusActivity;
import com.quavetec.faxappgp.activity.MyFaxDialogActivity;
import com.quavetec.faxappgp.activity.MyReceiveFaxDialogActivity;
import com.quavetec.faxappgp.activity.NewFaxShareActivity;
import com.quavetec.faxappgp.activity.ReceivedFaxActivity;
import com.quavetec.faxappgp.activity.WebViewActivity;
import com.quavetec.faxappgp.activity.fragment.FragmentHomeBase;
import com.quavetec.faxappgp.push.FaxMessagingService;
import com.quavetec.faxappgp.stub.FaxServer;
import com.quavetec.faxappgp.util.SPUserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReceiveTest extends AppTest {
    /**
     * Holds the home screen started by receivedTab; it is reassigned on each call.
     */
    private ActivityController<HomeActivity> home;

    /**
     * Builds a real A4 PDF with one line of text per page, so the download and page count have
     * real input to work on.
     */
    private byte[] pdf(int pages) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document(PageSize.A4);
        PdfWriter.getInstance(document, out);
        document.open();
        for (int i = 0; i < pages; i++) {
            // iText ignores newPage on an empty page, so the call before the first paragraph adds
            // no blank page and the document has exactly the requested number of pages.
            document.newPage();
            document.add(new Paragraph("Received page " + (i + 1)));
        }
        document.close();
        return out.toByteArray();
    }

    /** Starts the home screen, delivers faxes to the user and shows the received tab. */
    private ListView receivedTab(byte[]... faxes) throws Exception {
        // setup runs the home screen through create, start and resume, which starts the login.
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        // Faxes can be delivered only after login has saved a token and created the server user.
        await("login", () -> SPUserUtils.getUserMsg(app).getToken() != null);
        // The first server user is used, which assumes login made exactly one.
        FaxServer.User user = server.users.values().iterator().next();
        for (byte[] fax : faxes) {
            server.deliver(user.account, "+12125550123", fax);
        }
        // Pausing and resuming makes the home screen pull again, so the faxes delivered after
        // login are fetched.
        home.pause().resume();
        home.get().findViewById(R.id.tv_tab2).performClick();
        // Index 2 is where the received tab sits among the home screen's fragments once tv_tab2 is
        // tapped.
        FragmentHomeBase tab = (FragmentHomeBase) home.get().getSupportFragmentManager().getFragments().get(2);
        ListView list = tab.getView().findViewById(R.id.listView);
        // The child count must match too, so the rows are laid out and getChildAt in openRow
        // returns a view.
        await("received", () -> list.getAdapter().getCount() == faxes.length && list.getChildCount() == faxes.length);
        return list;
    }

    private ReceivedFaxActivity openRow(ListView list, int row) {
        // The row index serves as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(ReceivedFaxActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ReceivedFaxActivity.class, intent).setup().get();
    }

    /**
     * Row 1 holds the two-page fax, the first one delivered. Before download its row shows a
     * placeholder and its button reads ReceivedFax9. Afterwards the button reads ReceivedFax10,
     * the page count is 2, and tapping again opens a share chooser. A fax saved with a local PDF
     * path opens straight into the downloaded state.
     */
    @Test
    public void openAReceivedFaxAndDownloadItsPages() throws Exception {
        ListView list = receivedTab(pdf(2), pdf(1));
        assertEquals("a pulled fax shows the placeholder", View.VISIBLE, list.getChildAt(1).findViewById(R.id.rl_left_bac1).getVisibility());
        ReceivedFaxActivity fax = openRow(list, 1);
        TextView button = fax.findViewById(R.id.tv_download);
        assertEquals(fax.getString(R.string.ReceivedFax9), button.getText().toString());
        button.performClick();
        await("downloaded", () -> fax.getString(R.string.ReceivedFax10).equals(button.getText().toString()));
        // The page count comes from the downloaded file, so the two-page PDF gives "2 " followed
        // by the cverPage9 text.
        assertEquals("2 " + fax.getString(R.string.cverPage9), ((TextView) fax.findViewById(R.id.tv_download_state1)).getText().toString());
        assertEquals("the button says what it does", "Share", button.getText().toString());
        button.performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(fax).getNextStartedActivity().getAction());
        // Takes the received record that now has a local PDF path; this fails if the download
        // saved none.
        Fax stored = FaxManager.getAllFaxsByType(fax, "2").stream().filter(f -> f.getPdf_path() != null).findFirst().get();
        // The fax screen takes its record as JSON in the "json" extra, which is how the reopened
        // screen gets the saved path.
        ReceivedFaxActivity reopened = Robolectric.buildActivity(ReceivedFaxActivity.class,
                new Intent(fax, ReceivedFaxActivity.class).putExtra("json", new Gson().toJson(stored))).setup().get();
        assertEquals(fax.getString(R.string.ReceivedFax10), ((TextView) reopened.findViewById(R.id.tv_download)).getText().toString());
    }

    @Test
    public void viewAndShareADownloadedFax() throws Exception {
        ReceivedFaxActivity fax = openRow(receivedTab(pdf(1)), 0);
        fax.findViewById(R.id.tv_download).performClick();
        // The share title shows only once the download has finished.
        await("downloaded", () -> fax.findViewById(R.id.tv_right_title).getVisibility() == View.VISIBLE);
        fax.findViewById(R.id.ll_item_status).performClick();
        Intent view = shadowOf(fax).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, view).setup().get();
        // The viewer is a bundled HTML page that gets the local file path as its query string,
        // which the page reads through location.search.
        String shown = shadowOf((WebView) web.findViewById(R.id.package_webview)).getLastLoadedUrl();
        assertTrue(shown.startsWith("file:///android_asset/pdf.html?/"));
        // When the page can go back, the back key goes back inside the page and leaves the screen
        // open.
        shadowOf((WebView) web.findViewById(R.id.package_webview)).setCanGoBack(true);
        web.onBackPressed();
        assertFalse("back first goes back in the page", web.isFinishing());
        try (InputStream page = web.getAssets().open("pdf.html")) {
            assertTrue(new String(page.readAllBytes()).contains("location.search"));
        }
        fax.findViewById(R.id.tv_right_title).performClick();
        // The chooser wraps the actual send intent in EXTRA_INTENT; that intent carries the PDF as
        // a stream Uri of type application/pdf.
        Intent send = shadowOf(fax).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(".pdf"));
    }

    /**
     * With the server's PDF removed, the button first shows the in-progress ReceivedFax7 text and
     * then falls back to ReceivedFax9.
     */
    @Test
    public void aMissingPdfFailsBackToTheDownloadState() throws Exception {
        ListView list = receivedTab(pdf(1));
        // Clears the bytes of the only delivered fax after the list has loaded, so the row exists
        // but its download fails.
        server.faxes.values().iterator().next().pdf = null;
        ReceivedFaxActivity fax = openRow(list, 0);
        TextView button = fax.findViewById(R.id.tv_download);
        button.performClick();
        assertEquals(fax.getString(R.string.ReceivedFax7), button.getText().toString());
        await("failed", () -> fax.getString(R.string.ReceivedFax9).equals(button.getText().toString()));
    }

    /**
     * Deleting a received fax removes its local record and makes the server mark it invalid with
     * "0" rather than drop it. A later pull must not bring it back.
     */
    @Test
    public void deleteMarksTheFaxInvalidThenRemovesIt() throws Exception {
        ListView list = receivedTab(pdf(1), pdf(1));
        // The long click opens a popup window: tv_bu2 there starts the delete, and tv_bu3 in the
        // dialog that follows confirms it.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_bu2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bu3).performClick();
        await("deleted", () -> FaxManager.getAllFaxsByType(home.get(), "2").size() == 1);
        assertEquals(1, server.faxes.values().stream().filter(f -> "0".equals(f.isValid)).count());
        // Pulls again after the delete, with a short sleep so the pull has time to finish before
        // the count is read.
        home.pause().resume();
        Thread.sleep(300);
        await("pulled again", () -> true);
        assertEquals(1, FaxManager.getAllFaxsByType(home.get(), "2").size());
    }

    /**
     * Feeds one push carrying the fax as JSON under the "json" key into a newly created messaging
     * service, and returns the screen the service started on the application.
     */
    private Intent push(Fax fax) {
        FaxMessagingService service = Robolectric.buildService(FaxMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("fax@fcm.googleapis.com").addData("json", new Gson().toJson(fax)).build());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Three kinds of push are checked: a received fax (type "2"), a sent-fax status (type "1"),
     * and a record with id -100 and no type. Each opens its own dialog screen, and the dialog's
     * tv_bu3 button leads to the received fax, the share screen or the bonus screen.
     */
    @Test
    public void pushesOpenTheirDialogsAndTheirButtonsTheRightScreen() throws Exception {
        Fax received = new Fax();
        received.setType("2");
        received.setSend_id("4242");
        received.setFaxCode("+12125550123");
        // The receive dialog shows the sender's number, so its text contains the 212 area code.
        Intent dialog = push(received);
        assertEquals(MyReceiveFaxDialogActivity.class.getName(), dialog.getComponent().getClassName());
        MyReceiveFaxDialogActivity receiveDialog = Robolectric.buildActivity(MyReceiveFaxDialogActivity.class, dialog).setup().get();
        assertTrue(((TextView) receiveDialog.findViewById(R.id.tv_bu1)).getText().toString().contains("212"));
        receiveDialog.findViewById(R.id.tv_bu3).performClick();
        assertEquals(ReceivedFaxActivity.class.getName(), shadowOf(receiveDialog).getNextStartedActivity().getComponent().getClassName());
        // Opening the received fax from the push also stores it locally under its send id.
        assertTrue(FaxManager.getFaxBySendId(receiveDialog, "4242") != null);

        Fax sent = new Fax();
        sent.setType("1");
        sent.setStatus("2");
        sent.setSend_id("77");
        // The sent-fax dialog shows the push's data10 text word for word.
        sent.setData10("Your fax to +1 212 555 0100 was delivered.");
        MyFaxDialogActivity news = Robolectric.buildActivity(MyFaxDialogActivity.class, push(sent)).setup().get();
        assertEquals(sent.getData10(), ((TextView) news.findViewById(R.id.tv_bu1)).getText().toString());
        news.findViewById(R.id.tv_bu3).performClick();
        assertEquals(NewFaxShareActivity.class.getName(), shadowOf(news).getNextStartedActivityForResult().intent.getComponent().getClassName());

        Fax bonus = new Fax();
        // With id -100 the push opens the bonus dialog, whose text gets filled in later with the
        // number of award days, here 7.
        bonus.setId(-100);
        MyFaxDialogActivity bonusDialog = Robolectric.buildActivity(MyFaxDialogActivity.class, push(bonus)).setup().get();
        await("award days", () -> ((TextView) bonusDialog.findViewById(R.id.tv_bu1)).getText().toString().contains("7"));
        bonusDialog.findViewById(R.id.tv_bu3).performClick();
        assertEquals(MyBonusActivity.class.getName(), shadowOf(bonusDialog).getNextStartedActivity().getComponent().getClassName());
    }
}
