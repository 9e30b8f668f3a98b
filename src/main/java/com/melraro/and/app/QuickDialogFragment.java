/*
 * Builds a Material alert dialog from the fragment's arguments bundle and turns each button press
 * into a result for QuickDialog.deliverResult. BasicBuilder resolves string resources with its
 * context, fills the arguments and hands them to a new fragment in build. onCreateDialog reads the
 * arguments back each time the dialog is made, so the texts return when the fragment is recreated.
 * onButtonClicked merges the default result data with the pressed button before delivering it.
 */
package com.melraro.and.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * An alert whose buttons report to the host's onQuickDialogResult: the builder's default result
 * data with "which" set to QuickDialog.BUTTON_POSITIVE (code RESULT_OK) or BUTTON_NEGATIVE (code
 * RESULT_CANCELED).
 */
public class QuickDialogFragment extends DialogFragment {

    /**
     * Keys of the arguments bundle; BasicBuilder writes them, and onCreateDialog and
     * onButtonClicked read them back.
     */
    private static final String ARG_TITLE = "quick:title";
    private static final String ARG_MESSAGE = "quick:message";
    private static final String ARG_POSITIVE = "quick:positive";
    private static final String ARG_NEGATIVE = "quick:negative";
    private static final String ARG_RESULT = "quick:result";

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE));
        // A button is added only when its text was set; with neither text, the dialog has no
        // buttons.
        if (args.getString(ARG_POSITIVE) != null) {
            builder.setPositiveButton(args.getString(ARG_POSITIVE),
                    (dialog, which) -> onButtonClicked(QuickDialog.BUTTON_POSITIVE, Activity.RESULT_OK));
        }
        if (args.getString(ARG_NEGATIVE) != null) {
            builder.setNegativeButton(args.getString(ARG_NEGATIVE),
                    (dialog, which) -> onButtonClicked(QuickDialog.BUTTON_NEGATIVE, Activity.RESULT_CANCELED));
        }
        return builder.create();
    }

    /**
     * Each press starts from a fresh bundle, so the stored defaults are never changed, and
     * EXTRA_WHICH is written after them, so it wins over a key of the same name in the defaults.
     */
    private void onButtonClicked(int which, int code) {
        Bundle result = new Bundle();
        Bundle defaults = requireArguments().getBundle(ARG_RESULT);
        if (defaults != null) {
            result.putAll(defaults);
        }
        result.putInt(QuickDialog.EXTRA_WHICH, which);
        QuickDialog.deliverResult(this, code, result);
    }

    public static class BasicBuilder {
        private final Context context;
        private final Bundle args = new Bundle();
        /**
         * Kept outside the arguments and applied to the fragment in build; true unless
         * setCancelable(false) is called.
         */
        private boolean cancelable = true;

        public BasicBuilder(Context context) {
            this.context = context;
        }

        /**
         * Resource ids become strings at once through the builder's context, so the arguments hold
         * text, not ids.
         */
        public BasicBuilder setTitle(@StringRes int titleId) {
            args.putString(ARG_TITLE, context.getString(titleId));
            return this;
        }

        public BasicBuilder setMessage(String message) {
            args.putString(ARG_MESSAGE, message);
            return this;
        }

        public BasicBuilder setMessage(@StringRes int messageId) {
            return setMessage(context.getString(messageId));
        }

        public BasicBuilder setPositiveButton(String text) {
            args.putString(ARG_POSITIVE, text);
            return this;
        }

        public BasicBuilder setPositiveButton(@StringRes int textId) {
            return setPositiveButton(context.getString(textId));
        }

        public BasicBuilder setNegativeButton(@StringRes int textId) {
            args.putString(ARG_NEGATIVE, context.getString(textId));
            return this;
        }

        public BasicBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Sent back with either button.
         */
        public BasicBuilder setDefaultResultData(Bundle data) {
            args.putBundle(ARG_RESULT, data);
            return this;
        }

        /**
         * Call this after the setters: the arguments bundle and the cancelable flag are attached
         * here.
         */
        public QuickDialogFragment build() {
            QuickDialogFragment fragment = new QuickDialogFragment();
            fragment.setArguments(args);
            fragment.setCancelable(cancelable);
            return fragment;
        }
    }
}
