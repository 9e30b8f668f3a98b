/*
 * Bottom sheet base whose Builder stores a layout id and button labels in the arguments.
 * onCreateView stacks that layout above a row of borderless buttons. Each button reports through
 * onButtonClicked, then setResult, to QuickDialog.deliverResult, which hands the result to the
 * fragment or activity that showed the sheet. Without a layout argument the normal onCreateView
 * runs, and the subclass supplies its own view. In both cases initLayout runs after the view
 * exists. show without a tag uses the class name as the tag.
 */
package com.melraro.and.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;

/**
 * A bottom sheet whose view is set up in initLayout. Subclasses either make their own view in
 * onCreateView, or get one from their Builder: its layout above a row of buttons, which call
 * onButtonClicked with QuickDialog.BUTTON_POSITIVE (code RESULT_OK) or BUTTON_NEGATIVE (code
 * RESULT_CANCELED).
 */
public class QuickBottomSheetDialogFragment extends BottomSheetDialogFragment {

    private static final String ARG_LAYOUT = "quick:layout";
    private static final String ARG_POSITIVE = "quick:positive";
    private static final String ARG_NEGATIVE = "quick:negative";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        // A missing Bundle, or a layout of 0 (which getInt also returns for an absent key), falls
        // back to the superclass view.
        if (args == null || args.getInt(ARG_LAYOUT) == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // Inflated straight into the vertical root, so the content sits above the button row added
        // after it.
        inflater.inflate(args.getInt(ARG_LAYOUT), root, true);
        LinearLayout buttons = new LinearLayout(inflater.getContext());
        buttons.setGravity(Gravity.END);
        // Negative is added before positive, so the positive button ends up at the end of the
        // end-aligned row.
        addButton(buttons, args.getString(ARG_NEGATIVE), QuickDialog.BUTTON_NEGATIVE, Activity.RESULT_CANCELED);
        addButton(buttons, args.getString(ARG_POSITIVE), QuickDialog.BUTTON_POSITIVE, Activity.RESULT_OK);
        root.addView(buttons);
        return root;
    }

    private void addButton(LinearLayout bar, @Nullable String text, int which, int code) {
        // A label that was never set leaves its button out; with neither label set, the row is
        // empty.
        if (text != null) {
            // The borderless button style is passed as the default style attribute, so the buttons
            // draw without a background.
            Button button = new MaterialButton(bar.getContext(), null, androidx.appcompat.R.attr.borderlessButtonStyle);
            button.setText(text);
            // No extra Bundle is passed, so the result holds only the button value.
            button.setOnClickListener(v -> onButtonClicked(which, code, null));
            bar.addView(button);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLayout(view);
    }

    /**
     * Called once the view exists.
     */
    protected void initLayout(@NonNull View view) {
    }

    /**
     * Hands the extra, with "which" set, to the host and closes the sheet.
     */
    protected void onButtonClicked(int which, int code, @Nullable Bundle extra) {
        // A passed extra is changed in place and handed on, not copied.
        Bundle result = extra == null ? new Bundle() : extra;
        result.putInt(QuickDialog.EXTRA_WHICH, which);
        // The result is delivered before dismiss, while the sheet is still attached to its parent
        // and activity.
        setResult(code, result);
        dismiss();
    }

    /**
     * Hands the code and data to the host's onQuickDialogResult, under this sheet's tag.
     */
    public void setResult(int code, Bundle data) {
        QuickDialog.deliverResult(this, code, data);
    }

    public void show(FragmentManager manager) {
        // The class name becomes the tag seen by onQuickDialogResult, so two sheets of the same
        // class shown this way share one tag.
        show(manager, getClass().getName());
    }

    @Nullable
    public FragmentManager getFragmentManagerOrNull() {
        // Returns null when the sheet is not added, where getParentFragmentManager would throw.
        return isAdded() ? getParentFragmentManager() : null;
    }

    public abstract static class Builder<T extends QuickBottomSheetDialogFragment> {
        private final Context context;
        private final Bundle args = new Bundle();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Subclasses create the concrete fragment here, and build gives it the collected
         * arguments.
         */
        protected abstract T newInstance();

        public Builder<T> setView(@LayoutRes int layoutId) {
            args.putInt(ARG_LAYOUT, layoutId);
            return this;
        }

        public Builder<T> setPositiveButton(@StringRes int textId) {
            // The label is resolved to a string right away with the builder's context, and the
            // text is stored.
            args.putString(ARG_POSITIVE, context.getString(textId));
            return this;
        }

        public Builder<T> setNegativeButton(@StringRes int textId) {
            args.putString(ARG_NEGATIVE, context.getString(textId));
            return this;
        }

        public T build() {
            T fragment = newInstance();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
