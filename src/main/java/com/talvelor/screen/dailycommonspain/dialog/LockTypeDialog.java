/*
 * Shows a four-way choice of lock type, stored as an int from 0 to 3 under the "lock_type"
 * preference, with image views acting as radio buttons. setupViews must run before the dialog is
 * shown: it dims the window, binds the views, registers this class as the click listener and marks
 * the saved value through refreshSelection. Tapping a row only moves the mark and updates
 * selectedLockType. OK writes that value back and dismisses, while cancel and the close image
 * dismiss without saving.
 */
package com.talvelor.screen.dailycommonspain.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvelor.screen.dailycommonspain.R;
import com.talvelor.screen.dailycommonspain.common.SharedPrefsHelper;

public class LockTypeDialog extends Dialog implements View.OnClickListener {
	
	/**
	 * Kept from the constructor so refreshSelection can read preferences with it.
	 */
	private Context context = null;

	private LinearLayout noneLockLayout = null, firstLockLayout = null, secondLockLayout = null, thirdLockLayout = null;
	private TextView okButton = null, cancelButton = null, noneLockTypeText = null, firstLockTypeText = null,  secondLockTypeText = null, thirdLockTypeText = null;
	private ImageView closeButton = null, noneRadio = null, firstRadio = null, secondRadio = null, thirdRadio = null;
	/**
	 * Pending choice from 0 to 3, matching the marked radio; it reaches preferences only when OK
	 * is tapped.
	 */
	int selectedLockType = 0;

	public LockTypeDialog(Context context) {
		// The translucent no-title theme leaves the window frame bare, so the inflated layout
		// draws the whole dialog box.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
	}

	/**
	 * Unmarks all four radios so that a row tap leaves exactly one marked.
	 */
	private void clearRadioSelection() {
		noneRadio.setSelected(false);
		firstRadio.setSelected(false);
		secondRadio.setSelected(false);
		thirdRadio.setSelected(false);
	}

	/**
	 * Window setup and requestWindowFeature come before setContentView, because Android rejects a
	 * window feature request once content has been set. The view lookups then need that content in
	 * place.
	 */
	public void setupViews() {
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		// setAttributes swaps in fresh default parameters with only the dim flag set; the
		// lock-screen flags are added afterwards so they are not overwritten.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.7f;
		getWindow().setAttributes(layoutParams);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_lock);
		setCancelable(true);

		noneLockLayout = (LinearLayout) findViewById(R.id.noneLockLinearLayout);
		firstLockLayout = (LinearLayout) findViewById(R.id.firstLockLinearLayout);
		secondLockLayout = (LinearLayout) findViewById(R.id.secondLockLinearLayout);
		thirdLockLayout = (LinearLayout) findViewById(R.id.thirdLockLinearLayout);

		noneLockTypeText = (TextView) findViewById(R.id.noneLockTypeTextView);
		firstLockTypeText = (TextView) findViewById(R.id.firstLockTypeTextView);
		secondLockTypeText = (TextView) findViewById(R.id.secondLockTypeTextView);
		thirdLockTypeText = (TextView) findViewById(R.id.thirdLockTypeTextView);

		okButton = (TextView) findViewById(R.id.btnPopupOk);
		cancelButton = (TextView) findViewById(R.id.btnPopupCancel);

		closeButton = (ImageView) findViewById(R.id.img_x);
		
		noneRadio = (ImageView)findViewById(R.id.noneLockRadioBtn);
		firstRadio = (ImageView)findViewById(R.id.firstLockRadioBtn);
		secondRadio = (ImageView)findViewById(R.id.secondLockRadioBtn);
		thirdRadio = (ImageView)findViewById(R.id.thirdLockRadioBtn);
		
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		
		noneLockLayout.setOnClickListener(this);
		firstLockLayout.setOnClickListener(this);
		secondLockLayout.setOnClickListener(this);
		thirdLockLayout.setOnClickListener(this);
		
		// Called last because it marks radio views that must already be bound.
		refreshSelection();
		
	}
	
	public void refreshSelection() {
		
		// Only marks the saved type and clears nothing, so it expects a freshly inflated layout. A
		// value outside 0 to 3 marks no radio, but selectedLockType keeps that value and OK stores
		// it again.
		selectedLockType = SharedPrefsHelper.getInt(context, "lock_type");
		
		switch(selectedLockType) {
			case 0:
				noneRadio.setSelected(true);
				break;
			case 1:
				firstRadio.setSelected(true);
				break;
			case 2:
				secondRadio.setSelected(true);
				break;
			case 3:
				thirdRadio.setSelected(true);
				break;
		}
		
	}

	@Override
	public void onClick(View v) {
		// The three button ids end the dialog and the four row ids change the pending choice; any
		// other id does nothing.
		switch (v.getId()) {
			case R.id.btnPopupOk:
				// Only this branch persists the choice, for example 2 if the second row was tapped
				// last.
				SharedPrefsHelper.putInt(getContext(), "lock_type", selectedLockType);
				dismiss();
				break;
			case R.id.btnPopupCancel:
				dismiss();
				break;
			case R.id.img_x:
				dismiss();
				break;
				
			case R.id.noneLockLinearLayout:
				// Tapping a row clears every mark first. For example, the second row clears all
				// four, marks secondRadio and sets 2. Nothing is saved yet.
				clearRadioSelection();
				noneRadio.setSelected(true);
				selectedLockType = 0;
				
				break;
				
			case R.id.firstLockLinearLayout:
				clearRadioSelection();
				firstRadio.setSelected(true);
				selectedLockType = 1;
				
				break;
				
			case R.id.secondLockLinearLayout:
				clearRadioSelection();
				secondRadio.setSelected(true);
				selectedLockType = 2;
				
				break;
				
			case R.id.thirdLockLinearLayout:
				clearRadioSelection();
				thirdRadio.setSelected(true);
				selectedLockType = 3;
				
				break;
			default:
				break;
		}
	}

}
