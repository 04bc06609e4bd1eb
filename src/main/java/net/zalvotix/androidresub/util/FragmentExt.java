/*
 * Wrappers that show or dismiss dialog fragments only while the FragmentManager has not saved its
 * state, so the fragment transaction is never started after onSaveInstanceState. The check is made
 * at call time, so a skipped show or dismiss is simply dropped.
 */
package net.zalvotix.androidresub.util;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.annimon.stream.function.Supplier;

public final class FragmentExt {

    private FragmentExt() {}

    public static void show(FragmentManager fragmentManager, DialogFragment dialog, String tag) {
        if (!fragmentManager.isStateSaved()) {
            dialog.show(fragmentManager, tag);
        }
    }

    /**
     * The supplier runs only when showing is possible, so no dialog is built for nothing; a null
     * result shows nothing.
     */
    public static void lazy(FragmentManager fragmentManager, Supplier<DialogFragment> supplier, String tag){
        if (!fragmentManager.isStateSaved()) {
            DialogFragment fragment = supplier.get();
            if (fragment == null) return;
            show(fragmentManager, fragment, tag);
        }
    }

    public static void safeShowIfTagNotFound(FragmentManager fragmentManager, DialogFragment dialog,
        String tag) {
        // The tag lookup keeps a second dialog from being added while one with the same tag is
        // already present.
        if (!fragmentManager.isStateSaved() && fragmentManager.findFragmentByTag(tag) == null) {
            show(fragmentManager, dialog, tag);
        }
    }

    public static <T extends DialogFragment> void safeDismiss(
        FragmentManager fragmentManager, T dialog) {
        if (!fragmentManager.isStateSaved() && dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Does nothing when no fragment has this tag or the one found is not a DialogFragment.
     */
    public static void hideFragmentBy(FragmentManager fm, String tag) {
        if (fm.isStateSaved()) return;
        Fragment dialog = fm.findFragmentByTag(tag);
        if (dialog instanceof DialogFragment) {
            ((DialogFragment)dialog).dismiss();
        }
    }

}
