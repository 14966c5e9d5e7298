/*
 * Builds the launcher, finds the SettingsFragment placed in R.id.settings and checks its effects:
 * the default folder on storage, the folder picker round trip, the permission request made at
 * start, the two notification switches and the entries that start outside intents. Preferences are
 * read from the file named by R.string.pref_appname rather than the default shared preferences, so
 * values written by the fragment show up there.
 */
package com.tellevio.sadfou;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import androidx.preference.Preference;

import com.macao.directorypicker.directoryPicker;
import com.tellevio.sadfou.activities.MainActivityDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The settings shown under the launcher's link field. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private MainActivityDownloader activity;
    private SettingsFragment settings;

    /**
     * The permission must be granted before the activity is built, because the fragment checks it
     * as it starts and asks when it is missing.
     */
    private void start(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        }
        activity = Robolectric.buildActivity(MainActivityDownloader.class).setup().get();
        settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    private SharedPreferences preferences() {
        return activity.getSharedPreferences(activity.getString(R.string.pref_appname), Context.MODE_PRIVATE);
    }

    private Intent click(String key) {
        settings.findPreference(key).performClick();
        // Null when the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void defaultFolderIsMadeSavedAndShown() {
        start(true);
        File folder = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.foldername));

        // With the permission held at start, the folder exists, its path is stored under pref_dir
        // and it shows as the path entry's summary.
        assertTrue(folder.isDirectory());
        assertEquals(folder.getPath(), preferences().getString(activity.getString(R.string.pref_dir), null));
        assertEquals(folder.getPath(), settings.findPreference("path").getSummary());
    }

    @Test
    public void pickerChoosesAnotherFolderAndCancelKeepsIt() {
        start(true);
        Preference path = settings.findPreference("path");
        String before = path.getSummary().toString();
        path.performClick();
        // The picker is started for a result. Its request code is whatever the fragment chose, so
        // it is read back rather than fixed.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(directoryPicker.class.getName(), picker.intent.getComponent().getClassName());

        // A cancel with no data leaves the stored folder as it was.
        shadowOf(activity).callOnActivityResult(picker.requestCode, RESULT_CANCELED, null);
        assertEquals(before, preferences().getString(activity.getString(R.string.pref_dir), null));

        path.performClick();
        picker = shadowOf(activity).getNextStartedActivityForResult();
        // The result key is the constant's name, "GET_DIRECTORY_FROM_RESULTS", which
        // directoryPicker builds with String.valueOf.
        shadowOf(activity).callOnActivityResult(picker.requestCode, RESULT_OK, new Intent().putExtra("GET_DIRECTORY_FROM_RESULTS", "/storage/Movies"));
        assertEquals("/storage/Movies", preferences().getString(activity.getString(R.string.pref_dir), null));
        assertEquals("/storage/Movies", path.getSummary());
    }

    @Test
    public void missingPermissionIsAskedThenShowsFolderWhenGrantedAndTellsWhenRefused() {
        start(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // No grant at start, so building the activity alone makes the fragment ask, under its
        // GET_PERMISSION_FOR_DIR code.
        assertEquals(settings.GET_PERMISSION_FOR_DIR, request.requestCode);

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED});
        // idleFor runs tasks posted with a delay of up to 500 ms before the summary is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.foldername)).getPath(), settings.findPreference("path").getSummary());

        // The same request, answered again and now refused, must end in a toast; the earlier grant
        // does not prevent it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The app was not allowed to write to your storage."));
    }

    @Test
    public void notificationSwitchesAreSaved() {
        start(true);
        // Both switches start on, so one click each must store false. The default of true passed
        // to getBoolean keeps an unsaved value from passing the check.
        settings.findPreference(activity.getString(R.string.pref_notification)).performClick();
        settings.findPreference(activity.getString(R.string.pref_notificationdownloader)).performClick();

        assertFalse(preferences().getBoolean(activity.getString(R.string.pref_notification), true));
        assertFalse(preferences().getBoolean(activity.getString(R.string.pref_notificationdownloader), true));
    }

    @Test
    public void storeShareAndMailEntriesStartTheirIntents() {
        start(true);

        assertEquals("market://details?id=com.tellevio.sadfou", click("rateus").getDataString());
        // The share entry goes through a chooser, whose EXTRA_INTENT holds the actual ACTION_SEND
        // intent with the store link in its text.
        Intent share = click("sharethisapp").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.tellevio.sadfou"));
        assertEquals("market://search?q=pub:" + activity.getString(R.string.developer), click("moreapp").getDataString());
        // Contact opens a mailto: uri with the package name as its subject.
        Intent mail = click("contactme");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@appmaker.example?subject=com.tellevio.sadfou", mail.getDataString());
    }
}
