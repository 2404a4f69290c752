/**
 * Stand-in for the X5 browser engine's QbSdk (not the real library). The browser core is Android's
 * own WebView, so there is nothing to download: init reports the core ready on the main looper.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class QbSdk {

    /** Told when the browser core and view are ready. */
    public interface PreInitCallback {
        void onViewInitFinished(boolean ready);

        void onCoreInitFinished();
    }

    private static TbsListener tbsListener;
    private static boolean coreInited;

    public static void setTbsListener(TbsListener listener) {
        tbsListener = listener;
    }

    public static void initX5Environment(Context context, final PreInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                coreInited = true;
                callback.onCoreInitFinished();
                callback.onViewInitFinished(true);
            }
        });
    }

    public static boolean isTbsCoreInited() {
        return coreInited;
    }
}
