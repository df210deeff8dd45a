/*
 * Turns the outcome of an achievements load task into a JSON string for the caller. fromTask
 * checks the task, then its result and buffer, and copies each achievement into a small
 * AchievementState holding id, XP and an unlocked flag. success and error wrap either that list or
 * a message in an AchievementsState and serialize it with a plain Gson, which leaves out null
 * fields. A reply therefore carries either "achievements" or "error", never both.
 */
package com.cymeza.gameservices.data;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AchievementsState {
    @SerializedName("achievements")
    private final List<AchievementState> achievements;

    @SerializedName("error")
    private final String error;

    private AchievementsState(List<AchievementState> achievements, String error) {
        this.achievements = achievements;
        this.error = error;
    }

    public static String fromTask(Task<AnnotatedData<AchievementBuffer>> task) {
        if (!task.isSuccessful()) {
            // If the exception has no message, error swaps the null for "Unknown error".
            return error(task.getException() != null ? task.getException().getMessage() : "Failed to load achievements");
        }

        AnnotatedData<AchievementBuffer> annotatedData = task.getResult();
        if (annotatedData == null) {
            return error("Failed to load achievements");
        }

        // try-with-resources releases the buffer on every return path, so each achievement is
        // copied into an AchievementState before the buffer closes.
        try (AchievementBuffer achievementBuffer = annotatedData.get()) {
            if (achievementBuffer == null) {
                // An absent buffer counts as success with no achievements, giving
                // {"achievements":[]}.
                return success(Collections.emptyList());
            }

            final List<AchievementState> achievementStateList = new ArrayList<>(achievementBuffer.getCount());
            for (Achievement achievement : achievementBuffer) {
                // Only STATE_UNLOCKED maps to true, and every other state reads as locked. An
                // unlocked achievement worth 500 XP becomes {"id":<its
                // id>,"xp":500,"isUnlocked":true}.
                achievementStateList.add(new AchievementState(
                        achievement.getAchievementId(),
                        achievement.getXpValue(),
                        achievement.getState() == Achievement.STATE_UNLOCKED
                ));
            }

            return success(achievementStateList);
        }
    }

    public static String error(String error) {
        // A null message becomes "Unknown error", so error replies always contain the error key.
        return new Gson().toJson(new AchievementsState(null, error != null ? error : "Unknown error"));
    }

    private static String success(List<AchievementState> achievements) {
        return new Gson().toJson(new AchievementsState(achievements, null));
    }
    
    private static final class AchievementState {
        @SerializedName("id")
        private final String id;
        
        @SerializedName("xp")
        private final long xp;
        
        @SerializedName("isUnlocked")
        private final boolean isUnlocked;

        private AchievementState(String id, long xp, boolean isUnlocked) {
            this.id = id;
            this.xp = xp;
            this.isUnlocked = isUnlocked;
        }
    }
}
