/*
 * Shows a message with a single confirm button. showMessage must be called before show(): it
 * inflates the layout, puts the message in the title view, sets the button label and hides the
 * cancel button. Tapping the button calls the optional ConfirmListener and then dismisses.
 */
package com.talvelor.screen.dailycommonspain.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talvelor.screen.dailycommonspain.R;

public class SingleButtonDialog extends Dialog implements View.OnClickListener {
    private TextView okButton = null, cancelButton = null, titleText = null;
    /**
     * May be null; onClick checks it before calling.
     */
    private ConfirmListener listener = null;

    public SingleButtonDialog(Context context, ConfirmListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.listener = listener;
    }

    /**
     * Window setup and the feature request come before setContentView, which Android requires.
     */
    public void showMessage(String msg) {
        android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.7f;
        getWindow().setAttributes(layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_simple2);
        setCancelable(true);
        okButton = (TextView) findViewById(R.id.btnPopupOk);
        cancelButton = (TextView) findViewById(R.id.btnPopupCancel);
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(msg);
        okButton.setText("확인");
        cancelButton.setVisibility(View.GONE);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The listener fires only from this button. A back-key cancel, allowed by
        // setCancelable(true), dismisses without calling onConfirm.
        if (view.getId() == R.id.btnPopupOk) {
            if (listener != null)
                listener.onConfirm();
            dismiss();
        }
    }

     /**
      * Callback run when the button is tapped, before the dialog is dismissed.
      */
     public interface ConfirmListener {
        void onConfirm();
    }
}
