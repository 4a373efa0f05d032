package app.log;

/**
 * 用来处理未捕获异常，记录异常日志
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static String tag = CrashHandler.class.getName();

    private final Thread.UncaughtExceptionHandler next;

    public CrashHandler(Thread.UncaughtExceptionHandler next) {
        this.next = next;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Runs on the crashing thread; the logcat entry is written before the crash file.
        LogUtil.errorWithThrowable(tag, "Thread:" + t + " Exception message:", e);
        //记录异常日志
        LogUtil.crash(tag, t, e);
        // The handler installed before this one then ends the process as usual.
        if (next != null) {
            next.uncaughtException(t, e);
        }
    }
}
