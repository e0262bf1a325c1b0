/*
 * Stand-in for AndPermission's runtime-permission request builder (Activity permission request, then the action).
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for AndPermission's permission request builder. start() checks the permissions; when
 * all are granted the granted action runs at once. Otherwise the rationale (if set and the system
 * says one should be shown) runs first, then the system dialog is requested through a headless
 * fragment of the activity, and the granted or denied action runs with its result.
 * Must be started on the main thread.
 */
public class PermissionRequest {
    private static final String FRAGMENT_TAG = "com.yanzhenjie.permission.request";
    private static final int REQUEST_CODE = 0x3A5;

    private final Activity activity;
    private String[] permissions = new String[0];
    private Rationale<List<String>> rationale;
    private Action<List<String>> granted;
    private Action<List<String>> denied;

    PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public PermissionRequest permission(String... permissions) {
        this.permissions = permissions == null ? new String[0] : permissions;
        return this;
    }

    @SuppressWarnings("unchecked")
    public PermissionRequest rationale(Rationale rationale) {
        this.rationale = rationale;
        return this;
    }

    @SuppressWarnings("unchecked")
    public PermissionRequest onGranted(Action granted) {
        this.granted = granted;
        return this;
    }

    @SuppressWarnings("unchecked")
    public PermissionRequest onDenied(Action denied) {
        this.denied = denied;
        return this;
    }

    public void start() {
        final List<String> missing = missingPermissions();
        if (missing.isEmpty()) {
            deliver(missing);
            return;
        }
        boolean showRationale = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : missing) {
                if (activity.shouldShowRequestPermissionRationale(permission)) {
                    showRationale = true;
                    break;
                }
            }
        }
        if (showRationale && rationale != null) {
            rationale.showRationale(activity, missing, new RequestExecutor() {
                @Override
                public void execute() {
                    request(missing);
                }

                @Override
                public void cancel() {
                    deliver(missingPermissions());
                }
            });
        } else {
            request(missing);
        }
    }

    private List<String> missingPermissions() {
        List<String> missing = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return missing;
        }
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * Runs the granted action when nothing is missing, else the denied action with the missing
     * permissions.
     */
    private void deliver(List<String> missing) {
        if (missing.isEmpty()) {
            if (granted != null) {
                granted.onAction(Arrays.asList(permissions));
            }
        } else if (denied != null) {
            denied.onAction(missing);
        }
    }

    private void request(List<String> missing) {
        if (activity.isFinishing()) {
            return;
        }
        FragmentManager fm = activity.getFragmentManager();
        RequestFragment fragment = new RequestFragment();
        fragment.request = this;
        fragment.toRequest = missing.toArray(new String[0]);
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * Headless fragment that asks the system and hands the answer back to its request.
     */
    public static class RequestFragment extends Fragment {
        PermissionRequest request;
        String[] toRequest;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request == null) {
                // Re-created by the system without its request: nothing to answer.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(toRequest, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || request == null) {
                return;
            }
            PermissionRequest r = request;
            request = null;
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            r.deliver(r.missingPermissions());
        }
    }
}
