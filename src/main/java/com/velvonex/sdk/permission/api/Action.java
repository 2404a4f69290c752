package com.velvonex.sdk.permission.api;

import com.velvonex.sdk.permission.entity.PermissionParam;

import java.util.List;

/**
 * Called once when a permission request ends. resultCode is 0 when every permission is granted
 * and 1 when some are denied; both lists are non-null.
 */
public interface Action {
    void onAction(int resultCode, List<PermissionParam> grantList, List<PermissionParam> deniedList);
}
