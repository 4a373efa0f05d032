package app.task;

public class ExecutorProvider {

    static volatile TaskExecutor instance;

    /**
     * Lazily creates one shared pool of 5 threads. The field is volatile.
     */
    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (ExecutorProvider.class) {
                if (instance == null) {
                    instance = new TaskExecutor(5, 5);
                }
            }
        }
        return instance;
    }

}
