/** Stand-in for the X5 browser engine's TbsListener (not the real library): core download/install progress. */
package com.tencent.smtt.sdk;

public interface TbsListener {
    void onDownloadFinish(int code);

    void onInstallFinish(int code);

    void onDownloadProgress(int progress);
}
