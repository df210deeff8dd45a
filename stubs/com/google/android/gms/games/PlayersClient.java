// Part of the Play Games stand-in (see PlayGames.java): the signed-in player's id, made once.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Random;

public final class PlayersClient {
    private final String playerId = String.valueOf(Math.abs(new Random().nextLong()));

    public Task<String> getCurrentPlayerId() {
        return Tasks.forResult(playerId);
    }
}
