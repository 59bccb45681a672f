package com.dalbelix;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

import backend.BackendServer;

/**
 * The application under test: after each test it lets the replies still on their way reach the main looper,
 * so that none of them runs in the next test's setup.
 */
public class TestMyApplication extends MyApplication implements TestLifecycleApplication {

    /**
     * Nothing is needed before a test.
     */
    public void beforeTest(Method method) {
    }

    public void prepareTest(Object test) {
    }

    public void afterTest(Method method) {
        try {
            BackendServer server = BackendServer.start();
            long end = System.currentTimeMillis() + 3000;
            // This waits up to 3 s for the backend to be quiet for 100 ms, running the looper so
            // replies are delivered.
            while (!server.quietFor(100) && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            // This delivers replies that arrived during the last sleep.
            ShadowLooper.idleMainLooper();
        } catch (Exception e) {
            // The lifecycle method cannot throw checked exceptions.
            throw new RuntimeException(e);
        }
    }
}
