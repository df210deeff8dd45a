// Stand-in for Google Play Games services (com.google.android.gms.games), which these machines
// lack: the device's player is signed in, the game's achievements are the few below, unlocks are
// kept, and recorded events wait in GameStatsClient until they are uploaded.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    private static final GamesSignInClient signInClient = new GamesSignInClient();
    private static final AchievementsClient achievementsClient = new AchievementsClient();
    private static final PlayersClient playersClient = new PlayersClient();
    private static final GameStatsClient gameStatsClient = new GameStatsClient();

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return signInClient;
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return achievementsClient;
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return playersClient;
    }

    public static GameStatsClient getGameStatsClient(Activity activity) {
        return gameStatsClient;
    }
}
