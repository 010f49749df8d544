/*
 * Robolectric tests that drive the fax app's page screens by hand: adding pages from the camera,
 * the gallery, the file picker and share intents, then cropping, adjusting brightness and
 * contrast, signing and previewing them. Each step takes the intent that one screen started for a
 * result and opens that screen with it. It then hands the screen's result intent back through
 * receiveResult, so the chain of request codes is checked at each link: 909 camera, 6 crop, 4
 * adjust, 3 sign, 11 place, 10 preview. Pages travel as Gson JSON lists of FaxItemBean, either
 * directly under "json" or inside a Fax whose page-list field holds that JSON string.
 */
package com.quavetec.faxappgp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.quavetec.faxappgp.DB.Fax;
import com.quavetec.faxappgp.activity.AdjustSignActivity;
import com.luck.picture.lib.widget.MyFaxDialog1;
import com.quavetec.faxappgp.activity.BAndCActivity;
import com.quavetec.faxappgp.activity.CropAndAdjustImageActivity;
import com.quavetec.faxappgp.activity.ImportFilesActivity;
import com.quavetec.faxappgp.activity.NewFaxActivity;
import com.quavetec.faxappgp.activity.ShareActivity;
import com.quavetec.faxappgp.activity.fragment.FragmentPreviewPageItem;
import com.quavetec.faxappgp.adapter.CropAndAdjustAdapter;
import com.quavetec.faxappgp.adapter.NewFaxPicAdapter;
import com.quavetec.faxappgp.http.HttpUrl;
import com.quavetec.faxappgp.util.CommonUtil;
import com.quavetec.faxappgp.activity.PreviewActivity;
import com.quavetec.faxappgp.activity.SignActivity;
import com.quavetec.faxappgp.activity.fragment.FragmentAdjustItem;
import com.quavetec.faxappgp.activity.fragment.FragmentCropItem;
import com.quavetec.faxappgp.view.cropImage.MyCropImageView;
import com.quavetec.faxappgp.activity.AdjustImageNewActivity;
import com.quavetec.faxappgp.activity.CameraActivity;
import com.quavetec.faxappgp.activity.CropImageActivity;
import com.quavetec.faxappgp.activity.NewFaxShareActivity;
import com.quavetec.faxappgp.bean.FaxItemBean;
import com.quavetec.faxappgp.util.SPUserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * compose, page, result, await and server are neither declared here nor statically imported, so
 * they come from AppTest.
 */
public class PagesTest extends AppTest {

    /** Opens the add-file dialog and picks a choice. */
    private void addFile(Activity activity, int choice) {
        // Clicking the add-file row shows the choice dialog that the next line picks up.
        activity.findViewById(R.id.ll_add_file).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // choice is 1-based, so addFile(compose, 3) clicks tv_bu3; a choice outside 1..4 throws
        // ArrayIndexOutOfBoundsException.
        dialog.findViewById(new int[]{R.id.tv_bu1, R.id.tv_bu2, R.id.tv_bu3, R.id.tv_bu4}[choice - 1]).performClick();
    }

    private ShadowActivity.IntentForResult started(Activity activity, Class<?> expected, int requestCode) {
        // This removes the intent from the shadow's queue, so each started call checks a different
        // launch; when nothing was started it is null and the next line throws
        // NullPointerException.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // The intent is returned so the caller can open the started screen with it and later
        // address its result to the same request.
        return started;
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup runs create, start and resume with the caller's intent, so the screen reads the
        // same extras the launching screen put in.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private List<FaxItemBean> pages(Intent data) {
        // The anonymous TypeToken subclass keeps the List<FaxItemBean> element type, which Gson
        // needs to build beans rather than maps.
        return new Gson().fromJson(data.getStringExtra("json"), new TypeToken<List<FaxItemBean>>() {
        }.getType());
    }

