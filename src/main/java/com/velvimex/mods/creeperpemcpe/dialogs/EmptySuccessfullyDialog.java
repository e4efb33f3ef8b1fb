/*
 * Shows a non-cancelable dialog whose content is inflated once in onCreate, with its OK button
 * wired to dismiss. onCreateDialog, which the fragment framework calls after onCreate, wraps that
 * prepared view in an AlertDialog. Back presses and outside taps do not close it, so OK is the
 * only way out.
 */
package com.velvimex.mods.creeperpemcpe.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velvimex.mods.creeperpemcpe.R;

public class EmptySuccessfullyDialog extends DialogFragment {
    private View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = LayoutInflater.from(requireContext()).inflate(layout(), null);
        view.findViewById(R.id.btnOk).setOnClickListener(view1 -> dismiss());
    }

    /**
     * The layout shown: a message and an OK button with the id btnOk.
     */
    int layout() {
        return R.layout.popup_save_lite;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = getContext();
        // With no context attached, this falls back to the default dialog, which lacks the
        // inflated view.
        if (context == null)
            return super.onCreateDialog(savedInstanceState);
        return new AlertDialog.Builder(context)
                .setCancelable(false)
                .setView(view)
                .create();
    }
}
