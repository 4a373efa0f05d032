/*
 * Stand-in for the device's inotify behind android.os.FileObserver (replaces Robolectric's
 * ShadowFileObserver, which opens one inotify instance per FileObserver object and never closes it, so
 * a process soon hits the system's limit of inotify instances). As on a device, all observers share
 * one watch (here one java.nio WatchService) and one event thread; startWatching registers the
 * observer's folders (or the folder of a watched file), stopWatching drops them. Events reported:
 * CREATE, DELETE and MODIFY (the WatchService has no move events), with the name relative to the
 * watched folder, filtered by the observer's mask.
 */
package host;

import android.os.FileObserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(FileObserver.class)
public class HostFileObserverShadow {
    private static WatchService watchService;
    /** Each registered folder's key, with the observers of that folder. */
    private static final Map<WatchKey, List<HostFileObserverShadow>> observers = new HashMap<>();

    @RealObject private FileObserver realObserver;
    private final List<File> files = new ArrayList<>();
    private int mask;
    private final List<WatchKey> keys = new ArrayList<>();

    @Implementation
    protected void __constructor__(String path, int mask) {
        __constructor__(java.util.Collections.singletonList(new File(path)), mask);
    }

    @Implementation
    protected void __constructor__(List<File> files, int mask) {
        this.files.addAll(files);
        this.mask = mask;
    }

    @Implementation
    protected void startWatching() throws IOException {
        synchronized (observers) {
            if (!keys.isEmpty()) return;
            if (watchService == null) {
                watchService = FileSystems.getDefault().newWatchService();
                Thread thread = new Thread(HostFileObserverShadow::dispatch, "FileObserver");
                thread.setDaemon(true);
                thread.start();
            }
            for (File file : files) {
                File folder = file.isDirectory() ? file : file.getParentFile();
                if (folder == null || !folder.isDirectory()) continue; // as inotify: nothing to watch
                WatchKey key = folder.toPath().register(watchService, StandardWatchEventKinds.ENTRY_CREATE,
                        StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY);
                observers.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
                keys.add(key);
            }
        }
    }

    @Implementation
    protected void stopWatching() {
        synchronized (observers) {
            for (WatchKey key : keys) {
                List<HostFileObserverShadow> list = observers.get(key);
                if (list != null && list.remove(this) && list.isEmpty()) {
                    observers.remove(key);
                    key.cancel();
                }
            }
            keys.clear();
        }
    }

    private static void dispatch() {
        while (true) {
            WatchKey key;
            try {
                key = watchService.take();
            } catch (Exception e) {
                return;
            }
            Path dir = (Path) key.watchable();
            List<WatchEvent<?>> events = key.pollEvents();
            key.reset();
            List<HostFileObserverShadow> targets;
            synchronized (observers) {
                List<HostFileObserverShadow> list = observers.get(key);
                targets = list == null ? new ArrayList<>() : new ArrayList<>(list);
            }
            for (WatchEvent<?> event : events) {
                int type = event.kind() == StandardWatchEventKinds.ENTRY_CREATE ? FileObserver.CREATE
                        : event.kind() == StandardWatchEventKinds.ENTRY_DELETE ? FileObserver.DELETE
                        : event.kind() == StandardWatchEventKinds.ENTRY_MODIFY ? FileObserver.MODIFY : 0;
                if (type == 0) continue;
                String name = event.context().toString();
                for (HostFileObserverShadow target : targets) {
                    if ((target.mask & type) != 0 && target.watches(dir, name)) {
                        target.realObserver.onEvent(type, name);
                    }
                }
            }
        }
    }

    /** A watched folder reports every name in it; a watched file only its own name. */
    private boolean watches(Path dir, String name) {
        for (File file : files) {
            if (file.isDirectory() ? file.toPath().equals(dir)
                    : file.getParentFile().toPath().equals(dir) && file.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
