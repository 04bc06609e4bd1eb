package net.zalvotix.androidresub.ui.util;

import androidx.fragment.app.FragmentManager;

/**
 * Utils for fragment management.
 */
public class FragmentUtils {

    /**
     * Checks if a fragment with the specified tag is available in the given fragment manager.
     * @param fm Fragment manager to lookup fragments in.
     * @param tag Tag used to look up the fragment.
     * @return If a fragment is available with the given tag.
     */
    public static final boolean isFragmentAvailable(final FragmentManager fm, final String tag) {
        // True only when a fragment with exactly this tag is currently known to the given manager.
        return fm.findFragmentByTag(tag) != null;
    }
}
