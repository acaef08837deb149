package com.talleza.app.leitner_box;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;

public class ResourcesTest extends AppTest {
    @Test
    public void appResourceResolvesThroughR() {
        assertEquals("Leitner Box", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
