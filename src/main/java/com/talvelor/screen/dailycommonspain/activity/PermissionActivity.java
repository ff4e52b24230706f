/*
 * Asks for external storage read and write permissions and reports the outcome as its activity
 * result: RESULT_OK once both are granted, and RESULT_CANCELED when either is refused or the user
 * backs out. Tapping the OK area starts the check. If both permissions are already held, the
 * activity finishes at once; otherwise it requests them with code 1, and
 * onRequestPermissionsResult handles the answer.
 */
package com.talvelor.screen.dailycommonspain.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talvelor.screen.dailycommonspain.R;

public class PermissionActivity extends Activity implements View.OnClickListener {

    RelativeLayout okLayout = null;

    /**
     * Passes OK and finishes right away when both permissions are already granted, so no system
     * prompt appears.
     */
    public void requestStoragePermission(Activity activity) {
        if(ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            // Requests READ before WRITE. That order makes grantResults[0] the read result and
            // grantResults[1] the write result in the callback.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onBackPressed() {
        // Backing out counts as a refusal, so the caller receives RESULT_CANCELED.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.okRelativeLayout:
                requestStoragePermission(PermissionActivity.this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        okLayout = (RelativeLayout) findViewById(R.id.okRelativeLayout);
        okLayout.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Succeeds only when both permissions are granted; a partial grant or an empty
                // result array yields RESULT_CANCELED.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else {
                    setResult(RESULT_CANCELED, new Intent());
                    finish();
                }
                break;
        }
    }
}
