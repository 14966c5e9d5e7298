/*
 * Each test gets a freshly set-up launcher: JUnit builds a new instance of the class for each test
 * method, and the field initialiser runs setup() each time. Results are read from views, the
 * fragment manager and started intents.
 */
package com.tellevio.sadfou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.tellevio.sadfou.activities.MainActivityDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher's start, its empty link field and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final MainActivityDownloader activity = Robolectric.buildActivity(MainActivityDownloader.class).setup().get();

    @Test
    public void startShowsLinkFieldDownloadAndSettings() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editLinks).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnDownloadLinks).getVisibility());
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        assertTrue(settings.isVisible());
        // "path" is the folder preference's key; SettingsTest reads its summary as the chosen
        // folder.
        assertNotNull(settings.findPreference("path"));
    }

    @Test
    public void emptyLinkFieldOpensNoDialog() {
        ((EditText) activity.findViewById(R.id.editLinks)).setText("  ");
        // The field holds only spaces, which the click handler trims away before returning without
        // a dialog.
        activity.findViewById(R.id.btnDownloadLinks).performClick();
        // Running the looper gives any show transaction the chance to commit, so the null below
        // means no dialog was made.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("download"));
    }

    @Test
    public void backOffersRateUsAndExitFinishes() {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("exit").requireView();

        dialog.findViewById(R.id.layoutRateUs).performClick();
        // Rate us opens the store page as a market: uri for this package.
        assertEquals("market://details?id=com.tellevio.sadfou", shadowOf(activity).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.layoutExit).performClick();
        assertTrue(activity.isFinishing());
    }
}
