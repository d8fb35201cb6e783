package com.drarivik.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread per work type; work of one type runs in the order it was posted.
 */
public class ThreadManager {
    private static final int TYPE_COUNT = 3;
    private static ExecutorService[] sExecutors;

    public static synchronized void startup() {
        if (sExecutors == null) {
            sExecutors = new ExecutorService[TYPE_COUNT];
            for (int i = 0; i < TYPE_COUNT; i++) {
                sExecutors[i] = Executors.newSingleThreadExecutor();
            }
        }
    }

    public static void post(int type, Runnable task) {
        startup();
        sExecutors[type].execute(task);
    }
}
