package com.velvonex.sdk.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.velvonex.sdk.permission.api.Action;
import com.velvonex.sdk.permission.entity.PermissionParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for a list of permissions and reports the granted and denied ones once, through
 * {@link Action}: {@code new VelvonexAgentPermission().build().setPermissionList(list)
 * .setRequestCallback(action).start(activity)}.
 */
public class VelvonexAgentPermission {

    public Builder build() {
        return new Builder();
    }

    public static class Builder {
        List<PermissionParam> permissionList;
        Action requestCallback;

        public Builder setPermissionList(List<PermissionParam> permissionList) {
            this.permissionList = permissionList;
            return this;
        }

        public Builder setRequestCallback(Action requestCallback) {
            this.requestCallback = requestCallback;
            return this;
        }

        /**
         * When everything is already granted the callback runs at once with code 0; otherwise
         * PermissionActivity asks for the missing ones.
         */
        public void start(Activity activity) {
            for (PermissionParam param : permissionList) {
                if (ContextCompat.checkSelfPermission(activity, param.getPermission())
                        != PackageManager.PERMISSION_GRANTED) {
                    PermissionActivity.pending = this;
                    activity.startActivity(new Intent(activity, PermissionActivity.class));
                    return;
                }
            }
            requestCallback.onAction(0, new ArrayList<>(permissionList), new ArrayList<PermissionParam>());
        }
    }
}
