/*
 * Chooses once, when the class loads, where listener callbacks run. Under Android, where Build
 * loads and reports a nonzero SDK level, runnables go to the main thread's looper; otherwise each
 * one runs on a cached thread pool.
 */
package app.download;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.util.LogHelper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Dispatcher {
    private final static Dispatcher instance = createDispatcher();

    public static Dispatcher getInstance() {
        String logTag="logTag";
        LogHelper.log(logTag,instance.getClass().toString());
        return instance;
    }

    /**
     * Class.forName checks whether the Android Build class is present. A ClassNotFoundException or
     * an SDK level of 0 falls through to the plain Dispatcher.
     */
    private static Dispatcher createDispatcher() {
        try {
            Class.forName("android.os.Build");
            if (Build.VERSION.SDK_INT != 0) {
                return new MainDispatcher();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return new Dispatcher();
    }

    public Executor createExecutor() {
        return Executors.newCachedThreadPool();
    }

    /**
     * Calls createExecutor on every post, so the subclass override decides the thread; the base
     * class starts a new cached pool for each post.
     */
    public void post(Runnable runnable) {
        Executor executor = createExecutor();
        executor.execute(runnable);
    }

    static class MainDispatcher extends Dispatcher {
        @Override
        public Executor createExecutor() {
            return new MainThreadExecutor();
        }

        static class MainThreadExecutor implements Executor {
            private final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void execute(Runnable r) {
                handler.post(r);
            }
        }
    }
}
