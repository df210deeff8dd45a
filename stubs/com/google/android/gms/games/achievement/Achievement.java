// Part of the Play Games stand-in (see ../PlayGames.java).
package com.google.android.gms.games.achievement;

/**
 * A final class built directly in this stub, whereas in Play Games Achievement is an interface and
 * also has a hidden state.
 */
public final class Achievement {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String id;
    private final long xp;
    private final int state;

    public Achievement(String id, long xp, int state) {
        this.id = id;
        this.xp = xp;
        this.state = state;
    }

    public String getAchievementId() {
        return id;
    }

    public long getXpValue() {
        return xp;
    }

    public int getState() {
        return state;
    }
}
