/*
 * Builds the settings screen from R.xml.preference and wires its entries: the download folder, two
 * notification switches, and rate, share, more-apps and contact links. The folder and switch
 * values live in the preferences file named by R.string.pref_appname, the same file the download
 * dialog reads. Storage access goes through utils.Permission with GET_PERMISSION_FOR_DIR. The
 * runnable held in mPermission at the time decides what a grant does: show the folder in the
 * summary, or launch directoryPicker, whose result onActivityResult stores.
 */
package com.tellevio.sadfou;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.macao.directorypicker.directoryPicker;
import com.macao.directorypicker.directoryPickerConfig;

import java.io.File;
import java.util.Objects;

import utils.Permission;
import utils.allinone;

public class SettingsFragment extends PreferenceFragmentCompat {

    Preference contactme, rateus, sharethisapp, moreapp, path;
    /**
     * Passed both as an extra and to startActivityForResult, and checked again in
     * onActivityResult.
     */
    int REQUEST_DIRECTORY = 198;
    SharedPreferences preferences;
    String folderName;
    Permission mPermission;
    /**
     * Shared by both folder-related permission requests; mPermission tells them apart.
     */
    final int GET_PERMISSION_FOR_DIR = 1920;

    void dirPicker() {
        // Picker options are passed as extras keyed by String.valueOf of directoryPickerConfig
        // constants. The result is read back with the same encoding.
        Intent intent = new Intent(getActivity(), directoryPicker.class);
        intent.putExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE), true);
        intent.putExtra(String.valueOf(directoryPickerConfig.ACTIVITY_CODE_REQUEST), REQUEST_DIRECTORY);
        startActivityForResult(intent, REQUEST_DIRECTORY);
    }

    /**
     * Same folder resolution as the download dialog. On first use it stores the default path under
     * pref_dir.
     */
    String mBaseFolderPath() {
        String path;
        if (!preferences.getString(getResources().getString(R.string.pref_dir), "DEFAULT").equals("DEFAULT")) {
            path = preferences.getString(getResources().getString(R.string.pref_dir), "DEFAULT");
            if (!new File(path).exists()) {
                new File(path).mkdir();
            }
        } else {
            path = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldername);
            if (!new File(path).exists()) {
                new File(path).mkdir();
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(getResources().getString(R.string.pref_dir), path);
            editor.apply();
        }
        return path;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is stored only when requestCode matches and data is non-null; resultCode is
        // not consulted. The chosen path is written under pref_dir and also shown as the folder
        // summary.
        if (requestCode == REQUEST_DIRECTORY && data != null) {
            // This local variable shadows the field but opens the same preferences file.
            SharedPreferences preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(getResources().getString(R.string.pref_dir), data.getStringExtra(String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS)));
            editor.apply();
            path.setSummary(data.getStringExtra(String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS)));
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preference);

        rateus = findPreference("rateus");
        sharethisapp = findPreference("sharethisapp");
        moreapp = findPreference("moreapp");
        path = findPreference("path");
        contactme = findPreference("contactme");

        preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
        folderName = getResources().getString(R.string.foldername);

        // When creation is granted, the folder summary shows the resolved path. Resolving it may
        // write the default folder into preferences.
        Runnable grantedPermission = () -> path.setSummary(mBaseFolderPath());
        mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, grantedPermission, GET_PERMISSION_FOR_DIR);
        mPermission.check(getActivity());

        SwitchPreferenceCompat notificationSwitch = findPreference(getResources().getString(R.string.pref_notification));
        // Both switches start from the stored value and default to true, matching the default the
        // downloader reads.
        notificationSwitch.setChecked(preferences.getBoolean(getString(R.string.pref_notification), true));

        // Returning true accepts the change. The listener copies the new value into the named
        // preferences file, where the other code reads it.
        notificationSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean isVisible = (boolean) newValue;
            SharedPreferences preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(getResources().getString(R.string.pref_notification), isVisible);
            editor.apply();
            return true;
        });

        SwitchPreferenceCompat downloadNotificationSwitch = findPreference(getResources().getString(R.string.pref_notificationdownloader));
        downloadNotificationSwitch.setChecked(preferences.getBoolean(getString(R.string.pref_notificationdownloader), true));

        // Same pattern for the download-notification key that NewDownloadDialogFragment.downloader
        // reads.
        downloadNotificationSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean isVisible = (boolean) newValue;
            SharedPreferences preferences = Objects.requireNonNull(getActivity()).getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(getResources().getString(R.string.pref_notificationdownloader), isVisible);
            editor.apply();
            return true;
        });

        path.setOnPreferenceClickListener(preference -> {
            // Replaces mPermission with a runnable that opens the picker. After this, a later
            // grant opens the picker instead of refreshing the summary.
            Runnable grantedPermissionDir = this::dirPicker;
            mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, grantedPermissionDir, GET_PERMISSION_FOR_DIR);
            mPermission.check(getActivity());
            return true;
        });

        // Tries the store app first and falls back to the https listing if no app handles market:
        // links.
        rateus.setOnPreferenceClickListener(preference -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Objects.requireNonNull(getActivity()).getPackageName())));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + Objects.requireNonNull(getActivity()).getPackageName())));
            }
            return true;
        });

        sharethisapp.setOnPreferenceClickListener(preference -> {
            // Shares promotional text with this package's listing link through allinone.textShare.
            allinone.textShare("Have a look at best videos donwloader for #Facebook, #Instagram, #Whatsapp \n https://play.google.com/store/apps/details?id=" + Objects.requireNonNull(getActivity()).getPackageName() + " \n", Objects.requireNonNull(getActivity()));
            return true;
        });

        moreapp.setOnPreferenceClickListener(preference -> {
            try {
                // Searches the store by the publisher name in R.string.developer, with the same
                // https fallback.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + getResources().getString(R.string.developer))));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:" + getResources().getString(R.string.developer))));
            }
            return true;
        });

        contactme.setOnPreferenceClickListener(preference -> {
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // ACTION_SENDTO with a mailto URI whose subject is the URL-encoded package name.
                // Any failure, such as no handling app, is swallowed.
                intent.setData(Uri.parse("mailto:support@appmaker.example?subject=" + Uri.encode(Objects.requireNonNull(getActivity()).getPackageName())));
                startActivity(intent);
            } catch (Exception e) {
                e.getStackTrace();
            }
            return true;
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == GET_PERMISSION_FOR_DIR) {
            // perhaps empty, empty is ok, we handle that.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On grant this runs mPermission's runnable: the folder summary, or the picker
                // after a tap on the folder setting.
                new Handler().postDelayed(() -> {
                    mPermission.grantedPermission(getActivity());
                }, 500);

            } else {
                // A denial runs no runnable and only shows a long toast after the same 500 ms
                // delay.
                new Handler().postDelayed(() -> Toast.makeText(getActivity(), "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show(), 500);
            }
        }
    }

}
