/*
 * Constants and result routing shared by the Quick dialogs. A dialog stores BUTTON_POSITIVE or
 * BUTTON_NEGATIVE under EXTRA_WHICH, and deliverResult passes the bundle on together with the
 * dialog's tag.
 */
package com.melraro.and.app;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * What the Quick dialogs hand back: the result bundle holds the pressed button under "which".
 */
public final class QuickDialog {

    public static final int BUTTON_POSITIVE = -10;
    public static final int BUTTON_NEGATIVE = -20;
    public static final String EXTRA_WHICH = "which";

    private QuickDialog() {
    }

    public static boolean isPositiveClick(Bundle result) {
        // A missing key reads as 0, which matches neither button, so such a result does not count
        // as positive.
        return result.getInt(EXTRA_WHICH) == BUTTON_POSITIVE;
    }

    /**
     * Hands a dialog's result, under the dialog's tag, to the QuickFragment that showed it through
     * its child fragment manager, or else to its QuickActivity.
     */
    static void deliverResult(Fragment dialog, int code, Bundle result) {
        Fragment parent = dialog.getParentFragment();
        FragmentActivity activity = dialog.getActivity();
        // The activity receives the result only when the dialog has no parent fragment. A dialog
        // inside a fragment that is not a QuickFragment, or one with no Quick host, delivers to no
        // one.
        if (parent instanceof QuickFragment) {
            ((QuickFragment) parent).onQuickDialogResult(dialog.getTag(), code, result);
        } else if (parent == null && activity instanceof QuickActivity) {
            ((QuickActivity) activity).onQuickDialogResult(dialog.getTag(), code, result);
        }
    }
}
