/*
 * Host stand-in: Robolectric records what the app starts but runs nothing, so this plays the
 * device's part. While installed (Host.install()) it creates each activity that the app starts
 * (Robolectric.buildActivity with the started intent) with the lifecycle a device gives the
 * activities below it, brings results back to startActivityForResult callers when the started
 * activity finishes, creates, starts, binds and stops the app's services (Robolectric.buildService,
 * the service's own binder handed to the ServiceConnection, the running ones reported through
 * ShadowActivityManager.setServices), grants the permissions that the app asks for as a user who taps
 * "allow" does, keeps external storage mounted with the standard public folders (Download, DCIM, Pictures, ...) and
 * Wi-Fi connected, gives the device its front camera "1" (320x240; FrontCamera streams its frames), registers the
 * MediaStore and Contacts provider stand-ins, plays any media source (ShadowMediaPlayer's media info) and idles the
 * main looper so that posted work runs. It taps nothing in the app.
 * Helpers: HostInstrumentationShadow, HostContextShadow, HostActivityManagerShadow, HostVideoViewShadow
 * (robolectric.properties).
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

public final class Host {
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    private static final int CREATED = 0, RESUMED = 1, PAUSED = 2, STOPPED = 3;
    private static Host current;

    /** An activity start as the device receives it. */
    private static final class Launch {
        final Activity caller; final String who; final Intent intent; final int requestCode;
        Launch(Activity caller, String who, Intent intent, int requestCode) {
            this.caller = caller; this.who = who; this.intent = intent; this.requestCode = requestCode;
        }
    }

    /** An activity the host runs, with the start that made it. */
    private static final class Rec {
        final ActivityController<? extends Activity> controller; final Launch launch; int state = CREATED;
        Rec(ActivityController<? extends Activity> controller, Launch launch) { this.controller = controller; this.launch = launch; }
        Activity activity() { return controller.get(); }
    }

    /** A service the host runs. */
    private static final class Svc {
        final ServiceController<? extends Service> controller; final ComponentName name;
        final Map<Intent.FilterComparison, IBinder> binders = new HashMap<>();
        final List<ServiceConnection> connections = new ArrayList<>();
        boolean started; int startId; Intent bindIntent; final long since = SystemClock.elapsedRealtime();
        Svc(ServiceController<? extends Service> controller, ComponentName name) { this.controller = controller; this.name = name; }
        Service service() { return controller.get(); }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /** What the app asked the device for (activity starts, service calls), in the order asked. */
    private final Queue<Runnable> requests = new ConcurrentLinkedQueue<>();
    private final List<Rec> stack = new ArrayList<>();
    private final Map<ComponentName, Svc> services = new LinkedHashMap<>();
    private final Map<ServiceConnection, ComponentName> bindings = new ConcurrentHashMap<>();
    private final List<Intent> outside = new ArrayList<>();
    private Consumer<Activity> screenListener;
    private List<Object> lastScreen = new ArrayList<>();
    private long quietMillis = 300;

    private Host() {}

    /** Installs the host for the running application (once per application) and returns it. */
    public static Host install() {
        if (current() != null) return current;
        current = new Host();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the device is on a Wi-Fi network (this machine's loopback)
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // the device's front camera "1" (FrontCamera streams its frames): 320x240, sensor at 270 degrees
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics chars = Shadow.extract(front);
        chars.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        chars.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(
                new StreamConfiguration[]{new StreamConfiguration(0x22, 320, 240, false)},
                new StreamConfigurationDuration[0], new StreamConfigurationDuration[0], null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, false));
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", front);
        Environment.getExternalStorageDirectory().mkdirs();
        // storage as a device has it: the standard public folders (Download, DCIM, Pictures, ...) in external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        for (String dir : Environment.STANDARD_DIRECTORIES) Environment.getExternalStoragePublicDirectory(dir).mkdirs();
        // the device plays any media source
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        return current;
    }

    /** The host of the running application, or null. */
    public static Host current() {
        return current != null && current.app == RuntimeEnvironment.getApplication() ? current : null;
    }

    /** Starts the manifest's MAIN/LAUNCHER activity as the launcher icon does, settles, returns the top activity. */
    public Activity launchLauncher() {
        if (!stack.isEmpty()) return top(); // the app's task is only brought to the front
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity");
        intent.setPackage(null).setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return launch(intent);
    }

    /** Starts an activity from outside the app (launcher, another app), settles, returns the top activity. */
    public Activity launch(Intent intent) {
        started(null, null, intent, -1);
        settle();
        return top();
    }

    /** Runs what is pending (posted work, starts, finishes, service stops) until the app is quiet. */
    public void settle() {
        long quietSince = System.currentTimeMillis();
        while (true) {
            boolean posted = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            if (step() || posted) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= quietMillis) {
                break;
            } else {
                try { Thread.sleep(20); } catch (InterruptedException e) { Thread.currentThread().interrupt(); break; }
            }
        }
        List<Object> screen = new ArrayList<>();
        screen.add(top());
        screen.addAll(dialogs());
        if (!screen.equals(lastScreen)) {
            lastScreen = screen;
            if (screenListener != null && top() != null) screenListener.accept(top());
        }
    }

    /** Lets time pass on the device (posts delayed up to then run), then settles. */
    public void waitFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /** How long settle waits for work from other threads after the main looper went idle (default 300 ms). */
    public void setQuietMillis(long millis) { quietMillis = millis; }

    /** Called after a settle that changed the screen (top activity or shown dialogs). */
    public void onScreen(Consumer<Activity> listener) { screenListener = listener; }

    /** The resumed activity on top, or null. */
    public Activity top() { return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity(); }

    /** The activities alive, bottom to top. */
    public List<Activity> activities() {
        List<Activity> list = new ArrayList<>();
        for (Rec r : stack) list.add(r.activity());
        return list;
    }

    /** The dialogs shown now. */
    public static List<Dialog> dialogs() {
        List<Dialog> list = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) list.add(d);
        return list;
    }

    /** The running instance of a service, or null. */
    public <T extends Service> T service(Class<T> cls) {
        Svc s = services.get(new ComponentName(app, cls));
        return s == null ? null : cls.cast(s.service());
    }

    /** Intents that no activity of the app handles (another app would open). */
    public List<Intent> outside() { return outside; }

    // ---- activities (HostInstrumentationShadow) ----

    void started(Activity caller, String who, Intent intent, int requestCode) {
        final Launch launch = new Launch(caller, who, new Intent(intent), requestCode);
        requests.add(() -> start(launch));
    }

    private boolean step() {
        Runnable request = requests.poll();
        if (request != null) {
            request.run();
            return true;
        }
        for (Svc s : new ArrayList<>(services.values())) if (stoppedSelf(s)) return true;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).activity().isFinishing()) {
                finish(stack.get(i));
                return true;
            }
        }
        return false;
    }

    private void start(Launch launch) {
        Intent intent = launch.intent;
        if (REQUEST_PERMISSIONS.equals(intent.getAction())) {
            grant(launch);
            return;
        }
        PackageManager pm = app.getPackageManager();
        ComponentName name = intent.getComponent();
        if (name == null) {
            ResolveInfo info = pm.resolveActivity(intent, 0);
            name = info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        if (name == null || !name.getPackageName().equals(app.getPackageName())) {
            outside.add(intent);
            return;
        }
        Class<? extends Activity> cls = load(name.getClassName(), Activity.class);
        ActivityInfo info = null;
        try { info = pm.getActivityInfo(name, 0); } catch (PackageManager.NameNotFoundException e) { /* not declared */ }
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || info != null && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        Rec existing = null;
        for (Rec r : stack) if (r.activity().getClass() == cls && !r.activity().isFinishing()) existing = r;
        if (existing != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            while (stack.get(stack.size() - 1) != existing) finish(stack.get(stack.size() - 1), true);
            if (!singleTop) finish(existing, true);
        }
        Rec below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && below.activity().getClass() == cls && singleTop && !below.activity().isFinishing()) {
            if (below.state != RESUMED) resume(below);
            below.controller.newIntent(intent);
            return;
        }
        if (below != null && below.state == RESUMED) {
            below.controller.pause();
            below.state = PAUSED;
        }
        Rec rec = new Rec(Robolectric.buildActivity(cls, new Intent(intent).setComponent(name)), launch);
        stack.add(rec);
        rec.controller.create();
        if (rec.activity().isFinishing()) return;
        rec.controller.start().postCreate(null).resume().visible();
        rec.state = RESUMED;
        if (below != null && below.state == PAUSED) {
            below.controller.stop();
            below.state = STOPPED;
        }
    }

    private void finish(Rec rec) { finish(rec, false); }

    private void finish(Rec rec, boolean cleared) {
        if (cleared && !rec.activity().isFinishing()) rec.activity().finish();
        boolean wasTop = stack.indexOf(rec) == stack.size() - 1;
        if (rec.state == RESUMED) rec.controller.pause();
        stack.remove(rec);
        Launch l = rec.launch;
        Rec caller = rec(l.caller);
        if (l.requestCode >= 0 && caller != null) {
            if (caller.state == STOPPED) { caller.controller.restart(); caller.state = PAUSED; }
            shadowOf(l.caller).internalCallDispatchActivityResult(l.who, l.requestCode,
                    shadowOf(rec.activity()).getResultCode(), shadowOf(rec.activity()).getResultIntent());
        }
        if (wasTop && !stack.isEmpty()) resume(stack.get(stack.size() - 1));
        if (rec.state == RESUMED || rec.state == PAUSED) rec.controller.stop();
        rec.controller.destroy();
    }

    private void resume(Rec rec) {
        if (rec.state == STOPPED) rec.controller.restart();
        if (rec.state != RESUMED) rec.controller.resume();
        rec.state = RESUMED;
    }

    private Rec rec(Activity activity) {
        for (Rec r : stack) if (r.activity() == activity) return r;
        return null;
    }

    /** The system's permission dialog: the user taps "allow" for each permission asked for. */
    private void grant(Launch launch) {
        String[] names = launch.intent.getStringArrayExtra(PERMISSION_NAMES);
        if (names == null) names = new String[0];
        shadowOf(app).grantPermissions(names);
        Rec caller = rec(launch.caller);
        if (caller == null) return;
        boolean resumed = caller.state == RESUMED;
        if (resumed) { caller.controller.pause(); caller.state = PAUSED; }
        Intent data = new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, new int[names.length]);
        shadowOf(launch.caller).internalCallDispatchActivityResult(launch.who, launch.requestCode, Activity.RESULT_OK, data);
        if (resumed && stack.get(stack.size() - 1) == caller) resume(caller);
    }

    // ---- services (HostContextShadow) ----

    ComponentName startService(Intent intent) {
        final ComponentName name = resolve(intent);
        if (name == null) return null;
        final Intent copy = new Intent(intent);
        requests.add(() -> {
            Svc s = service(name, copy);
            s.started = true;
            s.service().onStartCommand(copy, 0, ++s.startId);
        });
        return name;
    }

    boolean stopService(Intent intent) {
        final ComponentName name = resolve(intent);
        if (name == null || !services.containsKey(name)) return false;
        requests.add(() -> {
            Svc s = services.get(name);
            if (s != null) { s.started = false; release(s); }
        });
        return true;
    }

    boolean bindService(Intent intent, final ServiceConnection connection, final int flags) {
        final ComponentName name = resolve(intent);
        if (name == null) return false;
        final Intent copy = new Intent(intent);
        bindings.put(connection, name);
        requests.add(() -> {
            if (!name.equals(bindings.get(connection))) return;
            if (!services.containsKey(name) && (flags & Context.BIND_AUTO_CREATE) == 0) return;
            Svc s = service(name, copy);
            Intent.FilterComparison key = new Intent.FilterComparison(copy);
            if (!s.binders.containsKey(key)) s.binders.put(key, s.service().onBind(copy));
            s.bindIntent = copy;
            if (s.connections.contains(connection)) return; // a device tells a connection once that it is bound
            s.connections.add(connection);
            report();
            IBinder binder = s.binders.get(key);
            if (binder != null) connection.onServiceConnected(name, binder); else connection.onNullBinding(name);
        });
        return true;
    }

    boolean unbindService(final ServiceConnection connection) {
        final ComponentName name = bindings.remove(connection);
        if (name == null) return false;
        requests.add(() -> {
            Svc s = services.get(name);
            if (s == null || !s.connections.remove(connection)) return;
            if (s.connections.isEmpty()) s.service().onUnbind(s.bindIntent);
            release(s);
        });
        return true;
    }

    private ComponentName resolve(Intent intent) {
        ComponentName name = intent.getComponent();
        if (name == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            name = info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        return name != null && name.getPackageName().equals(app.getPackageName()) ? name : null;
    }

    private Svc service(ComponentName name, Intent intent) {
        Svc s = services.get(name);
        if (s == null) {
            s = new Svc(Robolectric.buildService(load(name.getClassName(), Service.class), intent), name);
            ShadowService shadow = shadowOf(s.service());
            ReflectionHelpers.setField(shadow, "stopSelfId", -1);
            ReflectionHelpers.setField(shadow, "stopSelfResultId", -1);
            services.put(name, s);
            s.controller.create();
            report();
        }
        return s;
    }

    /** stopSelf()/stopSelf(id) of a service: a device stops it when the id is its latest start's. */
    private boolean stoppedSelf(Svc s) {
        ShadowService shadow = shadowOf(s.service());
        if (!shadow.isStoppedBySelf()) return false;
        int id = Math.max(shadow.getStopSelfId(), shadow.getStopSelfResultId());
        ReflectionHelpers.setField(shadow, "selfStopped", false);
        ReflectionHelpers.setField(shadow, "stopSelfId", -1);
        ReflectionHelpers.setField(shadow, "stopSelfResultId", -1);
        if (id < 0 || id == s.startId) {
            s.started = false;
            release(s);
        }
        return true;
    }

    private void release(Svc s) {
        if (s.started || !s.connections.isEmpty()) { report(); return; }
        services.remove(s.name);
        s.controller.destroy();
        report();
    }

    private void report() {
        List<RunningServiceInfo> running = new ArrayList<>();
        for (Svc s : services.values()) {
            RunningServiceInfo info = new RunningServiceInfo();
            info.service = s.name;
            info.process = app.getPackageName();
            info.pid = Process.myPid();
            info.uid = Process.myUid();
            info.started = s.started;
            info.clientCount = s.connections.size();
            info.activeSince = s.since;
            running.add(info);
        }
        ShadowActivityManager am = Shadow.extract(app.getSystemService(ActivityManager.class));
        am.setServices(running);
    }

    private static <T> Class<? extends T> load(String className, Class<T> base) {
        try {
            return Class.forName(className, true, Host.class.getClassLoader()).asSubclass(base);
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            throw new IllegalStateException(className + " is not in the build ("
                    + e + ")", e);
        }
    }
}