    @Test
    public void addFromTheCameraThenCropAndAdjust() throws Exception {
        NewFaxShareActivity compose = compose(null);
        // CAMERA is granted before the choice, and the test then expects the dialog's first choice
        // to start CameraActivity with request 909.
        shadowOf(compose).grantPermissions(Manifest.permission.CAMERA);
        addFile(compose, 1);
        ShadowActivity.IntentForResult toCamera = started(compose, CameraActivity.class, 909);
        CameraActivity camera = open(CameraActivity.class, toCamera.intent);
        camera.findViewById(R.id.camera_capture_button).performClick();
        // The picture-count badge turning visible is taken as the sign that the capture has been
        // stored.
        await("capture", () -> camera.findViewById(R.id.tv_right_pic_num).getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.ll_right_into).performClick();
        assertTrue(camera.isFinishing());
        // The camera screen has finished, and its result intent is delivered to compose as the
        // answer to request 909.
        shadowOf(compose).receiveResult(toCamera.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());

        ShadowActivity.IntentForResult toCrop = started(compose, CropImageActivity.class, 6);
        // select 0 is the index of the page to show first, here the only captured page.
        assertEquals(0, toCrop.intent.getIntExtra("select", -1));
        CropImageActivity crop = open(CropImageActivity.class, toCrop.intent);
        await("crop page", () -> ((ImageView) crop.findViewById(R.id.iv_crop)).getDrawable() != null);
        crop.findViewById(R.id.tv_right_title).performClick();
        // Saving the crop starts the adjust screen asynchronously; peek leaves the intent queued
        // so that started can take and check it.
        await("to adjust", () -> shadowOf(crop).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toAdjust = started(crop, AdjustImageNewActivity.class, 4);
        AdjustImageNewActivity adjust = open(AdjustImageNewActivity.class, toAdjust.intent);
        // Back on the adjust screen sets result code 4 rather than RESULT_OK; crop forwards the
        // pages and finishes with 6, which compose reads as a crop result.
        adjust.onBackPressed();
        Intent adjusted = shadowOf(adjust).getResultIntent();
        assertEquals(4, shadowOf(adjust).getResultCode());
        shadowOf(crop).receiveResult(toAdjust.intent, 4, adjusted);
        assertEquals(6, shadowOf(crop).getResultCode());
        shadowOf(compose).receiveResult(toCrop.intent, 6, shadowOf(crop).getResultIntent());
        assertEquals(1, compose.newFaxPicItemList.size());
        // The page that comes out of the whole chain has a signed-image path that names a real
        // file.
        assertTrue(new File(compose.newFaxPicItemList.get(0).getHandleSignImg()).isFile());
    }

    /** Waits for the compose screen to open the crop screen. */
    private ShadowActivity.IntentForResult awaitCrop(NewFaxShareActivity compose) throws Exception {
        // Polls with peek so the queued launch is still there for started to consume.
        await("crop", () -> shadowOf(compose).peekNextStartedActivityForResult() != null);
        return started(compose, CropImageActivity.class, 6);
    }

    /** The pages that a screen hands the crop screen. */
    private List<FaxItemBean> cropPages(ShadowActivity.IntentForResult toCrop) {
        // The crop screen's "json" extra is a whole Fax, and its page list is itself a JSON
        // string, so it is decoded twice.
        Fax fax = new Gson().fromJson(toCrop.intent.getStringExtra("json"), Fax.class);
        return new Gson().fromJson(fax.getFaxPicPathList(), new TypeToken<List<FaxItemBean>>() {
        }.getType());
    }

    private File imageFile(NewFaxShareActivity compose, String name) throws Exception {
        File file = new File(compose.getCacheDir(), name);
        // Files.copy without REPLACE_EXISTING throws FileAlreadyExistsException if the name is
        // taken, so each name is used once per cache directory.
        Files.copy(Paths.get(page(compose, "pictures", Color.LTGRAY).getOriginalImg()), file.toPath());
        return file;
    }

    private File pdfFile(NewFaxShareActivity compose, int pages) throws Exception {
        File file = new File(compose.getCacheDir(), "doc.pdf");
        // Builds an A4 document with the OpenPDF classes, one short paragraph per page; the test
        // below counts pdfFile(compose, 2) as two pages.
        Document document = new Document(PageSize.A4);
        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        for (int i = 0; i < pages; i++) {
            document.newPage();
            document.add(new Paragraph("Page " + (i + 1)));
        }
        // close finishes writing the file, which must happen before the picker result hands the
        // file to the app.
        document.close();
        return file;
    }

    @Test
    public void addFromTheGallery() throws Exception {
        NewFaxShareActivity compose = compose(null);
        shadowOf(compose).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addFile(compose, 2);
        // The gallery choice starts the picture selector under PictureConfig.CHOOSE_REQUEST rather
        // than through the started helper.
        ShadowActivity.IntentForResult gallery = shadowOf(compose).getNextStartedActivityForResult();
        assertEquals(PictureConfig.CHOOSE_REQUEST, gallery.requestCode);
        List<LocalMedia> picked = new ArrayList<>();
        // Each name gives a separate copy of a real picture, and only its real path is set on the
        // LocalMedia.
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            LocalMedia media = new LocalMedia();
            media.setRealPath(imageFile(compose, name).getPath());
            picked.add(media);
        }
        // PictureSelector.putIntentResult wraps the picked list in the shape of the selector's own
        // result intent.
        shadowOf(compose).receiveResult(gallery.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        List<FaxItemBean> pages = cropPages(awaitCrop(compose));
        assertEquals(2, pages.size());
        // Two picks become two pages, and the second page's signed-image file exists.
        assertTrue(new File(pages.get(1).getHandleSignImg()).isFile());

        // Text bytes under a .jpg name cannot be decoded as a picture; the test only checks that
        // the loading dialog closes.
        File notAPicture = new File(compose.getCacheDir(), "c.jpg");
        Files.write(notAPicture.toPath(), "not a picture".getBytes());
        LocalMedia broken = new LocalMedia();
        broken.setRealPath(notAPicture.getPath());
        result(compose, PictureConfig.CHOOSE_REQUEST, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(broken))));
        await("a picture that cannot be read ends the loading", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void addFilesImagePdfAndText() throws Exception {
        NewFaxShareActivity compose = compose(null);
        shadowOf(compose).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addFile(compose, 3);
        ShadowActivity.IntentForResult picker = shadowOf(compose).getNextStartedActivityForResult();
        // The file choice opens the system content picker with request code 9.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(9, picker.requestCode);
        File txt = new File(compose.getCacheDir(), "note.txt");
        Files.write(txt.toPath(), "Dear Ann,\nthe contract follows.\n".getBytes());
        // Three URIs in one ClipData: a picture, a two-page PDF and a text file, expected to give
        // 1 + 2 + 1 = 4 pages.
        ClipData files = ClipData.newRawUri("files", Uri.fromFile(imageFile(compose, "a.jpg")));
        files.addItem(new ClipData.Item(Uri.fromFile(pdfFile(compose, 2))));
        files.addItem(new ClipData.Item(Uri.fromFile(txt)));
        Intent data = new Intent();
        data.setClipData(files);
        shadowOf(compose).receiveResult(picker.intent, Activity.RESULT_OK, data);
        ShadowActivity.IntentForResult toCrop = awaitCrop(compose);
        List<FaxItemBean> pages = cropPages(toCrop);
        assertEquals(4, pages.size());
        // The text file's page comes last, at index 3, and is flagged by getTxt.
        assertTrue(pages.get(3).getTxt());
        for (FaxItemBean page : pages) {
            // Every page, PDF and text ones included, must have a signed image that decodes to a
            // bitmap with width above zero.
            assertTrue(BitmapFactory.decodeFile(page.getHandleSignImg()).getWidth() > 0);
        }
        CropImageActivity crop = open(CropImageActivity.class, toCrop.intent);
        // The fragment list is read once; the await below re-checks each FragmentCropItem's view
        // until all four pictures are loaded.
        List<Fragment> shown = crop.getSupportFragmentManager().getFragments();
        await("every page shown", () -> shown.stream().filter(f -> f instanceof FragmentCropItem
                && ((ImageView) f.getView().findViewById(R.id.iv_crop)).getDrawable() != null).count() == 4);
        ((ViewPager) crop.findViewById(R.id.viewPager)).setCurrentItem(3);
        assertEquals(4, saveCrop(crop).newFaxPicItemList.size());
    }

    @Test
    public void shareIntoTheAppKeepsAtMostTwentyPages() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // This first compose screen is used only for its cache directory, to hold the 22 image
        // files.
        NewFaxShareActivity first = compose(null);
        ArrayList<Uri> images = new ArrayList<>();
        for (int i = 0; i < 22; i++) {
            images.add(Uri.fromFile(imageFile(first, "share" + i + ".jpg")));
        }
        // ACTION_SEND_MULTIPLE with an EXTRA_STREAM list is how another app shares several
        // pictures; 22 are sent and only 20 may reach the crop screen.
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setClass(app, NewFaxShareActivity.class)
                .setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
        NewFaxShareActivity compose = Robolectric.buildActivity(NewFaxShareActivity.class, share).setup().get();
        assertEquals(20, cropPages(awaitCrop(compose)).size());
    }

