package com.talvodor.jsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Harness h;

    @Before
    public void setUp() throws Exception {
        h = new Harness();
    }

    @After
    public void tearDown() throws Exception {
        h.shutdown();
    }

    @Test
    public void startRunsTheGameOnTheEngine() {
        EgretNativeAndroid engine = h.startGame();
        assertEquals(h.updateServer.url("/game/index.html"), engine.getGameUrl());
        assertEquals("running", engine.getState());
        assertTrue(engine.getRootFrameLayout().getChildCount() > 0);
    }
}
