package net.zalvotix.androidresub;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * App-wide constants.
 */
public final class Constants {

    /**
     * The client version sent with every server call (the Retrofit services send the same value
     * literally).
     */
    private static final String VERSION = "3.29.02";

    /**
     * Game id to the name of an icon bundled with the app. No icons are bundled, so every game
     * icon is loaded from the content endpoint.
     */
    public static final Map<String, String> IMAGES_ICONS_FOR_GAME = Collections.emptyMap();

    /**
     * Graphic ids from the initialize data that are not preloaded.
     */
    public static final List<String> IGNORED_RESOURCES_NAME_LIST = Collections.emptyList();

    public static String getVersion() {
        return VERSION;
    }

    /**
     * Sent as the event of an update-values call.
     */
    public enum UpdateValuesEvents {
        LOBBY_ENTER,
        LOBBY_RETURN,
        REWARD
    }

    private Constants() {
    }
}
