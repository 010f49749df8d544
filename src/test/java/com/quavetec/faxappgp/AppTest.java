package com.quavetec.faxappgp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.quavetec.faxappgp.DB.Fax;
import com.quavetec.faxappgp.activity.HomeActivity;
import com.quavetec.faxappgp.activity.NewFaxShareActivity;
import com.quavetec.faxappgp.bean.FaxItemBean;
import com.quavetec.faxappgp.util.FileUtils;
import com.quavetec.faxappgp.util.SPUserUtils;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import com.quavetec.faxappgp.http.HttpUrl;
import com.quavetec.faxappgp.stub.FaxServer;
import com.quavetec.faxappgp.util.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stand-in fax service on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected FaxServer server;

    @Before
    public void startServer() throws Exception {
        server = new FaxServer();
        Config.BASE_URL = server.url();
        HttpUrl.GET_STS_INFO = server.url() + "/invoice/images/getStsInfo";
        // FileProvider keeps the folders of the first application it served; each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    protected void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes a real JPEG page into a fax's folder and returns it as a processed page. */
    protected FaxItemBean page(Context context, String folder, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        String path = FileUtils.getSdCardPath(context, folder) + "page" + System.nanoTime() + ".jpg";
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        FaxItemBean item = new FaxItemBean();
        item.setOriginalImg(path);
        item.setCropImg(path);
        item.setHandleImg(path);
        item.setHandleSignImg(path);
        item.setHandleWidth(300);
        item.setHandleHeight(400);
        return item;
    }

    /** Hands a screen a result as if a screen it opened had answered. */
    protected void result(Activity activity, int requestCode, int resultCode, Intent data) throws Exception {
        Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        method.setAccessible(true);
        method.invoke(activity, requestCode, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the home screen and waits for the visitor login. */
    protected HomeActivity startHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await("login", () -> SPUserUtils.getUserMsg(home).getToken() != null);
        return home;
    }

    /** Starts at the home screen, logged in, and opens one of its entries. */
    protected <T extends Activity> T fromHome(int entry, Class<T> cls) throws Exception {
        HomeActivity home = startHome();
        home.findViewById(entry).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the compose screen as home does, on a fax or a new one, once the user is logged in. */
    protected NewFaxShareActivity compose(Fax fax) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewFaxShareActivity.class).putExtra("isFormHome", "1");
        if (fax != null) {
            intent.putExtra("json", new Gson().toJson(fax));
        }
        NewFaxShareActivity activity = Robolectric.buildActivity(NewFaxShareActivity.class, intent).setup().get();
        await("login", () -> SPUserUtils.getUserMsg(activity).getToken() != null);
        return activity;
    }
}