    @Test
    public void theImportHelpOpensAndCloses() throws Exception {
        NewFaxShareActivity compose = compose(null);
        addFile(compose, 4);
        // The fourth choice opens the import help screen with request 13, and tv_bottom closes it.
        ImportFilesActivity help = open(ImportFilesActivity.class, started(compose, ImportFilesActivity.class, 13).intent);
        help.findViewById(R.id.tv_bottom).performClick();
        assertTrue(help.isFinishing());
    }

    /** A compose screen holding two pages, as the crop screen returns them. */
    private NewFaxShareActivity composeWithPages() throws Exception {
        NewFaxShareActivity compose = compose(null);
        // Two pages in gray and dark gray, handed in as a crop result (request 6, code 6), so
        // compose holds them as if they came back from cropping.
        List<FaxItemBean> pages = Arrays.asList(page(compose, compose.mFax.getImageSrc(), Color.GRAY), page(compose, compose.mFax.getImageSrc(), Color.DKGRAY));
        result(compose, 6, 6, new Intent().putExtra("json", new Gson().toJson(pages)));
        return compose;
    }

    private View pageRow(NewFaxShareActivity compose, int index) {
        RecyclerView list = compose.findViewById(R.id.lv_fax_pic);
        // Under Robolectric the list has no child rows until it is measured and laid out: 1080
        // wide and up to 4000 tall here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        // Page index i sits at adapter position i + 1; if that row was not laid out,
        // findViewHolderForAdapterPosition returns null and itemView throws.
        return list.findViewHolderForAdapterPosition(index + 1).itemView;
    }

