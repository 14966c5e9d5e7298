/*
 * Wraps one permission request. check runs the action at once when every permission is held.
 * Otherwise it asks for all of them under requestCode and leaves the follow-up to whichever
 * fragment receives the answer.
 */
package utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runs an action once its permissions are granted. The answer to a request reaches the activity,
 * which hands it on to its fragments; they call grantedPermission or notgrantedPermission.
 */
public class Permission {

    private final String[] permissions;
    private final Runnable granted;
    private final int requestCode;

    public Permission(String[] permissions, Runnable granted, int requestCode) {
        this.permissions = permissions;
        this.granted = granted;
        this.requestCode = requestCode;
    }

    public void check(Activity activity) {
        for (String permission : permissions) {
            // One missing permission is enough to ask again for the whole array. An empty array
            // asks for nothing and runs the action.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        granted.run();
    }

    public void grantedPermission(Activity activity) {
        granted.run();
    }

    public void notgrantedPermission(Activity activity) {
        // DownloadDialogTest expects this exact text.
        Toast.makeText(activity, "Storage permission was refused, so this cannot be done.", Toast.LENGTH_LONG).show();
    }
}
