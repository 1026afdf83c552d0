package com.jalverex.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.jalverex.common.appstack.StackAction;
import com.jalverex.common.appstack.manager.StackActionManager;
import com.jalverex.common.manager.ActivityContextManager;
import com.jalverex.common.progress.ProgressDialogHelper;
import com.jalverex.common.util.Permissions;

/**
 * All activity subclasses should extend this activity.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before any pending notification action fires, so that action can rely
        // on the activity's views.
        setContentView(getLayoutResource());

        // Should be fired on last when activity is created.
        StackAction onNotificationArrived = StackActionManager.getInstance().getNotificationAction();
        // A null action means no action is pending, so nothing runs.
        if (onNotificationArrived != null) {
            onNotificationArrived.fire(getContext());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shared context is held only from onResume to onPause, so it is null while this
        // activity is paused.
        ActivityContextManager.getInstance().setContext(getActivity());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // make sure that dialog is not visible on top of already destroyed activity.
        ProgressDialogHelper.getInstance().pause();

        ActivityContextManager.getInstance().nullifyContext();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Determine whether each permission is granted. An empty grantResults array means the
        // request was cancelled, so it is reported as denied.
        boolean isAllPermissionGranted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                isAllPermissionGranted = false;
                break;
            }
        }

        if (isAllPermissionGranted) {
            // Subclasses that request permissions must override getOnPermissionObtainedListener,
            // because the default throws here.
            getOnPermissionObtainedListener().permissionReady(requestCode);
        } else {
            getOnPermissionObtainedListener().permissionDenied(requestCode);
        }
    }

    protected Permissions.OnPermissionObtainedListener getOnPermissionObtainedListener() {
        throw new UnsupportedOperationException("Activity are not able to handle permission request, override getOnPermissionObtainedListener method");
    }


    public Activity getActivity() {
        // getContext must return an Activity, otherwise this cast throws ClassCastException.
        return (Activity) getContext();
    }

    /**
     * Return the context of this activity
     */
    public abstract Context getContext();

    /**
     * Layout resource for activity
     */
    protected abstract int getLayoutResource();
}
