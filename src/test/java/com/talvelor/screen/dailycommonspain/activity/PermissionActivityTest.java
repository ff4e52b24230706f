/*
 * Checks with Robolectric that tapping the OK row of PermissionActivity asks for storage access,
 * and that the activity's result code follows the answer: one denial among the answers gives
 * RESULT_CANCELED, while all grants give RESULT_OK.
 */
package com.talvelor.screen.dailycommonspain.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.talvelor.screen.dailycommonspain.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    @Test
    public void okAsksForStorageAndReportsTheAnswer() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        activity.findViewById(R.id.okRelativeLayout).performClick();

        // The shadow keeps the code and permissions of the activity's last permission request, so
        // each answer below reuses that requestCode and the activity can match it to its own
        // request.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // The same request is answered again on the same activity. The expected RESULT_OK shows
        // that the latest answer sets the result, not the first one.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
