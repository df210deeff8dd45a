/*
 * Reads and empties the unlocked-achievement, pending-event and uploaded-event lists of the
 * clients PlayGames returns; the getters hand back those list objects themselves, so tests see
 * later changes.
 */
package com.google.android.gms.games;

import java.util.List;

/** Test-only view of the Play Games stand-in's state. */
public final class GamesControl {
    public static void reset() {
        PlayGames.getAchievementsClient(null).unlocked.clear();
        PlayGames.getGameStatsClient(null).pending.clear();
        PlayGames.getGameStatsClient(null).uploaded.clear();
    }

    public static List<String> unlocked() {
        return PlayGames.getAchievementsClient(null).unlocked;
    }

    public static List<String> pendingEvents() {
        return PlayGames.getGameStatsClient(null).pending;
    }

    public static List<String> uploadedEvents() {
        return PlayGames.getGameStatsClient(null).uploaded;
    }
}
