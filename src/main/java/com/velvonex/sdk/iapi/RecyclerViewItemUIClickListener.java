package com.velvonex.sdk.iapi;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * recyclerviewItemUI统一设置点击的接口
 */
public interface RecyclerViewItemUIClickListener {
    /**
     * item ui click
     * @param view view
     * @param params params
     */
    void recyclerViewUIOnClick(@NonNull View view, @NonNull Object ... params);
}
