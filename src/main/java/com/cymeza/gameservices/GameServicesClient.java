/*
 * Exposes Google Play Games sign-in status, achievements, player id and event statistics to Unity
 * as static calls. Apart from SetConfig and the synchronous IsHPE, each call first checks Unity's
 * current activity and its own input, and answers at once with an error state if either is
 * missing. It then hands its work to runConfigured, which runs it on the UI thread or the calling
 * thread as the current config says. That work lazily starts the SDK and the shared static clients
 * through ensureInitialized. The result, or any exception, becomes a JSON state string that
 * dispatch delivers to the handler on the Unity thread.
 */
package com.cymeza.gameservices;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.GameStatsClient;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.playergameevent.PlayerGameEvent;
import com.cymeza.JavaHandler.CallbackJsonHandler;
import com.cymeza.JavaHandler.UnityBridge;
import com.cymeza.gameservices.data.AchievementsState;
import com.cymeza.gameservices.data.AuthState;
import com.cymeza.gameservices.data.GameEvent;
import com.cymeza.gameservices.data.GameEvents;
import com.cymeza.gameservices.data.GameServicesConfig;
import com.cymeza.gameservices.data.PlayerState;
import com.cymeza.gameservices.data.RecordEventState;
import com.cymeza.gameservices.data.UnlockAchievementState;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Single Android-side facade for Unity calls.
 *
 * Unity calls use the JavaHandler callback and receive JSON result.
 */
public final class GameServicesClient {
    private static final String TAG = "GameServicesClient";
    // System feature reported by HPE devices.
    private static final String HPE_FEATURE = "com.google.android.play.feature.HPE_EXPERIENCE";

    /**
     * Set once and never reset, so the SDK is initialized at most once per process.
     */
    private static boolean sdkInitialized;
    /**
     * Calls use this default until SetConfig replaces it. Each public call reads the threading
     * flags when it starts, so a new config affects only later calls.
     */
    private static GameServicesConfig config = new GameServicesConfig();
    private static GamesSignInClient gamesSignInClient;
    private static AchievementsClient achievementsClient;
    private static PlayersClient playersClient;
    private static GameStatsClient gameStatsClient;

    private GameServicesClient() {
    }

    /**
     * Replaces the current configuration with one parsed from JSON.
     */
    public static void SetConfig(String json) {
        config = GameServicesConfig.fromJson(json);
    }

