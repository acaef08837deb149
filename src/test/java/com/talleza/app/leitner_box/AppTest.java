package com.talleza.app.leitner_box;

import androidx.work.impl.WorkManagerImpl;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
