/*
 * Stand-in for the Cocos2d-x engine helper (org.cocos2dx.lib.Cocos2dxHelper). The engine queues
 * runOnGLThread tasks to the GL thread of its surface view; here that thread is one long-lived
 * daemon thread named "GLThread", created on first use, that runs the tasks in the order given.
 */
package org.cocos2dx.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxHelper {
    private static ExecutorService sGLThread = null;

    public static void runOnGLThread(final Runnable r) {
        synchronized (Cocos2dxHelper.class) {
            if (sGLThread == null) {
                sGLThread = Executors.newSingleThreadExecutor(runnable -> {
                    Thread thread = new Thread(runnable, "GLThread");
                    thread.setDaemon(true);
                    return thread;
                });
            }
        }
        sGLThread.execute(r);
    }
}
