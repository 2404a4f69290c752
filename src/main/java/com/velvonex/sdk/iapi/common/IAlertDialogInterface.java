package com.velvonex.sdk.iapi.common;

/**
 * Button of a confirm dialog: 0 = confirm, 1 = cancel.
 */
public interface IAlertDialogInterface {

    void onButtonClick(int which);
}
