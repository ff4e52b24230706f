/*
 * Asks the user to confirm flipping one boolean setting: "moonCal" when the type passed to
 * showDialog is "M" in any letter case, and "silence" for any other type. showDialog must be
 * called before show() to inflate the layout, fill the message and title, and attach listeners. On
 * OK the chosen preference is read, negated and written back, then MainActivity is started in a
 * new task. Cancel and the close image only dismiss.
 */
package com.talvelor.screen.dailycommonspain.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvelor.screen.dailycommonspain.R;
import com.talvelor.screen.dailycommonspain.activity.MainActivity;
import com.talvelor.screen.dailycommonspain.common.SharedPrefsHelper;

public class OptionConfirmDialog extends Dialog implements View.OnClickListener {

	private Context context = null;

	private TextView okButton = null, cancelButton = null, titleText = null;

	private ImageView closeButton = null;

	/**
	 * Stays empty until showDialog sets it; an empty type selects the "silence" branch.
	 */
	private String type = "";
	private TextView messageText = null;

	public OptionConfirmDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
	}

	/**
	 * The message goes into the view with id titleView and the title into the view with id title.
	 * Window setup precedes setContentView because a window feature cannot be requested after
	 * content is set.
	 */
	public void showDialog(String type, String message, String title) {
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.7f;
		getWindow().setAttributes(layoutParams);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_simple);
		setCancelable(true);

		this.type = type;

		messageText = (TextView) findViewById(R.id.titleView);
		closeButton = (ImageView) findViewById(R.id.img_x);
		okButton = (TextView) findViewById(R.id.btnPopupOk);
		cancelButton = (TextView) findViewById(R.id.btnPopupCancel);
		titleText = (TextView) findViewById(R.id.title);

		messageText.setText(message);
		titleText.setText(title);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnPopupCancel:
				dismiss();

				break;
			case R.id.btnPopupOk:

				// Writes the negation of the stored value, so confirming twice returns the setting
				// to where it started.
				if (type.equalsIgnoreCase("M")) {
					boolean isChecked = SharedPrefsHelper.getBoolean(context, "moonCal");
					SharedPrefsHelper.putBoolean(context, "moonCal", !isChecked);

				} else {
					boolean isChecked = SharedPrefsHelper.getBoolean(context, "silence");
					SharedPrefsHelper.putBoolean(context, "silence", !isChecked);
				}

				openMainActivity();

				break;
			case R.id.img_x:
				dismiss();
				break;
			default:
				break;
		}

	}

	private void openMainActivity() {
		Intent gotoMainIntent = new Intent(context, MainActivity.class);
		// The context may not be an Activity, and starting an activity from a non-Activity context
		// requires FLAG_ACTIVITY_NEW_TASK.
		gotoMainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(gotoMainIntent);
	}
}
