package com.cymeza.notificationscommon;

/**
 * Type codes that NotificationReceiver writes into the JSON for the game: which tool a
 * notification came from (the "t" of its options), and the payload type of a "custom" push.
 */
public final class NotificationKeys {
    public static final int NOTIFICATION_TOOL_TYPE_KEY = 1;
    public static final int OPTIMOVE_TOOL_TYPE_KEY = 2;
    public static final int OPTIMOVE_PAYLOAD_TYPE_KEY = 100;

    private NotificationKeys() {
    }
}
