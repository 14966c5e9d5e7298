/*
 * Shows an untitled exit prompt that spans the screen width, with two tappable areas. One opens
 * this app's store listing and the other finishes the hosting activity. Each tap logs an event
 * through allinone.logEvent. onResume re-applies the window size every time the dialog comes back
 * into view.
 */
package com.tellevio.sadfou;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

import utils.allinone;

public class MyExitDialog extends DialogFragment {

    private LinearLayout linearLayout;

    /**
     * Tries the market: scheme first. If no installed app handles it, the
     * ActivityNotFoundException branch opens the same listing as an https page instead.
     */
    private void openRateUs() {
        Uri uri;
        Intent intent;
        try {
            uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
            intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
            intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog's title area, and R.style.DialogStyle supplies the
        // theme.
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_dialog, container, false);
        // Kept in a field only so that onDestroy can empty it.
        linearLayout = view.findViewById(R.id.unitads);
        RelativeLayout btn_RateUs = view.findViewById(R.id.layoutRateUs);
        RelativeLayout btn_Exit = view.findViewById(R.id.layoutExit);


        // Rate-us opens the store and then logs, but leaves the dialog open.
        btn_RateUs.setOnClickListener(v -> {
            openRateUs();
            allinone.logEvent("layoutRateUs", "RateUsButton", "button", "rate_us_button_click");
        });

        btn_Exit.setOnClickListener(v -> {
            allinone.logEvent("layoutExit", "ExitButton", "button", "exit_button_click");
            // Closes the whole host activity, not just the dialog. requireNonNull throws if the
            // fragment is no longer attached.
            Objects.requireNonNull(getActivity()).finish();
        });

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        linearLayout.removeAllViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs in onResume, when the dialog window exists. It stretches the window to full width
        // and lets the height follow the content.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        Objects.requireNonNull(window);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

    }
}
