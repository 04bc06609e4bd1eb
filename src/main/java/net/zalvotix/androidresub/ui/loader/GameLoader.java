/*
 * Loads one game in the background. It records an intro asset path on the game's shared Initialize
 * entry, preloads the game through Client using the content endpoint, and returns that Game with
 * the preload result stored as its zip URL.
 */
package net.zalvotix.androidresub.ui.loader;

import android.content.Context;

import java.io.IOException;

import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.model.initialize.Game;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.util.BaseAsyncTaskLoader;

public class GameLoader extends BaseAsyncTaskLoader<Game> {
    String gameId;
    public GameLoader(Context context, String gameId) {
        super(context);
        this.gameId = gameId;
    }

    @Override
    public Game loadResourceInBackground() throws IOException {
        // For gameId "abc" the path is "games2016/abc/abc_loading_intro".
        String url = "games2016/" + gameId + "/" + gameId + "_loading_intro";
        Initialize.get().getGameForGameId(gameId).setIntro(url);
        final Initialize initialize = Initialize.get();
        String gameUrl = Client.preloadGame(Client.getGameLoadUrl(Initialize.get().getData().getContentEndpoint(), gameId));

        Game game = initialize.getGameForGameId(gameId);
        game.setGameZipUrl(gameUrl);
        return game;
    }
}
