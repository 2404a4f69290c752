package com.velvonex.sdk.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velvonex.sdk.permission.entity.PermissionParam;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Translucent screen without views that runs the system permission request for
 * VelvonexAgentPermission. A denied necessary permission shows its denied text: OK asks again,
 * cancel gives up. The callback then runs once and the screen finishes.
 */
public class PermissionActivity extends Activity {
    private static final int REQUEST_CODE = 1;
    /**
     * The request being run; set by VelvonexAgentPermission, cleared when the callback runs.
     */
    static VelvonexAgentPermission.Builder pending;
    private final Set<String> grantedNames = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            List<PermissionParam> missing = new ArrayList<>();
            for (PermissionParam param : pending.permissionList) {
                if (!isGranted(param)) {
                    missing.add(param);
                }
            }
            request(missing);
        }
    }

    private boolean isGranted(PermissionParam param) {
        return grantedNames.contains(param.getPermission())
                || ContextCompat.checkSelfPermission(this, param.getPermission())
                == PackageManager.PERMISSION_GRANTED;
    }

    private void request(List<PermissionParam> params) {
        String[] names = new String[params.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = params.get(i).getPermission();
        }
        ActivityCompat.requestPermissions(this, names, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                grantedNames.add(permissions[i]);
            }
        }
        final List<PermissionParam> grantList = new ArrayList<>();
        final List<PermissionParam> deniedList = new ArrayList<>();
        final List<PermissionParam> necessaryDenied = new ArrayList<>();
        for (PermissionParam param : pending.permissionList) {
            if (isGranted(param)) {
                grantList.add(param);
            } else {
                deniedList.add(param);
                if (param.isNecessary()) {
                    necessaryDenied.add(param);
                }
            }
        }
        if (necessaryDenied.isEmpty()) {
            deliver(grantList, deniedList);
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(necessaryDenied.get(0).getDeniedText())
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request(necessaryDenied);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deliver(grantList, deniedList);
                    }
                })
                .show();
    }

    private void deliver(List<PermissionParam> grantList, List<PermissionParam> deniedList) {
        VelvonexAgentPermission.Builder request = pending;
        pending = null;
        finish();
        request.requestCallback.onAction(deniedList.isEmpty() ? 0 : 1, grantList, deniedList);
    }
}