    /** Opens the crop screen on a page of the compose screen, its picture loaded. */
    private CropImageActivity cropPage(NewFaxShareActivity compose, int index) throws Exception {
        // Clicking a page row opens the crop screen on that page with request 6.
        pageRow(compose, index).performClick();
        ShadowActivity.IntentForResult toCrop = started(compose, CropImageActivity.class, 6);
        CropImageActivity crop = open(CropImageActivity.class, toCrop.intent);
        await("crop page", () -> ((ImageView) crop.findViewById(R.id.iv_crop)).getDrawable() != null);
        return crop;
    }

    private AdjustImageNewActivity saveCrop(CropImageActivity crop) throws Exception {
        // tv_right_title saves the crop, which then starts the adjust screen with request 4.
        crop.findViewById(R.id.tv_right_title).performClick();
        await("to adjust", () -> shadowOf(crop).peekNextStartedActivityForResult() != null);
        return open(AdjustImageNewActivity.class, started(crop, AdjustImageNewActivity.class, 4).intent);
    }

    @Test
    public void cropKeepsThePartInsideTheCorners() throws Exception {
        NewFaxShareActivity compose = composeWithPages();
        CropImageActivity crop = cropPage(compose, 1);
        MyCropImageView view = crop.findViewById(R.id.iv_crop);
        // The corners span x 50..250 and y 100..300, so the saved crop must be 250 - 50 = 200 by
        // 300 - 100 = 200 pixels.
        view.setCropPoints(new Point[]{new Point(50, 100), new Point(250, 100), new Point(250, 300), new Point(50, 300)});
        AdjustImageNewActivity adjust = saveCrop(crop);
        FaxItemBean cropped = adjust.newFaxPicItemList.get(1);
        Bitmap bitmap = BitmapFactory.decodeFile(cropped.getCropImg());
        assertEquals(200, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
        // Page 0 was not cropped, so its crop image keeps the width that compose already had.
        assertEquals(BitmapFactory.decodeFile(compose.newFaxPicItemList.get(0).getCropImg()).getWidth(),
                BitmapFactory.decodeFile(adjust.newFaxPicItemList.get(0).getCropImg()).getWidth());
    }

    @Test
    public void adjustBrightnessAndContrastThenReturnTheProcessedPages() throws Exception {
        NewFaxShareActivity compose = composeWithPages();
        CropImageActivity crop = cropPage(compose, 0);
        AdjustImageNewActivity adjust = saveCrop(crop);
        String before = adjust.newFaxPicItemList.get(0).getHandleImg();
        // tv_bu2 opens the brightness and contrast panel, whose first slider starts at 18.
        adjust.findViewById(R.id.tv_bu2).performClick();
        assertEquals(View.VISIBLE, adjust.findViewById(R.id.ll_BC).getVisibility());
        assertEquals(18, ((SeekBar) adjust.findViewById(R.id.seekbar1)).getProgress());
        await("picture to adjust", () -> ((ImageView) adjust.findViewById(R.id.iv_adjust)).getDrawable() != null);
        // Sleeps 300 ms before the sliders are moved.
        Thread.sleep(300);
        await("compressed", () -> true);
        ((SeekBar) adjust.findViewById(R.id.seekbar1)).setProgress(40);
        ((SeekBar) adjust.findViewById(R.id.seekbar2)).setProgress(120);
        adjust.findViewById(R.id.tv_right_title).performClick();
        FragmentAdjustItem page = (FragmentAdjustItem) adjust.getSupportFragmentManager().getFragments().get(0);
        // The test expects slider progress 40 to read back as a light value of 0.4.
        assertEquals(0.4f, page.getLightFloat(), 0.001);
        // Processing runs in the background, so the test polls until page 0's processed-image path
        // differs from the one before.
        await("processed", () -> !before.equals(adjust.newFaxPicItemList.get(0).getHandleImg()));
        // tv_bu3 finishes the adjust screen with the processed pages as its result.
        adjust.findViewById(R.id.tv_bu3).performClick();
        await("saved", () -> shadowOf(adjust).getResultIntent() != null);
        List<FaxItemBean> pages = pages(shadowOf(adjust).getResultIntent());
        assertEquals(2, pages.size());
        assertTrue(!before.equals(pages.get(0).getHandleImg()));
        assertTrue(new File(pages.get(0).getHandleImg()).isFile());
        // Feeding adjust's result back to crop under request 4 lets the next save send those pages
        // on, each at the same index as before.
        result(crop, 4, shadowOf(adjust).getResultCode(), shadowOf(adjust).getResultIntent());
        AdjustImageNewActivity again = saveCrop(crop);
        assertEquals("each page back in its place", pages.get(0).getHandleImg(), again.newFaxPicItemList.get(0).getHandleImg());
        assertEquals(pages.get(1).getHandleImg(), again.newFaxPicItemList.get(1).getHandleImg());
    }

    @Test
    public void signAPageAndPlaceTheSignature() throws Exception {
        NewFaxShareActivity compose = composeWithPages();
        AdjustImageNewActivity adjust = saveCrop(cropPage(compose, 0));
        // tv_bu4 opens the signing screen with request 3.
        adjust.findViewById(R.id.tv_bu4).performClick();
        ShadowActivity.IntentForResult toSign = started(adjust, SignActivity.class, 3);
        SignActivity sign = open(SignActivity.class, toSign.intent);
        // The drawing pad is the first child of fl_sign; laying it out at 600 by 300 puts the
        // touches below inside it.
        View pad = ((ViewGroup) sign.findViewById(R.id.fl_sign)).getChildAt(0);
        pad.layout(0, 0, 600, 300);
        // Down, move and up events draw one stroke from (50, 150) across to (550, 160).
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 150, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 550, 150, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 550, 160, 0));
        // Saving writes the signature to a file, passes its path as signPath and opens the placing
        // screen with request 11.
        sign.findViewById(R.id.tv_right_title).performClick();
        ShadowActivity.IntentForResult toPlace = started(sign, AdjustSignActivity.class, 11);
        assertTrue(new File(toPlace.intent.getStringExtra("signPath")).isFile());
        AdjustSignActivity place = open(AdjustSignActivity.class, toPlace.intent);
        await("page shown", () -> ((ImageView) place.findViewById(R.id.iv_adjust)).getDrawable() != null);
        place.findViewById(R.id.tv_right_title).performClick();
        assertEquals(11, shadowOf(place).getResultCode());
        // The placing result (11) goes back to sign, which finishes with 3, and the adjust screen
        // then takes it as request 3.
        shadowOf(sign).receiveResult(toPlace.intent, 11, shadowOf(place).getResultIntent());
        assertEquals(3, shadowOf(sign).getResultCode());
        shadowOf(adjust).receiveResult(toSign.intent, 3, shadowOf(sign).getResultIntent());
        String signed = adjust.newFaxPicItemList.get(0).getHandleSignImg();
        // The path in the placing screen's "json" extra becomes page 0's signed-image path.
        assertEquals(shadowOf(place).getResultIntent().getStringExtra("json"), signed);
        Bitmap picture = BitmapFactory.decodeFile(signed);
        boolean inked = false, paper = false;
        // Every second pixel is sampled. Red below 0x30 counts as ink, and red within 0x10 of
        // 0x88, the red of Color.GRAY, counts as the first page's paper; both must turn up.
        for (int x = 0; x < picture.getWidth(); x += 2) {
            for (int y = 0; y < picture.getHeight(); y += 2) {
                int red = Color.red(picture.getPixel(x, y));
                inked |= red < 0x30;
                paper |= Math.abs(red - 0x88) < 0x10;
            }
        }
        assertTrue("the signature is drawn on the page", inked && paper);
    }

    @Test
    public void previewPagesThroughAllPagesAndEditsOne() throws Exception {
        NewFaxShareActivity compose = composeWithPages();
        // Clicking the thumbnail of page index 1 opens the preview screen with request 10.
        pageRow(compose, 1).findViewById(R.id.iv_fax_pic).performClick();
        ShadowActivity.IntentForResult toPreview = started(compose, PreviewActivity.class, 10);
        PreviewActivity preview = open(PreviewActivity.class, toPreview.intent);
        TextView counter = preview.findViewById(R.id.tv_1);
        // The counter shows the one-based page and the total, so index 1 of 2 reads "2/2" and
        // index 0 reads "1/2".
        assertEquals("2/2", counter.getText().toString());
        ((ViewPager) preview.findViewById(R.id.viewPager)).setCurrentItem(0);
        assertEquals("1/2", counter.getText().toString());
        preview.findViewById(R.id.tv_right_title).performClick();
        assertEquals(CropImageActivity.class.getName(), shadowOf(preview).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The edited list replaces page 0 with a light gray page and keeps page 1, and it is
        // delivered as a crop result.
        List<FaxItemBean> edited = Arrays.asList(page(preview, compose.mFax.getImageSrc(), Color.LTGRAY), compose.newFaxPicItemList.get(1));
        result(preview, 6, 6, new Intent().putExtra("json", new Gson().toJson(edited)));
        // A second edit must send the crop screen the replaced page 0, not the one compose first
        // held.
        preview.findViewById(R.id.tv_right_title).performClick();
        assertEquals("a second edit starts from the first", edited.get(0).getHandleImg(),
                cropPages(shadowOf(preview).getNextStartedActivityForResult()).get(0).getHandleImg());
        preview.findViewById(R.id.iv_left_back).performClick();
        // Back finishes the preview with code 10, and compose still holds two pages afterwards.
        assertEquals(10, shadowOf(preview).getResultCode());
        shadowOf(compose).receiveResult(toPreview.intent, 10, shadowOf(preview).getResultIntent());
        assertEquals(2, compose.newFaxPicItemList.size());
    }

    @Test
    public void theScreensNoCodeOpensYetOpenWithTheirInputs() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Fax fax = new Fax();
        fax.setImageSrc("faxOther");
        List<FaxItemBean> pages = Arrays.asList(page(app, "faxOther", Color.GRAY), page(app, "faxOther", Color.DKGRAY));
        fax.setFaxPicPathList(new Gson().toJson(pages));
        // select 1 opens the screen on the second page, hence the counter "2/2".
        Intent withPages = new Intent(app, CropAndAdjustImageActivity.class).putExtra("json", new Gson().toJson(fax)).putExtra("select", 1);
        CropAndAdjustImageActivity cropAndAdjust = open(CropAndAdjustImageActivity.class, withPages);
        assertEquals("2/2", ((TextView) cropAndAdjust.findViewById(R.id.tv_bu1)).getText().toString());
        await("page", () -> cropAndAdjust.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FragmentPreviewPageItem));
        // getFragment(1) is the second page's fragment, and its bitmap2 is filled once its picture
        // has loaded.
        FragmentPreviewPageItem shown = ((CropAndAdjustAdapter) ((ViewPager) cropAndAdjust.findViewById(R.id.viewPager)).getAdapter()).getFragment(1);
        await("picture", () -> shown.bitmap2 != null);
        cropAndAdjust.findViewById(R.id.tv_right_title).performClick();
        cropAndAdjust.findViewById(R.id.tv_bu2_).performClick();
        // Back while the brightness and contrast tools are open closes only those tools and
        // restores the cropImage4 title.
        cropAndAdjust.onBackPressed();
        assertFalse("back leaves brightness and contrast only", cropAndAdjust.isFinishing());
        assertEquals(app.getString(R.string.cropImage4), cropAndAdjust.tv_left_title.getText().toString());
        cropAndAdjust.findViewById(R.id.tv_bu2_).performClick();
        cropAndAdjust.findViewById(R.id.tv_right_title).performClick();
        assertTrue("saving untouched sliders keeps the picture", shown.bitmap2 != null);

        Bitmap cropped = BitmapFactory.decodeFile(pages.get(0).getHandleImg());
        // BAndCActivity reads its picture from the static AdjustImageNewActivity.mBitmapCrop, so
        // that field is set before the screen opens.
        AdjustImageNewActivity.mBitmapCrop = cropped;
        BAndCActivity bAndC = open(BAndCActivity.class, new Intent(app, BAndCActivity.class));
        assertTrue(((ImageView) bAndC.findViewById(R.id.iv_crop)).getDrawable() != null);
        bAndC.findViewById(R.id.tv_right_title).performClick();
        // Saving finishes with code 5 and puts a new bitmap object into the same static field.
        assertEquals(5, shadowOf(bAndC).getResultCode());
        assertTrue("the adjusted picture is handed back", AdjustImageNewActivity.mBitmapCrop != cropped);

        NewFaxActivity older = open(NewFaxActivity.class, new Intent(app, NewFaxActivity.class).putExtra("json", new Gson().toJson(fax)));
        assertEquals(2, ((RecyclerView) older.findViewById(R.id.lv_fax_pic)).getAdapter().getItemCount());
        // The upload URL is pointed at the test server, and the test expects the upload there to
        // be refused and the loading dialog to close.
        HttpUrl.ALI_YUN_UPLOAD = server.url() + "/images/aLiYunUpload";
        ((TextView) older.findViewById(R.id.et_text2)).setText("2125550100");
        older.findViewById(R.id.tv_buttom).performClick();
        await("a refused upload ends the loading", () -> !ShadowDialog.getLatestDialog().isShowing());

        ShareActivity share = open(ShareActivity.class, new Intent(Intent.ACTION_SEND).setClass(app, ShareActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(pages.get(0).getHandleImg()))));
        // ShareActivity given an ACTION_SEND stream finishes straight away.
        assertTrue(share.isFinishing());

        // The rows are numbered by CommonUtil.setPageNo, so row 1 reads the newFax13 text followed
        // by " 2".
        NewFaxPicAdapter adapter = new NewFaxPicAdapter(share, CommonUtil.setPageNo(pages), v -> { });
        View row = adapter.getView(1, null, null);
        assertEquals(app.getString(R.string.newFax13) + " 2", ((TextView) row.findViewById(R.id.tv_right_page)).getText().toString());

        MyFaxDialog1 dialog = new MyFaxDialog1(older);
        // A one-element array serves as a holder that the listener lambda can write to.
        int[] chosen = new int[1];
        dialog.setOnChoosedListener(flag -> chosen[0] = flag);
        dialog.show();
        assertEquals(app.getString(R.string.addDocuments1), ((TextView) dialog.findViewById(R.id.tv_bu1)).getText().toString());
        assertEquals(app.getString(R.string.addDocuments2), ((TextView) dialog.findViewById(R.id.tv_bu2)).getText().toString());
        assertEquals(app.getString(R.string.home11), ((TextView) dialog.findViewById(R.id.tv_bu3)).getText().toString());
        dialog.findViewById(R.id.tv_bu3).performClick();
        assertEquals(3, chosen[0]);
    }
}
