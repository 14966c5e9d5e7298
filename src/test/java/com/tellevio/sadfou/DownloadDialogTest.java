/*
 * Drives the launcher's Download button through Robolectric and checks what the dialog does: the
 * DownloadManager request it enqueues, the static id lists, the toasts, the permission round trip
 * and the player launch. Each test builds a fresh activity through open and presses a dialog
 * button with click. It then reads state back through request or the static lists.
 */
package com.tellevio.sadfou;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.DownloadManager.Request.VISIBILITY_HIDDEN;
import static android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.VideoView;

import com.tellevio.sadfou.activities.MainActivityDownloader;
import com.tellevio.sadfou.activities.VideoPlayerActivityDownloader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** The download dialog, opened from the launcher's link field. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {

    /**
     * The query string checks that the saved file still ends in ".mp4" and not in the query.
     */
    private static final String LINK = "https://example.com/v/clip.mp4?x=1";
    private MainActivityDownloader activity;

    @Before
    public void setUp() {
        // The lists are static and outlive each test's activity. Clearing them makes get(0) in
        // request refer to this test's download.
        MainActivityDownloader.downloadid.clear();
        MainActivityDownloader.downloadidUrls.clear();
    }

    private NewDownloadDialogFragment open(String link, boolean granted) {
        // Granting before the activity is built matters, because SettingsFragment asks for the
        // same permission when it starts, as SettingsTest shows.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        }
        activity = Robolectric.buildActivity(MainActivityDownloader.class).setup().get();
        ((EditText) activity.findViewById(R.id.editLinks)).setText(link);
        activity.findViewById(R.id.btnDownloadLinks).performClick();
        // DialogFragment.show commits asynchronously. Without running the main looper,
        // findFragmentByTag would return null even when a dialog was opened.
        shadowOf(Looper.getMainLooper()).idle();
        return (NewDownloadDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("download");
    }

    private void click(NewDownloadDialogFragment dialog, int id) {
        dialog.requireView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends the answer through the activity, which forwards it to its fragments; 123 is the code
     * the dialog asks with. idleFor also runs tasks posted with a delay of up to 500 ms.
     */
    private void answerPermission(int result) {
        activity.onRequestPermissionsResult(123, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{result});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private ShadowDownloadManager.ShadowRequest request() {
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Throws IndexOutOfBoundsException when no download was recorded.
        return shadowOf(shadowOf(manager).getRequest(MainActivityDownloader.downloadid.get(0)));
    }

    @Test
    public void downloadEnqueuesIntoTheFolderAndCloses() {
        click(open(LINK, true), R.id.btnDownload);

        assertEquals(List.of(LINK), MainActivityDownloader.downloadidUrls);
        assertEquals(LINK, request().getUri().toString());
        File target = new File(request().getDestination().getPath());
        // The file lands in the foldername folder directly under external storage, the same
        // default folder that SettingsTest sees created.
        assertEquals(new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.foldername)), target.getParentFile());
        assertTrue(target.getName().endsWith(".mp4"));
        assertEquals(VISIBILITY_VISIBLE_NOTIFY_COMPLETED, request().getNotificationVisibility());
        assertEquals("Download started ...", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("download"));
    }

    @Test
    public void refusedLinkFailsAndRecordsNothing() {
        // DownloadManager.Request accepts only http and https urls, so an ftp link throws when the
        // request is built. The test expects a failure toast and neither list touched.
        click(open("ftp://example.com/clip.mp4", true), R.id.btnDownload);

        assertTrue(MainActivityDownloader.downloadid.isEmpty());
        assertTrue(MainActivityDownloader.downloadidUrls.isEmpty());
        assertEquals("Failed. Please try again or try Other link.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingPermissionIsAskedThenDownloadGoesOnWhenGranted() {
        // Without the permission, the first click only asks for it under code 123 and enqueues
        // nothing.
        click(open(LINK, false), R.id.btnDownload);
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(MainActivityDownloader.downloadid.isEmpty());

        // Granting resumes the same download with no second click.
        answerPermission(PERMISSION_GRANTED);
        assertEquals(List.of(LINK), MainActivityDownloader.downloadidUrls);
    }

    @Test
    public void refusedPermissionTellsTheUser() {
        click(open(LINK, false), R.id.btnDownload);
        answerPermission(PERMISSION_DENIED);

        assertTrue(MainActivityDownloader.downloadid.isEmpty());
        assertEquals("Storage permission was refused, so this cannot be done.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadNotificationSwitchedOffHidesTheDownload() {
        NewDownloadDialogFragment dialog = open(LINK, true);
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        // The switch starts on, so one click turns it off. It has to happen before the Download
        // click, since the visibility is set when the request is enqueued.
        settings.findPreference(activity.getString(R.string.pref_notificationdownloader)).performClick();
        click(dialog, R.id.btnDownload);

        assertEquals(VISIBILITY_HIDDEN, request().getNotificationVisibility());
    }

    @Test
    public void watchPlaysTheLink() {
        click(open(LINK, true), R.id.btnWatch);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivityDownloader.class.getName(), intent.getComponent().getClassName());
        // The player is built from the intent the dialog started, so its video path shows that the
        // link came through as the "vid" extra.
        VideoPlayerActivityDownloader player = Robolectric.buildActivity(VideoPlayerActivityDownloader.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals(LINK, video.getVideoPath());
        // START, because the player's onCreate calls start right away.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void cancelClosesTheDialog() {
        click(open(LINK, true), R.id.btnCancel);

        // Cancel only dismisses; no id is recorded.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("download"));
        assertTrue(MainActivityDownloader.downloadid.isEmpty());
    }
}
