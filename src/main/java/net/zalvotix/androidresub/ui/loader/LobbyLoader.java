/*
 * Gathers lobby data in the background from the shared Initialize state: the whole
 * InitializationData plus a map holding each game's main icon URL.
 */
package net.zalvotix.androidresub.ui.loader;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.zalvotix.androidresub.model.initialize.Game;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.util.BaseAsyncTaskLoader;

public class LobbyLoader extends BaseAsyncTaskLoader<LobbyLoader.Result> {

    public LobbyLoader(Context context) {
        super(context);
    }

    @Override
    public Result loadResourceInBackground() {
        final Result result = new Result();

        result.data = Initialize.get().getData();

        for (Game game : result.data.getGames()) {
            String imageUrl = game.getImageUrls().getMainIcon();

            // Each URL maps to itself, so the map works as a set: two games with the same icon
            // give one entry, and an empty game list gives an empty map.
            result.gameImages.put(imageUrl, imageUrl);
        }

        return result;
    }

    public static class Result {
        public InitializationData data;
        public Map<String, String> gameImages = new HashMap<>();
    }

}
