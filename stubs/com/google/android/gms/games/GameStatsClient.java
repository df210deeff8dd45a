// Part of the Play Games stand-in (see PlayGames.java): recorded events wait here until an upload
// is requested.
package com.google.android.gms.games;

import com.google.android.gms.games.playergameevent.PlayerGameEvent;

import java.util.ArrayList;
import java.util.List;

public final class GameStatsClient {
    final List<String> pending = new ArrayList<>();
    final List<String> uploaded = new ArrayList<>();

    public synchronized void recordEvents(List<PlayerGameEvent> events) {
        for (PlayerGameEvent event : events) {
            pending.add(event.toString());
        }
    }

    public synchronized void requestEventsUpload() {
        uploaded.addAll(pending);
        pending.clear();
    }
}
