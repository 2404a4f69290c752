/*
 * Checks that VelvonexSDK passes the game's ad calls to the VelvonexAdsSdk it holds and returns
 * that backend's answers to the callbacks. The calls come right after startGame, and both
 * callbacks are expected to already hold code 1 with AD_NOT_READY. The backend is then read out by
 * reflection to check its activity and its banner and child flags.
 */
package com.velvonex.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talvodor.jsy.Harness;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.iapi.callback.AdCallBack;
import com.velvonex.sdk.upltvAd.VelvonexAdsSdk;
import com.velvonex.sdk.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The game's ad calls reach the ad backend VelvonexAds loads, and its answers come back. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Harness h;

    @Before
    public void setUp() throws Exception {
        h = new Harness();
    }

    @After
    public void tearDown() throws Exception {
        h.shutdown();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void adCallsReachTheBackendAndItsAnswersComeBack() throws Exception {
        h.startGame();
        final List<String> answers = new ArrayList<>();
        AdCallBack<Integer> callBack = new AdCallBack<Integer>() {
            @Override
            public void onFinished(int code, Integer t) {
                answers.add(code + " " + t);
            }
        };
        VelvonexSDK.newInstance().showVideoAd("video_1", callBack);
        VelvonexSDK.newInstance().showBannerAd(callBack, "banner_1", 1);
        VelvonexSDK.newInstance().disBannerAd();
        VelvonexSDK.newInstance().setIsChild(true);

        // Each answer is stored as the code, a space, then the value. No idling happens before
        // this check, so both answers must already be recorded when the calls return.
        String notReady = "1 " + Constants.StatusCode.AD_NOT_READY;
        assertEquals(Arrays.asList(notReady, notReady), answers);
        VelvonexAdsSdk backend = (VelvonexAdsSdk) field(field(VelvonexSDK.newInstance(), "velvonexAds"), "iVelvonexAds");
        assertSame(h.main, backend.getActivity());
        // disBannerAd and setIsChild take no callback, so their effect is checked on the backend's
        // flags instead.
        assertTrue(backend.isBannerDismissed());
        assertTrue(backend.isChild());
    }
}
