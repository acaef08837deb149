package com.talleza.app.leitner_box;

import static org.junit.Assert.assertTrue;

import androidx.work.impl.WorkManagerImpl;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run the app (G) under Robolectric. Robolectric creates the application
 * again for each test in one process, so the WorkManager that G starts is dropped after each.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @After
    public void dropWorkManager() {
        WorkManagerImpl.setDelegate(null);
    }

    /** Lets the server's answers reach the main thread until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
