/*
 * Shows a dimmed dialog, able to appear over the lock screen, with ten colour swatches. It saves
 * the tapped swatch's index, 0 to 9, under "last_color" in preferences. setupViews builds the
 * content: it inflates the layout and wires the buttons and swatches to this class's single
 * onClick handler. It also sizes the two swatch rows from a stored screen width and shows the
 * marker for the saved index. onClick then moves the marker and saves each tap immediately; OK
 * only notifies the listener before closing.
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
import com.talvelor.screen.dailycommonspain.common.DisplayUtils;
import com.talvelor.screen.dailycommonspain.common.SharedPrefsHelper;

public class ColorPickerDialog extends Dialog implements View.OnClickListener {
	/**
	 * Called when OK is tapped, just before dismissal. It passes no value, so a receiver reads the
	 * choice from "last_color".
	 */
	public interface ConfirmListener {
        void onConfirm();
	}
	
	private Context context = null;
	private TextView confirmButton = null;
	private TextView cancelButton = null;
	private ImageView closeButton = null;
	/**
	 * Pixel width read from the "screen_width" preference in setupViews. It stays 0 when that
	 * preference was never stored.
	 */
	private int screenWidth = 0;
	// Define Layout
	private LinearLayout swatchLayout1 = null;
	private LinearLayout swatchLayout2 = null;

	private LinearLayout colorLayout1 = null;
	private LinearLayout colorLayout2 = null;
	private LinearLayout colorLayout3 = null;
	private LinearLayout colorLayout4 = null;
	private LinearLayout colorLayout5 = null;
	private LinearLayout colorLayout6 = null;
	private LinearLayout colorLayout7 = null;
	private LinearLayout colorLayout8 = null;
	private LinearLayout colorLayout9 = null;
	private LinearLayout colorLayout10 = null;
	private TextView colorText1 = null;
	private TextView colorText2 = null;
	private TextView colorText3 = null;
	private TextView colorText4 = null;
	private TextView colorText5 = null;
	private TextView colorText6 = null;
	private TextView colorText7 = null;
	private TextView colorText8 = null;
	private TextView colorText9 = null;
	private TextView colorText10 = null;
	/**
	 * Filled in setupViews with the same views as colorText1 to colorText10, since colorIds holds
	 * the same ids. After setup and after each swatch tap, exactly one marker is visible, marking
	 * the current choice.
	 */
	private TextView[] colorMarkers = new TextView[] { null,null,null,null,null,null,null,null,null,null };
	/**
	 * The order matters: index i here is the number stored in "last_color" for swatch i+1.
	 */
	private int[] colorIds = new int[] { R.id.color1, R.id.color2, R.id.color3,
			R.id.color4, R.id.color5, R.id.color6, R.id.color7, R.id.color8,
			R.id.color9, R.id.color10 };
	private ConfirmListener listener = null;

	public ColorPickerDialog(Context context, ConfirmListener listener) {
		// Full-screen translucent theme with no title; the darkening comes from the window
		// attributes set in setupViews.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		this.listener = listener;
	}

	public void setupViews() {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// A fresh LayoutParams that carries only the dim flag and 0.7 replaces the window's
		// attributes, darkening the content behind it.
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.7f;
		getWindow().setAttributes(lp);
		// Show the dialog above the lock screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// Android throws if requestWindowFeature is called after setContentView, so this order is
		// required and setupViews can run only once per dialog.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_background);
		// A back press closes the dialog without calling the listener.
		setCancelable(true);
		
		closeButton = (ImageView) findViewById(R.id.img_x);
		confirmButton = (TextView) findViewById(R.id.btnPopupOk);
		cancelButton = (TextView) findViewById(R.id.btnPopupCancel);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		
		screenWidth = SharedPrefsHelper.getIntOrDefault(getContext(), "screen_width", 0);
		if (screenWidth > 0) {
			final int MARGIN_SIZE_DP = 3;
			final int margin = DisplayUtils.dpToPx(getContext(), MARGIN_SIZE_DP);
			int width = ( screenWidth - (margin * 4 *2 + margin * 4 *4) )/4;
			
			final LinearLayout.LayoutParams LAYOUT_PARAMS_COL1 = new LinearLayout.LayoutParams(
					width, LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		// Define Layout
		swatchLayout1 = (LinearLayout) findViewById(R.id.layout_color1);
		swatchLayout2 = (LinearLayout) findViewById(R.id.layout_color2);
		colorText1 = (TextView) findViewById(R.id.color1);
		colorText2 = (TextView) findViewById(R.id.color2);
		colorText3 = (TextView) findViewById(R.id.color3);
		colorText4 = (TextView) findViewById(R.id.color4);
		colorText5 = (TextView) findViewById(R.id.color5);
		colorText6 = (TextView) findViewById(R.id.color6);
		colorText7 = (TextView) findViewById(R.id.color7);
		colorText8 = (TextView) findViewById(R.id.color8);
		colorText9 = (TextView) findViewById(R.id.color9);
		colorText10 = (TextView) findViewById(R.id.color10);
		colorLayout1 = (LinearLayout) findViewById(R.id.color_layout1);
		colorLayout2 = (LinearLayout) findViewById(R.id.color_layout2);
		colorLayout3 = (LinearLayout) findViewById(R.id.color_layout3);
		colorLayout4 = (LinearLayout) findViewById(R.id.color_layout4);
		colorLayout5 = (LinearLayout) findViewById(R.id.color_layout5);
		colorLayout6 = (LinearLayout) findViewById(R.id.color_layout6);
		colorLayout7 = (LinearLayout) findViewById(R.id.color_layout7);
		colorLayout8 = (LinearLayout) findViewById(R.id.color_layout8);
		colorLayout9 = (LinearLayout) findViewById(R.id.color_layout9);
		colorLayout10 = (LinearLayout) findViewById(R.id.color_layout10);

		// Set Listener
		
		colorLayout1.setOnClickListener(this);
		colorLayout2.setOnClickListener(this);
		colorLayout3.setOnClickListener(this);
		colorLayout4.setOnClickListener(this);
		colorLayout5.setOnClickListener(this);
		colorLayout6.setOnClickListener(this);
		colorLayout7.setOnClickListener(this);
		colorLayout8.setOnClickListener(this);
		colorLayout9.setOnClickListener(this);
		colorLayout10.setOnClickListener(this);

		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) swatchLayout1
				.getLayoutParams();
		int paddingSize = DisplayUtils.dpToPx(getContext(), 110);
		// The row height is the width minus the 110 dp padding, split in five. For example, if
		// screenWidth is 1080 and the padding converts to 330 px, each row is (1080 - 330) / 5 =
		// 150 px tall.
		lp1.height = (screenWidth - paddingSize) / 5;
		
		swatchLayout1.setLayoutParams(lp1);
		// Both rows share one params object, so they always get the same height.
		swatchLayout2.setLayoutParams(lp1);

		colorText1.setOnClickListener(this);
		colorText2.setOnClickListener(this);
		colorText3.setOnClickListener(this);
		colorText4.setOnClickListener(this);
		colorText5.setOnClickListener(this);
		colorText6.setOnClickListener(this);
		colorText7.setOnClickListener(this);
		colorText8.setOnClickListener(this);
		colorText9.setOnClickListener(this);
		colorText10.setOnClickListener(this);
		// Hides every marker first, so that only the saved one is made visible below.
		for (int i = 0; i < 10; i++) {
			colorMarkers[i] = (TextView) findViewById(colorIds[i]);
			colorMarkers[i].setVisibility(View.INVISIBLE);
		}
		
		// A missing key reads as 0, the first swatch.
		int savedColor = SharedPrefsHelper.getInt(context, "last_color");

		// On the first run nothing has been saved yet. The flag is set and 0 is written
		// explicitly, and later runs skip this block because first_choice is then true. savedColor
		// is 0 in both cases.
		if (savedColor == 0 && !SharedPrefsHelper.getBoolean(context, "first_choice")) {
			SharedPrefsHelper.putBoolean(context, "first_choice", true);
			SharedPrefsHelper.putInt(getContext(), "last_color", 0);
			savedColor = 0;
		}
		// The saved index picks the marker. This class only ever writes values from 0 to 9.
		colorMarkers[savedColor].setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// One handler serves all clickable views, which are told apart by id.
		switch (v.getId()) {
		case R.id.img_x:
			dismiss();
			break;
		// The choice was saved when the swatch was tapped, so OK only calls the listener. Close
		// and cancel leave that saved index in place.
		case R.id.btnPopupOk:
			if (listener != null) {
                listener.onConfirm();
			}
			dismiss();
			break;
		case R.id.btnPopupCancel:
			dismiss();
			break;
		// Each swatch case shows marker k, hides the other nine and saves k at once. For example,
		// color_layout4 stores 3.
		case R.id.color_layout1:
			for (int i = 0; i < 10; i++) {
				if (i == 0) {
					colorMarkers[i].setVisibility(View.VISIBLE);
					SharedPrefsHelper.putInt(getContext(), "last_color", i);
				} else {
					colorMarkers[i].setVisibility(View.INVISIBLE);
				}
			}
			break;
		case R.id.color_layout2:
			for (int i = 0; i < 10; i++) {
				if (i == 1) {
					colorMarkers[i].setVisibility(View.VISIBLE);
					SharedPrefsHelper.putInt(getContext(), "last_color", i);
				} else {
					colorMarkers[i].setVisibility(View.INVISIBLE);	
				}
			}
			break;
		case R.id.color_layout3:
			for (int i = 0; i < 10; i++) {
				if (i == 2) {
					colorMarkers[i].setVisibility(View.VISIBLE);
					SharedPrefsHelper.putInt(getContext(), "last_color", i);
				} else {
					colorMarkers[i].setVisibility(View.INVISIBLE);	
				}
			}
			break;
		case R.id.color_layout4:
			for (int i = 0; i < 10; i++) {
				if (i == 3) {
					colorMarkers[i].setVisibility(View.VISIBLE);
					SharedPrefsHelper.putInt(getContext(), "last_color", i);
				} else {
					colorMarkers[i].setVisibility(View.INVISIBLE);	
				}
			}
			break;
		case R.id.color_layout5:
			for (int i = 0; i < 10; i++) {
				if (i == 4) {
					colorMarkers[i].setVisibility(View.VISIBLE);
					SharedPrefsHelper.putInt(getContext(), "last_color", i);
				} else {
					colorMarkers[i].setVisibility(View.INVISIBLE);	
				}
			}
			break;
		case R.id.color_layout6:
			for (int i = 0; i < 10; i++) {
				if (i == 5) {
					colorMarkers[i].setVisibility(View.VISIBLE);
					SharedPrefsHelper.putInt(getContext(), "last_color", i);
				} else {
					colorMarkers[i].setVisibility(View.INVISIBLE);	
				}
			}
			break;
		case R.id.color_layout7:
			for (int i = 0; i < 10; i++) {
				if (i == 6) {
					colorMarkers[i].setVisibility(View.VISIBLE);
					SharedPrefsHelper.putInt(getContext(), "last_color", i);
				} else {
					colorMarkers[i].setVisibility(View.INVISIBLE);	
				}
			}
			break;
		case R.id.color_layout8:
			for (int i = 0; i < 10; i++) {
				if (i == 7) {
					colorMarkers[i].setVisibility(View.VISIBLE);
					SharedPrefsHelper.putInt(getContext(), "last_color", i);
				} else {
					colorMarkers[i].setVisibility(View.INVISIBLE);	
				}
			}
			break;
		case R.id.color_layout9:
			for (int i = 0; i < 10; i++) {
				if (i == 8) {
					colorMarkers[i].setVisibility(View.VISIBLE);
					SharedPrefsHelper.putInt(getContext(), "last_color", i);
				} else {
					colorMarkers[i].setVisibility(View.INVISIBLE);	
				}
			}
			break;
		case R.id.color_layout10:
			for (int i = 0; i < 10; i++) {
				if (i == 9) {
					colorMarkers[i].setVisibility(View.VISIBLE);
					SharedPrefsHelper.putInt(getContext(), "last_color", i);
				} else {
					colorMarkers[i].setVisibility(View.INVISIBLE);	
				}
			}
			break;
		}
	}
}
