/*
 * Checks the pieces the screens rest on, each without a screen: the local fax store,
 * TimeComparator ordering, number and price parsing, saving received records from a JSON page, the
 * first-login offer record, and ProgressDownloader against the stub server. Each test sets up its
 * own data through the app context.
 */
package com.quavetec.faxappgp;

import android.app.Application;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.quavetec.faxappgp.DB.Fax;
import com.quavetec.faxappgp.DB.FaxManager;
import com.quavetec.faxappgp.bean.FaxItemBean;
import com.quavetec.faxappgp.bean.UserMsgBean;
import com.quavetec.faxappgp.http.downLoad.ProgressDownloader;
import com.quavetec.faxappgp.http.downLoad.ProgressResponseBody;
import com.quavetec.faxappgp.util.CommonUtil;
import com.quavetec.faxappgp.util.SPUserUtils;
import com.quavetec.faxappgp.util.TextHighLight;
import com.quavetec.faxappgp.util.TimeComparator;
import com.quavetec.faxappgp.util.ValueUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the screens rest on: the local store, ordering, numbers, received records, the offer, downloads. */
public class RulesTest extends AppTest {
    /**
     * Every store and preference call in these tests goes through this one application context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds an unsaved Fax with the given type, status, send id and the three timestamps the
     * ordering test compares.
     */
    private Fax fax(String type, String status, String sendId, long created, long updated, long sent) {
        Fax fax = new Fax();
        fax.setType(type);
        fax.setStatus(status);
        fax.setSend_id(sendId);
        fax.setCreateTime(created);
        fax.setUpdateTime(updated);
        fax.setSendTime(sent);
        return fax;
    }

    /**
     * addFax writes the new row id back into the object passed in. getAllFaxsByTypeAndStatus(app,
     * "1") returns only the type "1" fax whose status is "1". updateFax changes the saved row in
     * place.
     */
    @Test
    public void theStoreSelectsByTypeStatusAndSendIdAndUpdatesInPlace() {
        Fax sending = fax("1", "1", "10", 1, 1, 1);
        Fax delivered = fax("1", "2", "11", 1, 1, 1);
        Fax draft = fax("0", null, null, 1, 1, 1);
        for (Fax fax : Arrays.asList(sending, delivered, draft)) {
            FaxManager.addFax(app, fax);
        }
        assertTrue(sending.getId() > 0);
        assertEquals(2, FaxManager.getAllFaxsByType(app, "1").size());
        // Of the two type "1" faxes, only the one with status "1" is returned.
        assertEquals(Collections.singletonList(sending.getId()), ids(FaxManager.getAllFaxsByTypeAndStatus(app, "1")));
        sending.setStatus("-1");
        FaxManager.updateFax(app, sending);
        assertTrue(FaxManager.getAllFaxsByTypeAndStatus(app, "1").isEmpty());
        // Once the status is "-1", the fax drops out of that list but is still found by its send
        // id.
        assertEquals("-1", FaxManager.getFaxBySendId(app, "10").getStatus());
        FaxManager.deleteFax(app, delivered);
        assertNull(FaxManager.getFaxBySendId(app, "11"));
        assertEquals(1, FaxManager.getAllFaxsByType(app, "0").size());
    }

    private List<Long> ids(List<Fax> faxes) {
        List<Long> ids = new ArrayList<>();
        for (Fax fax : faxes) {
            ids.add(fax.getId());
        }
        return ids;
    }

    /**
     * Mode 0 puts the newest update time first: old (900) comes before recent (300). Mode 1 puts
     * the newest send time first: recent (500) comes before old (200).
     */
    @Test
    public void newestFirstByLastChangeOrBySending() {
        Fax old = fax("1", "2", "1", 100, 900, 200);
        Fax recent = fax("1", "2", "2", 300, 300, 500);
        List<Fax> list = new ArrayList<>(Arrays.asList(recent, old));
        list.sort(new TimeComparator(0));
        assertEquals(old, list.get(0));
        list.sort(new TimeComparator(1));
        assertEquals(recent, list.get(0));
    }

