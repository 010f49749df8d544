/*
 * Finds the launcher activity by asking the package manager which activity answers this app's
 * MAIN/LAUNCHER intent, then runs it through Robolectric with that same intent. It waits until the
 * visitor login has stored a user token, so the home screen it prints and draws shows a logged-in
 * state. The `server` and `await` members are not declared here, so they come from AppTest.
 */
package com.quavetec.faxappgp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quavetec.faxappgp.util.SPUserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see the README): runs the stand-in fax service and the manifest's launcher
 * activity under Robolectric, lets it settle, prints what the home screen shows and saves a
 * screenshot to target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first match is taken; a manifest with no launcher activity makes `get(0)` throw.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // `setup()` runs the activity through create, start, post-create, resume and visible
        // before the view tree is read.
        Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
        // A non-null token means the login call has answered and its user was saved.
        await("visitor login", () -> SPUserUtils.getUserMsg(activity).getToken() != null);
        Thread.sleep(500);
        await("settled", () -> true);
        System.out.println("=== " + info.activityInfo.name + " (stand-in fax service at " + server.url() + ")");
        print(activity.getWindow().getDecorView(), "");
        View root = activity.getWindow().getDecorView();
        // Measuring with EXACTLY fixes the root at 1080 x 1920 whatever the window size is. The
        // `layout` call must follow, or `draw` paints views that have no size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path is resolved against the working directory, and the target folder must
        // already exist.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screenshot: target/home.png");
    }

    /** Prints the visible texts and list rows, indented by depth. */
    private void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ListView) {
            // The count comes from the adapter, so it includes rows that are not on screen.
            System.out.println(indent + "[list: " + ((ListView) view).getAdapter().getCount() + " rows]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level adds two spaces: a text three groups below the decor view is printed
                // after six spaces.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
