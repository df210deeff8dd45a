/*
 * Short key names for the nested push payload, plus the intent extra carrying a click action.
 */
package com.cymeza.notifications;

public class NotificationKeys {

	public static final String NOTIFICATION_ROOT_KEY = "pl";

	public static final String NOTIFICATION_TYPE_KEY= "t";
	public static final String NOTIFICATION_OBJECT_KEY = "o";
	public static final String NOTIFICATION_ACTION_KEY = "a";
	
	public static final String CLICK_ACTION_KEY = "deeplink_notification_key";
}
