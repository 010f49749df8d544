package com.quavetec.faxappgp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
}