    /**
     * Answers directly instead of through a callback. A missing activity or any exception from the
     * feature query gives false.
     */
    public static boolean IsHPE() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            Log.w(TAG, "IsHPE: Activity is null");
            return false;
        }

        try {
            return activity.getPackageManager().hasSystemFeature(HPE_FEATURE);
        } catch (Exception e) {
            Log.e(TAG, "IsHPE: " + e.getMessage());
            return false;
        }
    }

    public static void Initialize(CallbackJsonHandler handler) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            dispatch(handler, AuthState.error("Activity is null"));
            return;
        }

        // Uses runInitializeOnUiThread, a separate flag from the one the other operations read.
        runConfigured(activity, config.runInitializeOnUiThread, () -> {
            try {
                ensureInitialized(activity);
                // The handler fires only when the isAuthenticated task completes, which can be
                // after Initialize has returned.
                gamesSignInClient.isAuthenticated().addOnCompleteListener(task ->
                        dispatch(handler, AuthState.fromTask(task)));
            } catch (Exception e) {
                dispatch(handler, AuthState.error(e.getMessage()));
            }
        });
    }

    public static void UnlockAchievement(String achievementId, CallbackJsonHandler handler) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            dispatch(handler, UnlockAchievementState.error("Activity is null"));
            return;
        }

        if (achievementId == null || achievementId.isEmpty()) {
            dispatch(handler, UnlockAchievementState.error("Achievement id is null or empty"));
            return;
        }

        runConfigured(activity, config.runOperationsOnUiThread, () -> {
            try {
                ensureInitialized(activity);
                // No completion listener is attached, so the success below means only that unlock
                // was issued without throwing. It does not wait for the server.
                achievementsClient.unlock(achievementId);
                dispatch(handler, UnlockAchievementState.success());
            } catch (Exception e) {
                dispatch(handler, UnlockAchievementState.error(e.getMessage()));
            }
        });
    }

    public static void LoadAchievements(CallbackJsonHandler handler) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            dispatch(handler, AchievementsState.error("Activity is null"));
            return;
        }

        runConfigured(activity, config.runOperationsOnUiThread, () -> {
            try {
                ensureInitialized(activity);
                // false asks for cached data if available instead of forcing a reload. The state
                // is built from the finished task.
                achievementsClient.load(false).addOnCompleteListener(task ->
                        dispatch(handler, AchievementsState.fromTask(task)));
            } catch (Exception e) {
                dispatch(handler, AchievementsState.error(e.getMessage()));
            }
        });
    }

    public static void GetPlayerId(CallbackJsonHandler handler) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            dispatch(handler, PlayerState.error("Activity is null"));
            return;
        }

        runConfigured(activity, config.runOperationsOnUiThread, () -> {
            try {
                ensureInitialized(activity);
                playersClient.getCurrentPlayerId().addOnCompleteListener(task ->
                        dispatch(handler, PlayerState.fromTask(task)));
            } catch (Exception e) {
                dispatch(handler, PlayerState.error(e.getMessage()));
            }
        });
    }

    public static void RecordEvents(String json, CallbackJsonHandler handler) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            dispatch(handler, RecordEventState.error("Activity is null"));
            return;
        }

        // Parsed on the calling thread before any threading switch, so bad or empty input is
        // rejected without touching the SDK.
        GameEvents gameEvents = GameEvents.fromJson(json);
        if (gameEvents == null || gameEvents.events == null || gameEvents.events.isEmpty()) {
            dispatch(handler, RecordEventState.error("Events are null or empty"));
            return;
        }

        runConfigured(activity, config.runOperationsOnUiThread, () -> {
            try {
                ensureInitialized(activity);
                // Conversion runs inside the try, so an event that fails to convert reports an
                // error and nothing is recorded.
                List<PlayerGameEvent> events = new ArrayList<>(gameEvents.events.size());
                for (GameEvent event : gameEvents.events)
                    events.add(event.toPlayerGameEvent());
                gameStatsClient.recordEvents(events);
                // Success is reported right after recordEvents is called, without waiting for any
                // result.
                dispatch(handler, RecordEventState.success());
            } catch (Exception e) {
                dispatch(handler, RecordEventState.error(e.getMessage()));
            }
        });
    }

    public static void RequestEventsUpload(CallbackJsonHandler handler) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            // This call reuses the RecordEventState format for both its error and its success.
            dispatch(handler, RecordEventState.error("Activity is null"));
            return;
        }

        runConfigured(activity, config.runOperationsOnUiThread, () -> {
            try {
                ensureInitialized(activity);
                gameStatsClient.requestEventsUpload();
                dispatch(handler, RecordEventState.success());
            } catch (Exception e) {
                dispatch(handler, RecordEventState.error(e.getMessage()));
            }
        });
    }

    /**
     * Safe to call repeatedly: each piece is created only while missing. The clients are built
     * from the first activity passed, and later calls with another activity reuse them.
     */
    private static void ensureInitialized(Activity activity) {
        if (!sdkInitialized) {
            PlayGamesSdk.initialize(activity);
            sdkInitialized = true;
        }

        if (gamesSignInClient == null)
            gamesSignInClient = PlayGames.getGamesSignInClient(activity);
        if (achievementsClient == null)
            achievementsClient = PlayGames.getAchievementsClient(activity);
        if (playersClient == null)
            playersClient = PlayGames.getPlayersClient(activity);
        if (gameStatsClient == null)
            gameStatsClient = PlayGames.getGameStatsClient(activity);
    }

    /**
     * When the flag is true, the action is posted through runOnUiThread, which runs it immediately
     * if the caller is already on the UI thread. Otherwise it runs synchronously, and the action's
     * own try/catch still reports failures.
     */
    private static void runConfigured(Activity activity, boolean runOnUiThread, Runnable action) {
        if (runOnUiThread)
            activity.runOnUiThread(action);
        else
            action.run();
    }

    /**
     * A null handler silently drops the result. Otherwise the JSON is logged and the callback is
     * posted to the Unity thread, whichever thread produced it.
     */
    private static void dispatch(CallbackJsonHandler handler, String json) {
        if (handler == null)
            return;

        Log.i(TAG, "Dispatching result to Unity: " + json);
        UnityBridge.runOnUnityThread(() -> handler.onHandleResult(json));
    }
}
