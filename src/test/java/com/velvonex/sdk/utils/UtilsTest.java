/*
 * Checks two helpers without starting the game: SPUtil keeps a value per preferences file name,
 * and DialogHelper shows its progress dialog on the activity passed in, even after an earlier
 * activity that showed one was destroyed.
 */
package com.velvonex.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.talvodor.jsy.Harness;
import com.velvonex.sdk.widget.DialogHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The SDK's preferences and progress dialog, which the account and pay screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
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
    public void eachPreferencesFileKeepsItsOwnValues() {
        SPUtil.saveToSharedPreferences(h.app, "k", "first", "file_a");
        SPUtil.saveToSharedPreferences(h.app, "k", "second", "file_b");
        assertEquals("first", SPUtil.getStringFromSharedPreferences(h.app, "k", "file_a"));
        // Reading file_b directly in mode 0 shows that SPUtil writes to the ordinary preferences
        // file of that name.
        assertEquals("second", h.app.getSharedPreferences("file_b", 0).getString("k", ""));
    }

    @Test
    public void theProgressDialogShowsOnTheActivityThatAsks() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        DialogHelper.showProgressDialog(first.get(), "one");
        // The first activity is destroyed before the second request, so the second dialog must not
        // be tied to it.
        first.pause().stop().destroy();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        DialogHelper.showProgressDialog(second, "two");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(second, dialog.getOwnerActivity());
    }
}