    @Test
    public void numbersPagesAndPrices() {
        // Page numbers start at 1, so the third item gets "3".
        List<FaxItemBean> pages = CommonUtil.setPageNo(Arrays.asList(new FaxItemBean(), new FaxItemBean(), new FaxItemBean()));
        assertEquals("3", pages.get(2).getPageNo());
        assertEquals("2125550100", CommonUtil.StringToNumber("(212) 555-0100"));
        // The digits are grouped as a +44 number; text with letters such as "pending" is returned
        // unchanged, and judgeContainsStr is true for it.
        assertEquals("+44 20 7946 0000", CommonUtil.fromFaxCode("442079460000"));
        assertEquals("pending", CommonUtil.fromFaxCode("pending"));
        assertTrue(CommonUtil.judgeContainsStr("pending"));
        assertFalse(CommonUtil.judgeContainsStr("+12125550100"));
        // Thousands commas are dropped, and a comma followed by two final digits is read as the
        // decimal point: "$1,299.99" gives 1299.99, "₩12,000" gives 12000 and "9,99 €" gives 9.99.
        assertEquals(1299.99f, CommonUtil.extractAmountMsg("$1,299.99"), 0.001);
        assertEquals(12000f, CommonUtil.extractAmountMsg("₩12,000"), 0.001);
        assertEquals(9.99f, CommonUtil.extractAmountMsg("9,99 €"), 0.001);
        assertFalse(ValueUtils.isNotEmpty(new String[0]));
        assertTrue(ValueUtils.isNotEmpty(new String[]{"a"}));
        assertFalse(ValueUtils.isStrNotEmpty("  "));
        // Matching ignores case: "y" marks the "Y" of "New York" at index 4.
        SpannableStringBuilder marked = TextHighLight.matcherSearchContent("New York", new String[]{"y"});
        assertEquals(4, marked.getSpanStart(marked.getSpans(0, 8, ForegroundColorSpan.class)[0]));
    }

    /**
     * Saving the same received id twice keeps one record: the second pdfUrl replaces the first,
     * createTime stays 1000, and the page list stays null until a download.
     */
    @Test
    public void receivedRecordsAreStoredOnceAndUpdated() throws Exception {
        JSONArray page = new JSONArray("[{\"id\":\"7\",\"faxCode\":\"+12125550100\",\"status\":\"2\",\"createTime\":1000,\"pdfUrl\":\"http://x/7\"}]");
        CommonUtil.addReceiveFaxsForJa(app, page);
        CommonUtil.addReceiveFaxsForJa(app, new JSONArray("[{\"id\":\"7\",\"faxCode\":\"+12125550100\",\"status\":\"2\",\"createTime\":1000,\"pdfUrl\":\"http://x/7b\"}]"));
        List<Fax> received = FaxManager.getAllFaxsByType(app, "2");
        assertEquals(1, received.size());
        assertEquals("http://x/7b", received.get(0).getPdf_url());
        assertEquals(1000, received.get(0).getCreateTime());
        assertNull("no pages until it is downloaded", received.get(0).getFaxPicPathList());
    }

    /**
     * The offer record is created by the first save of a user with a token, marked new with "1"
     * and stamped with the login time. A second save keeps that time, so the countdown does not
     * restart.
     */
    @Test
    public void theOfferStartsWithTheFirstLoginOnly() {
        assertNull(SPUserUtils.getUserMsg(app).getToken());
        assertNull(SPUserUtils.getSubOfferUserMsg(app));
        UserMsgBean user = new UserMsgBean();
        user.setToken("t");
        SPUserUtils.saveUserMsg(app, user);
        long start = SPUserUtils.getSubOfferUserMsg(app).getLoginTime();
        assertEquals("1", SPUserUtils.getSubOfferUserMsg(app).getIsNewUser());
        // saveUserMsg also sets the static userMsgBean, so code reading it sees the new token.
        assertEquals("t", SPUserUtils.userMsgBean.getToken());
        SPUserUtils.saveUserMsg(app, user);
        assertEquals(start, SPUserUtils.getSubOfferUserMsg(app).getLoginTime());
    }

    /**
     * A 20000-byte file must report length 20000 first, then done with 20000, and end up saved
     * byte for byte. A missing id must end in onFail.
     */
    @Test
    public void aDownloadReportsItsProgressAndItsFailure() throws Exception {
        byte[] pdf = new byte[20000];
        Arrays.fill(pdf, (byte) 'x');
        server.deliver(serverUserAccount(), "+1", pdf);
        String id = server.faxes.keySet().iterator().next();
        File target = new File(app.getCacheDir(), "d.pdf");
        // The list is synchronized because the download callbacks and the test's checks may run on
        // different threads.
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        ProgressResponseBody.ProgressListener listener = new ProgressResponseBody.ProgressListener() {
            public void onPreExecute(long contentLength) { events.add("length " + contentLength); }
            public void update(long totalBytes, boolean done) { if (done) events.add("done " + totalBytes); }
            public void onFail() { events.add("failed"); }
        };
        new ProgressDownloader(server.url() + "/stub/pdf/" + id, target, listener).download(0);
        await("done", () -> events.contains("done 20000"));
        assertEquals("length 20000", events.get(0));
        // The short sleep gives the file time to be fully written after the done report and before
        // it is read back.
        Thread.sleep(100);
        assertArrayEquals(pdf, Files.readAllBytes(target.toPath()));
        // The same listener is reused, so "failed" can come only from this second download.
        new ProgressDownloader(server.url() + "/stub/pdf/missing", target, listener).download(0);
        await("failed", () -> events.contains("failed"));
    }

    /**
     * Starting the home screen logs in, which creates the server user whose account receives the
     * fax.
     */
    private String serverUserAccount() throws Exception {
        startHome();
        return server.users.values().iterator().next().account;
    }
}
