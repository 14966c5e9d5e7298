/*
 * Takes a list of video URLs from the "videosList" argument, removes duplicates, and offers
 * Cancel, Watch and Download for one entry of the list. Watch and Download each wrap their action
 * in a Runnable and give it to utils.Permission under REQUEST_WRITE_STORAGE.
 * onRequestPermissionsResult later calls back through mPermission, so that field must hold the
 * latest request. A download resolves its folder through mBaseFolderPath, starts
 * downloaderFile.notificationDownloader, and records the returned id and the URL in
 * MainActivityDownloader's static lists. preferences is assigned in onCreateView, so downloader
 * and mBaseFolderPath rely on that having run first.
 */
package com.tellevio.sadfou;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.tellevio.sadfou.activities.MainActivityDownloader;
import com.tellevio.sadfou.activities.VideoPlayerActivityDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import utils.Permission;
import utils.downloaderFile;
import utils.webtools;

public class NewDownloadDialogFragment extends DialogFragment {

    private int item;
    private ArrayList<String> videos = new ArrayList<>();
    /**
     * Matched in onRequestPermissionsResult to recognise this fragment's storage request.
     */
    private final int REQUEST_WRITE_STORAGE = 123;
    private Permission mPermission;
    private SharedPreferences preferences;


    /**
     * Hides the soft keyboard when a view has focus, then starts the download. If any step of the
     * first attempt throws, the whole sequence is retried once with a fresh random name. The retry
     * appends only the id, not the URL, and does not dismiss the dialog. If the retry also fails,
     * the only result is a short toast.
     */
    void downloader(String downloadurl) {
        InputMethodManager imm;
        View focusedView = Objects.requireNonNull(getActivity()).getCurrentFocus();
        if (focusedView != null) {
            imm =
                    (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        try {
            // The target path is the folder, a separator, allinone.getRandomName(), and the
            // extension webtools derives from the URL.
            String storePath = mBaseFolderPath() + File.separator + utils.allinone.getRandomName() + webtools.getExtensionFromUrl(downloadurl);
            // Defaults to true when the key is unset. SettingsFragment's download switch writes
            // this same key.
            boolean showNotification = preferences.getBoolean(getResources().getString(R.string.pref_notificationdownloader), true);
            MainActivityDownloader.downloadid.add(downloaderFile.notificationDownloader(getActivity(), downloadurl, storePath, showNotification));
            MainActivityDownloader.downloadidUrls.add(downloadurl);
            // The toast and dismiss happen only while the dialog is showing. A download started
            // after the dialog is hidden runs without them.
            if (isVisible()) {
                Toast.makeText(getActivity(), "Download started ...", Toast.LENGTH_LONG).show();
                Objects.requireNonNull(getDialog()).dismiss();
            }
        } catch (Exception e) {
            try {
                String storePath = mBaseFolderPath() + File.separator + utils.allinone.getRandomName() + webtools.getExtensionFromUrl(downloadurl);
                boolean showNotification = preferences.getBoolean(getResources().getString(R.string.pref_notificationdownloader), true);
                MainActivityDownloader.downloadid.add(downloaderFile.notificationDownloader(getActivity(), downloadurl, storePath, showNotification));
                if (isVisible()) {
                    Toast.makeText(getActivity(), "Download started ...", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e2) {
                if (isVisible()) {
                    Toast.makeText(getActivity(), "Failed. Please try again or try Other link.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * "DEFAULT" is the sentinel for "no folder stored". A stored path is created if absent and
     * returned. Otherwise the external storage root plus R.string.foldername is created and saved
     * under pref_dir, so later calls take the first branch. File.mkdir creates only the last level
     * and its result is ignored.
     */
    String mBaseFolderPath() {
        String path;
        if (!preferences.getString(getResources().getString(R.string.pref_dir), "DEFAULT").equals("DEFAULT")) {
            path = preferences.getString(getResources().getString(R.string.pref_dir), "DEFAULT");
            if (!new File(path).exists()) {
                new File(path).mkdir();
            }
            return path;
        } else {
            path = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldername);
            if (!new File(path).exists()) {
                new File(path).mkdir();
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(getResources().getString(R.string.pref_dir), path);
            editor.apply();
            return path;
        }
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog gets its content, which is why
        // it is done here. Any exception is discarded.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        try {
           dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception exception) {
            exception.getMessage();
        }
        // A tap outside the dialog does not close it, so it closes only through its buttons or a
        // cancel such as back.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.newdownloaddialog, container, false);
        // Opens the same preferences file, named by R.string.pref_appname, that SettingsFragment
        // writes.
        preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);

        Button btncancel = rootView.findViewById(R.id.btnCancel);
        Button btnWatch = rootView.findViewById(R.id.btnWatch);
        Button btnDownload = rootView.findViewById(R.id.btnDownload);

        // Copying through a HashSet removes repeated URLs. For example, [a, b, a] becomes two
        // entries, but in the set's iteration order, so get(0) below may not be the URL that was
        // passed first.
        videos = this.getArguments().getStringArrayList("videosList");
        if (videos != null) {
            Set<String> s = new HashSet<>(videos);
            videos.clear();
            videos.addAll(s);
        }


        btncancel.setOnClickListener(v -> getDialog().dismiss());

        btnDownload.setOnClickListener(view -> {

            // Only one URL is downloaded. Each tap replaces mPermission, so the permission result
            // runs the runnable from the latest tap.
            Runnable grantedPermission = () -> downloader(videos.get(0));
            mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, grantedPermission, REQUEST_WRITE_STORAGE);
            mPermission.check(getActivity());
        });
        btnWatch.setOnClickListener(view -> {

            Runnable grantedPermission = () -> {
                Intent intent = new Intent(getActivity(), VideoPlayerActivityDownloader.class);
                intent.putExtra("vid", videos.get(0));
                Objects.requireNonNull(getActivity()).startActivity(intent);
            };
            // Watch dismisses the dialog before the permission check. The player receives the URL
            // in the "vid" extra.
            Objects.requireNonNull(getDialog()).dismiss();
            mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, grantedPermission, REQUEST_WRITE_STORAGE);
            mPermission.check(getActivity());

        });

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both outcomes are posted with a 500 ms delay through a Handler on the current thread. An
        // empty grantResults array goes to the not-granted branch.
        if (requestCode == REQUEST_WRITE_STORAGE) {
            // perhaps empty, empty is ok, we handle that.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new Handler().postDelayed(() -> mPermission.grantedPermission(getActivity()), 500);

            } else {
                new Handler().postDelayed(() -> mPermission.notgrantedPermission(getActivity()), 500);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            try {
                // Runs on every start and re-applies full width with content height. Any failure
                // is swallowed.
                Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
            } catch (Exception exception) {
                exception.getMessage();
            }
        }
    }

}
