/*
 * requestPermission first checks each runtime permission itself and answers at once when all are
 * held. Otherwise it attaches a RequestFragment with no view to the activity; that fragment asks
 * the system in its onStart, reports the combined answer to the PermissionListener and then
 * removes itself. The activity must be a FragmentActivity because of the cast. Separately,
 * checkNotifySetting reads the app-wide notification switch, and two dialogs explain a permission
 * and offer a button to the app's system details settings.
 */
package com.quavetec.faxappgp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quavetec.faxappgp.R;

public class PermissionUtils {

    /**
     * Asks for the permissions that are not granted yet and tells the listener whether all are.
     */
    public static void requestPermission(Activity activity, PermissionListener listener, String... permissions) {
        // Starts true and ANDs each check. For example, CAMERA granted and storage denied gives
        // false. An empty permissions array counts as granted and answers at once.
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            listener.onResult(true);
            return;
        }
        // The listener and permissions go into plain fields rather than fragment arguments, and
        // commitNow runs the add immediately instead of queueing it.
        RequestFragment fragment = new RequestFragment();
        fragment.listener = listener;
        fragment.permissions = permissions;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, "permission").commitNow();
    }

    /**
     * A fragment without a view that carries one request and its answer.
     */
    public static class RequestFragment extends Fragment {
        PermissionListener listener;
        String[] permissions;

        @Override
        public void onStart() {
            super.onStart();
            // permissions is cleared after the first request, so any later onStart of the same
            // fragment does not ask again.
            if (permissions != null) {
                // Fragment.requestPermissions routes the answer to this fragment's own
                // onRequestPermissionsResult, so the fixed request code 1 cannot collide with the
                // host activity's codes.
                requestPermissions(permissions, 1);
                permissions = null;
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            // An empty results array, which the system gives when the request is cancelled, yields
            // false, unlike the empty case in requestPermission.
            boolean granted = results.length > 0;
            for (int result : results) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            // commitAllowingStateLoss is used because the answer can arrive after the activity has
            // saved its state, where a plain commit would throw.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (listener != null) {
                listener.onResult(granted);
            }
        }
    }

    /**
     * True when notifications are enabled for the whole app in system settings; this is not a
     * runtime permission check.
     */
    public static boolean checkNotifySetting(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Explains why a permission is needed, with a way to the app's settings.
     */
    public static void setupPermissionOther(Activity activity, String msg, DialogInterface.OnClickListener cancelListener) {
        // The dialog has no title. cancelListener runs when the negative button is tapped.
        showSettingsDialog(activity, null, msg, cancelListener);
    }

    public static void showSetupPermission(Activity activity, String title, String msg) {
        // With no cancel listener, the negative button only dismisses the dialog.
        showSettingsDialog(activity, title, msg, null);
    }

    /**
     * The positive button opens the system details screen for this app, found through a package:
     * URI built from getPackageName.
     */
    private static void showSettingsDialog(Activity activity, String title, String msg, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
                .setNegativeButton(R.string.home11, cancelListener)
                .setPositiveButton(R.string.permission_settings, (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null))))
                .show();
    }
}
