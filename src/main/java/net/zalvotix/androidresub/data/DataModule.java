package net.zalvotix.androidresub.data;

import net.zalvotix.androidresub.ZalvoTixApplication;

/**
 * Simple service locator for {@link Repository}s.
 */
public final class DataModule {

    /**
     * Returns the application's repository. ZalvoTixApplication.APP must be set before this
     * is called.
     */
    public static Repository provideRepo() {
        return ZalvoTixApplication.APP.provideRepository();
    }

    // Prevent direct instantiation.
    private DataModule() {
        // Not instantiable.
    }
}
