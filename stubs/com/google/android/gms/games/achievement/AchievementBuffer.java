// Part of the Play Games stand-in (see ../PlayGames.java).
package com.google.android.gms.games.achievement;

import java.io.Closeable;
import java.util.Iterator;
import java.util.List;

public final class AchievementBuffer implements Iterable<Achievement>, Closeable {
    private final List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = achievements;
    }

    public int getCount() {
        return achievements.size();
    }

    @Override
    public Iterator<Achievement> iterator() {
        return achievements.iterator();
    }

    /**
     * Does nothing in this stub, while a Play Games buffer releases its underlying data when
     * closed.
     */
    @Override
    public void close() {
    }
}
