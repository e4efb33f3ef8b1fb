/*
 * Non-cancelable rating prompt: its view and button listeners are prepared in onCreate and wrapped
 * in an AlertDialog in onCreateDialog. OK opens the app's store listing, Never records an opt-out
 * in LocalStorage before closing, and Later only closes.
 */
package com.velvimex.mods.creeperpemcpe.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velvimex.mods.creeperpemcpe.R;
import com.velvimex.mods.creeperpemcpe.utils.LocalStorage;

public class SuccessfullyDialog extends DialogFragment {
    private View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = LayoutInflater.from(requireContext()).inflate(R.layout.popup_save_full, null);
        view.findViewById(R.id.btnOk).setOnClickListener(view1 -> {
            dismiss();
            // The market: scheme needs an installed store app to handle it. When there is none,
            // ActivityNotFoundException is thrown and the same listing opens as a web URL instead.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.velvimex.mods.creeperpemcpe")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.velvimex.mods.creeperpemcpe")));
            }
        });
        view.findViewById(R.id.btnNever).setOnClickListener(view1 -> {
            // Only this button records the opt-out; OK and Later close without storing anything.
            LocalStorage.setNeverShowRateDialogAgain(requireContext());
            dismiss();
        });
        view.findViewById(R.id.btnLater).setOnClickListener(view1 -> dismiss());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = getContext();
        if (context == null)
            return super.onCreateDialog(savedInstanceState);
        return new AlertDialog.Builder(context)
                .setCancelable(false)
                .setView(view)
                .create();
    }
}
