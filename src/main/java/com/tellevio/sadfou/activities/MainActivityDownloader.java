/*
 * Shows a link field, a Download button and the settings pane. A press splits the field into links
 * and hands them to the download dialog as its "videosList" argument. Back opens the exit dialog
 * instead of leaving. Permission answers go on to every fragment, so the one that asked can act on
 * them.
 */
package com.tellevio.sadfou.activities;

import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.tellevio.sadfou.MyExitDialog;
import com.tellevio.sadfou.NewDownloadDialogFragment;
import com.tellevio.sadfou.R;
import com.tellevio.sadfou.SettingsFragment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Launcher: a field for video links, a Download button that offers them in
 * NewDownloadDialogFragment, and the settings below.
 */
public class MainActivityDownloader extends AppCompatActivity {

    /**
     * Static, so shared by every instance and kept past recreation. DownloadDialogTest clears both
     * before each test. It reads downloadid.get(0) as the DownloadManager id of the first enqueued
     * download and expects that download's link in downloadidUrls.
     */
    public static ArrayList<Long> downloadid = new ArrayList<>();
    public static ArrayList<String> downloadidUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_downloader);
        // On recreation the fragment manager restores SettingsFragment by itself, so replacing it
        // only on a first start keeps one instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.settings, new SettingsFragment()).commit();
        }

        EditText editLinks = findViewById(R.id.editLinks);
        findViewById(R.id.btnDownloadLinks).setOnClickListener(v -> {
            String links = editLinks.getText().toString().trim();
            // The dialog reads get(0), so an empty field opens none.
            if (links.isEmpty()) {
                return;
            }
            Bundle args = new Bundle();
            // Splitting on runs of whitespace turns "a  b\nc" into [a, b, c]. The trim above
            // matters: without it " a" would split into ["", "a"].
            args.putStringArrayList("videosList", new ArrayList<>(Arrays.asList(links.split("\\s+"))));
            NewDownloadDialogFragment dialog = new NewDownloadDialogFragment();
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "download");
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back alone does not finish the activity; MainScreenTest finishes
        // it through the exit dialog's Exit entry.
        new MyExitDialog().show(getSupportFragmentManager(), "exit");
    }

    /** utils.Permission asks through this activity; the fragments act on the answer. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
