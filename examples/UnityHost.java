/*
 * Drives the app from a script: it launches UnityMainActivity with the package's launch intent,
 * then splits each line of the calls file on tabs into a head and arguments. The head picks a
 * device command (@...), a constructor (new Class), a call on the previous result (.name) or a
 * static method or field (Class.name), and text arguments are converted by parameter type to the
 * first overload they fit. After each line, even a failed one, settle() lets queued work finish
 * and report() prints only what is new: started activities, notifications and the latest toast.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import com.cymeza.JavaHandler.CallbackJsonHandler;
import com.cymeza.notificationscommon.ImageServer;
import com.cymeza.unity_app.UnityMainActivity;
import com.sec.android.app.samsungapps.provider.GalaxyStoreControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Does Unity's part and the device's part: starts UnityMainActivity as the launcher does, then
 * runs the calls file given by -Dcalls=FILE line by line (see README.md for the format). The
 * device has the Galaxy Store with its age provider, and {images} in a line is the address of a
 * picture server on 127.0.0.1 that the run starts.
 * Run: mvn -q test -Dtest=UnityHost -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    private Application app;
    private ActivityController<UnityMainActivity> controller;
    private Intent latestIntent;
    private Notification latestNotification;
    private ImageServer images;
    /**
     * The last value given to result() and the receiver of a following "." line; a void static
     * call sets it to null, while a void instance call leaves it as it was.
     */
    private Object previous;
    private int toastsSeen;
    /**
     * Keys are id * 31 plus the Notification object's identity hash, so a notification still
     * showing is not printed twice, but a new Notification posted again under the same id gets a
     * new key and is printed.
     */
    private final Set<Integer> notificationsSeen = new HashSet<>();

    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls");
        if (calls == null || calls.isEmpty()) {
            throw new IllegalArgumentException("Give the calls file: -Dcalls=FILE");
        }
        app = RuntimeEnvironment.getApplication();
        GalaxyStoreControl.install(1.0f);
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.RECEIVE");
        images = new ImageServer();
        latestIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(UnityMainActivity.class, latestIntent).create().start().resume();
        settle();
        report();
        for (String line : Files.readAllLines(Paths.get(calls))) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                // The placeholder is replaced before splitting; the limit -1 keeps trailing empty
                // fields, so a line ending in a tab after x passes x and an empty string, which
                // changes which overload fits.
                run(line.replace("{images}", images.url("")).split("\t", -1));
            } catch (Throwable e) {
                // Reflection wraps what the called code throws in InvocationTargetException, so
                // unwrapping prints the real exception; catching Throwable keeps any failure from
                // ending the run.
                Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                System.out.println("! " + cause);
            }
            settle();
            report();
        }
        images.close();
    }

    private void run(String[] parts) throws Exception {
        String head = parts[0].trim();
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        if (head.startsWith("@")) {
            device(head, args.length > 0 ? args : head.contains(" ") ? head.substring(head.indexOf(' ') + 1).split(" ") : args);
        } else if (head.startsWith("new ")) {
            Class<?> type = Class.forName(head.substring(4).trim());
            // Tried in the order getConstructors() returns; the first whose parameters accept the
            // arguments wins, and its object is always printed and kept as previous.
            for (Constructor<?> constructor : type.getConstructors()) {
                Object[] values = convert(constructor, args);
                if (values != null) {
                    result(true, constructor.newInstance(values));
                    return;
                }
            }
            throw new NoSuchMethodException("new " + type.getName() + " with " + args.length + " arguments");
        } else if (head.startsWith(".")) {
            Object target = previous;
            List<Object> results = new ArrayList<>();
            boolean returns = false;
            // An array previous fans the call out to each element; an empty array runs nothing and
            // leaves previous unchanged, and a null previous gives one null element whose call
            // fails.
            for (Object each : target != null && target.getClass().isArray() ? toList(target) : Arrays.asList(target)) {
                Method method = find(each.getClass().getMethods(), head.substring(1), args, false);
                // Set from the last element's method; with several elements the results become an
                // array, printed as a list and kept, so a next "." line fans out over them again.
                returns = method.getReturnType() != void.class;
                results.add(method.invoke(each, convert(method, args)));
            }
            // After a void call the next line still calls the same object.
            if (returns) result(true, results.size() == 1 ? results.get(0) : results.toArray());
        } else {
            int dot = head.lastIndexOf('.');
            Class<?> type = Class.forName(head.substring(0, dot));
            String name = head.substring(dot + 1);
            boolean isMethod = Arrays.stream(type.getMethods()).anyMatch(m -> m.getName().equals(name));
            if (!isMethod && args.length == 0) {
                result(true, type.getField(name).get(null));
                return;
            }
            Method method = find(type.getMethods(), name, args, true);
            result(method.getReturnType() != void.class, method.invoke(null, convert(method, args)));
        }
    }

    private void device(String command, String[] args) throws Exception {
        switch (command.split(" ")[0]) {
            case "@resume":
                controller.pause().resume();
                break;
            case "@intent":
                latestIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(args[0]));
                controller.newIntent(latestIntent);
                break;
            case "@alarms":
                AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
                for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                    shadowOf(alarms).fireAlarm(alarm);
                }
                break;
            case "@push":
                Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
                for (String extra : args) {
                    // Each argument splits at its first '=', so text=a=b gives extra text with
                    // value a=b, always as a String; an argument with no '=' throws and the line
                    // is reported as failed.
                    message.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
                }
                ResolveInfo service = app.getPackageManager().resolveService(
                        new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
                Robolectric.buildService(Class.forName(service.serviceInfo.name).asSubclass(Service.class), message)
                        .create().startCommand(0, 1);
                break;
            case "@tap":
                // The intent saved in the notification's content PendingIntent goes to the running
                // activity as a new intent and becomes latestIntent.
                latestIntent = shadowOf(latestNotification.contentIntent).getSavedIntent();
                controller.newIntent(latestIntent);
                break;
            case "@secure":
                Settings.Secure.putString(app.getContentResolver(), args[0], args.length > 1 ? args[1] : null);
                break;
            case "@wait":
                long ms = Long.parseLong(args[0]);
                // The real sleep gives background threads time, then the looper clock moves by the
                // same amount so posts due within it run, e.g. @wait 10000 reaches a ten-second
                // delay.
                Thread.sleep(ms);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
                break;
            default:
                throw new IllegalArgumentException("Unknown command " + command);
        }
    }

    private static List<Object> toList(Object array) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < Array.getLength(array); i++) {
            list.add(Array.get(array, i));
        }
        return list;
    }

    /**
     * Returns the first method matching name, static-ness and convertible arguments; getMethods()
     * has no fixed order, so when several overloads accept the text, e.g. "5" fits int, long and
     * String, any of them may be chosen.
     */
    private Method find(Method[] methods, String name, String[] args, boolean isStatic) throws NoSuchMethodException {
        for (Method method : methods) {
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers()) == isStatic
                    && convert(method, args) != null) {
                return method;
            }
        }
        throw new NoSuchMethodException(name + " with " + args.length + " arguments");
    }

    /** The arguments turned into the parameter types, or null where they do not fit. */
    private Object[] convert(Executable executable, String[] args) {
        Class<?>[] types = executable.getParameterTypes();
        if (types.length != args.length) {
            return null;
        }
        Object[] values = new Object[args.length];
        try {
            for (int i = 0; i < args.length; i++) {
                values[i] = value(types[i], args[i]);
            }
        } catch (RuntimeException e) {
            return null;
        }
        return values;
    }

    private Object value(Class<?> type, String arg) {
        if (type == String.class) return arg;
        if (type == int.class || type == Integer.class) return Integer.parseInt(arg.trim());
        if (type == long.class || type == Long.class) return Long.parseLong(arg.trim());
        if (type == float.class || type == Float.class) return Float.parseFloat(arg.trim());
        if (type == double.class || type == Double.class) return Double.parseDouble(arg.trim());
        if (type == boolean.class || type == Boolean.class) {
            // Exact true or false only, because Boolean.parseBoolean turns any other text into
            // false and would let a boolean overload take text meant for another.
            if (!arg.trim().equals("true") && !arg.trim().equals("false")) throw new IllegalArgumentException(arg);
            return Boolean.parseBoolean(arg.trim());
        }
        if (type == int[].class) {
            // A comma list, e.g. "1, 2,3" gives {1, 2, 3}; blank text gives an empty array rather
            // than failing on an empty number.
            return arg.trim().isEmpty() ? new int[0] : Arrays.stream(arg.split(",")).mapToInt(s -> Integer.parseInt(s.trim())).toArray();
        }
        // These types ignore the text and get live objects: the running activity, latestIntent, or
        // a handler that prints each JSON it receives as "callback ...".
        if (type == Context.class || type == Activity.class) return controller.get();
        if (type == Intent.class) return latestIntent;
        if (type == Uri.class) return Uri.parse(arg);
        if (type == CallbackJsonHandler.class) return (CallbackJsonHandler) json -> System.out.println("callback " + json);
        throw new IllegalArgumentException("No conversion to " + type.getName());
    }

    private void result(boolean returns, Object value) {
        previous = value;
        if (returns) {
            System.out.println("= " + (value != null && value.getClass().isArray() ? toList(value) : value));
        }
    }

    /** Lets the main looper and background work finish. */
    private void settle() throws InterruptedException {
        // Ends after three rounds in a row that found the looper already idle; a busy round resets
        // the count, and each round's 30 ms sleep lets other threads post more work.
        for (int quiet = 0; quiet < 3; ) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
            quiet = idle ? quiet + 1 : 0;
        }
    }

    private void report() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("activity " + started.getAction() + " " + started.getData() + " " + started.getExtras());
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] active = shadowOf(manager).getActiveNotifications();
        Arrays.sort(active, Comparator.comparingLong(StatusBarNotification::getPostTime).thenComparingInt(StatusBarNotification::getId));
        for (StatusBarNotification posted : active) {
            Notification n = posted.getNotification();
            if (notificationsSeen.add(posted.getId() * 31 + System.identityHashCode(n))) {
                if (n.contentIntent != null) latestNotification = n;
                System.out.println("notification " + posted.getId() + " " + n.extras.get(Notification.EXTRA_TITLE) + " "
                        + n.extras.get(Notification.EXTRA_TEXT) + " " + n.getGroup() + " " + n.getChannelId());
            }
        }
        if (toastsSeen < ShadowToast.shownToastCount()) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
    }
}
