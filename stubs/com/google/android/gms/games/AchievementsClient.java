// Part of the Play Games stand-in (see PlayGames.java): the game's achievements, as set up for it
// on Play, and which of them the player has unlocked.
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public final class AchievementsClient {
    private static final String[] IDS = {"CgkI_first_victory", "CgkI_clan_founder", "CgkI_arena_master"};
    private static final long[] XP = {500, 1000, 5000};

    final List<String> unlocked = new ArrayList<>();

    /** Fire and forget, as on Play: an unknown id unlocks nothing. */
    public synchronized void unlock(String id) {
        if (!unlocked.contains(id)) {
            unlocked.add(id);
        }
    }

    public synchronized Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        List<Achievement> achievements = new ArrayList<>();
        for (int i = 0; i < IDS.length; i++) {
            int state = unlocked.contains(IDS[i]) ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED;
            achievements.add(new Achievement(IDS[i], XP[i], state));
        }
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(achievements)));
    }
}
