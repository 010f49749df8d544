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
import android.view.View;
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
import com.quavetec.faxappgp.activity.ImportFilesActivity;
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
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PagesTest extends AppTest {

    private NewFaxShareActivity compose() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewFaxShareActivity.class).putExtra("isFormHome", "1");
        NewFaxShareActivity activity = Robolectric.buildActivity(NewFaxShareActivity.class, intent).setup().get();
        await("login", () -> SPUserUtils.getUserMsg(activity).getToken() != null);
        return activity;
    }

    /** Opens the add-file dialog and picks a choice. */
    private void addFile(Activity activity, int choice) {
        activity.findViewById(R.id.ll_add_file).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(new int[]{R.id.tv_bu1, R.id.tv_bu2, R.id.tv_bu3, R.id.tv_bu4}[choice - 1]).performClick();
    }

    private ShadowActivity.IntentForResult started(Activity activity, Class<?> expected, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private List<FaxItemBean> pages(Intent data) {
        return new Gson().fromJson(data.getStringExtra("json"), new TypeToken<List<FaxItemBean>>() {
        }.getType());
    }

    @Test
    public void addFromTheCameraThenCropAndAdjust() throws Exception {
        NewFaxShareActivity compose = compose();
        shadowOf(compose).grantPermissions(Manifest.permission.CAMERA);
        addFile(compose, 1);
        ShadowActivity.IntentForResult toCamera = started(compose, CameraActivity.class, 909);
        CameraActivity camera = open(CameraActivity.class, toCamera.intent);
        camera.findViewById(R.id.camera_capture_button).performClick();
        await("capture", () -> camera.findViewById(R.id.tv_right_pic_num).getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.ll_right_into).performClick();
        assertTrue(camera.isFinishing());
        shadowOf(compose).receiveResult(toCamera.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());

        ShadowActivity.IntentForResult toCrop = started(compose, CropImageActivity.class, 6);
        assertEquals(0, toCrop.intent.getIntExtra("select", -1));
        CropImageActivity crop = open(CropImageActivity.class, toCrop.intent);
        await("crop page", () -> ((ImageView) crop.findViewById(R.id.iv_crop)).getDrawable() != null);
        crop.findViewById(R.id.tv_right_title).performClick();
        await("to adjust", () -> shadowOf(crop).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toAdjust = started(crop, AdjustImageNewActivity.class, 4);
        AdjustImageNewActivity adjust = open(AdjustImageNewActivity.class, toAdjust.intent);
        adjust.onBackPressed();
        Intent adjusted = shadowOf(adjust).getResultIntent();
        assertEquals(4, shadowOf(adjust).getResultCode());
        shadowOf(crop).receiveResult(toAdjust.intent, 4, adjusted);
        assertEquals(6, shadowOf(crop).getResultCode());
        shadowOf(compose).receiveResult(toCrop.intent, 6, shadowOf(crop).getResultIntent());
        assertEquals(1, compose.newFaxPicItemList.size());
        assertTrue(new File(compose.newFaxPicItemList.get(0).getHandleSignImg()).isFile());
    }

    /** Waits for the compose screen to open the crop screen and returns the pages it hands over. */
    private List<FaxItemBean> awaitCrop(NewFaxShareActivity compose) throws Exception {
        await("crop", () -> shadowOf(compose).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toCrop = started(compose, CropImageActivity.class, 6);
        Fax fax = new Gson().fromJson(toCrop.intent.getStringExtra("json"), Fax.class);
        return new Gson().fromJson(fax.getFaxPicPathList(), new TypeToken<List<FaxItemBean>>() {
        }.getType());
    }

    private File imageFile(NewFaxShareActivity compose, String name) throws Exception {
        File file = new File(compose.getCacheDir(), name);
        Files.copy(Paths.get(page(compose, "pictures", Color.LTGRAY).getOriginalImg()), file.toPath());
        return file;
    }

    private File pdfFile(NewFaxShareActivity compose, int pages) throws Exception {
        File file = new File(compose.getCacheDir(), "doc.pdf");
        Document document = new Document(PageSize.A4);
        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        for (int i = 0; i < pages; i++) {
            document.newPage();
            document.add(new Paragraph("Page " + (i + 1)));
        }
        document.close();
        return file;
    }

    @Test
    public void addFromTheGallery() throws Exception {
        NewFaxShareActivity compose = compose();
        shadowOf(compose).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addFile(compose, 2);
        ShadowActivity.IntentForResult gallery = shadowOf(compose).getNextStartedActivityForResult();
        assertEquals(PictureConfig.CHOOSE_REQUEST, gallery.requestCode);
        List<LocalMedia> picked = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            LocalMedia media = new LocalMedia();
            media.setRealPath(imageFile(compose, name).getPath());
            picked.add(media);
        }
        shadowOf(compose).receiveResult(gallery.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        List<FaxItemBean> pages = awaitCrop(compose);
        assertEquals(2, pages.size());
        assertTrue(new File(pages.get(1).getHandleImg()).isFile());
    }

    @Test
    public void addFilesImagePdfAndText() throws Exception {
        NewFaxShareActivity compose = compose();
        shadowOf(compose).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addFile(compose, 3);
        ShadowActivity.IntentForResult picker = shadowOf(compose).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(9, picker.requestCode);
        File txt = new File(compose.getCacheDir(), "note.txt");
        Files.write(txt.toPath(), "Dear Ann,\nthe contract follows.\n".getBytes());
        ClipData files = ClipData.newRawUri("files", Uri.fromFile(imageFile(compose, "a.jpg")));
        files.addItem(new ClipData.Item(Uri.fromFile(pdfFile(compose, 2))));
        files.addItem(new ClipData.Item(Uri.fromFile(txt)));
        Intent data = new Intent();
        data.setClipData(files);
        shadowOf(compose).receiveResult(picker.intent, Activity.RESULT_OK, data);
        List<FaxItemBean> pages = awaitCrop(compose);
        assertEquals(4, pages.size());
        assertTrue(pages.get(3).getTxt());
        for (FaxItemBean page : pages) {
            assertTrue(BitmapFactory.decodeFile(page.getHandleImg()).getWidth() > 0);
        }
    }

    @Test
    public void shareIntoTheAppKeepsAtMostTwentyPages() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NewFaxShareActivity first = compose();
        ArrayList<Uri> images = new ArrayList<>();
        for (int i = 0; i < 22; i++) {
            images.add(Uri.fromFile(imageFile(first, "share" + i + ".jpg")));
        }
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setClass(app, NewFaxShareActivity.class)
                .setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
        NewFaxShareActivity compose = Robolectric.buildActivity(NewFaxShareActivity.class, share).setup().get();
        assertEquals(20, awaitCrop(compose).size());
    }

    @Test
    public void theImportHelpOpensAndCloses() throws Exception {
        NewFaxShareActivity compose = compose();
        addFile(compose, 4);
        ImportFilesActivity help = open(ImportFilesActivity.class, started(compose, ImportFilesActivity.class, 13).intent);
        help.findViewById(R.id.tv_bottom).performClick();
        assertTrue(help.isFinishing());
    }
}
