/*
 * Shows one dimmed settings dialog, able to appear over the lock screen, that serves two
 * preferences with the same three-button layout: initPitch prepares it for "pitch_valuse" and
 * initShow for "show_valuse". One of them must run before the dialog is shown, because it inflates
 * the content and wires the listeners. The mode string passed in decides, in onClick, which
 * pending value the option buttons change and which key OK writes; "S" in any case means the pitch
 * setting. Option taps only move the selection and the pending value. OK saves through
 * SharedPrefsHelper and starts MainActivity, while cancel and the close image dismiss without
 * saving.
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

public class SpeedDialog extends Dialog implements View.OnClickListener {
	private Context context = null;
	private TextView okButton = null;
	private TextView cancelButton = null;
	private TextView slowButton = null;
	private TextView normalButton = null;
	private TextView fastButton = null;
	private TextView titleText = null;
	private TextView titleView = null;

	/**
	 * The loaded value is read only to pick the button that starts selected; pitchPending starts
	 * equal to it and is what OK saves.
	 */
	private int pitchValue = 0;
	private int pitchPending = 0;
	
	/**
	 * Picks the branch in onClick: "S" in any case targets the pitch setting, and any other value
	 * targets the show setting.
	 */
	private String mode = "";
	
	/**
	 * Same pairing for the show setting: showValue picks the initial button and showPending is
	 * what OK writes.
	 */
	private int showValue = 0;
	private int showPending = 0;
	
	private ImageView closeImage = null;
	
	/**
	 * Only stores the context; the content view and listeners come from initPitch or initShow, so
	 * one of them must run before show().
	 */
	public SpeedDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
	}

	/**
	 * 최초 데이터 세팅 함수 
	 */
	public void initPitch(String gubun){	  
	  // Window attributes and flags go first, and requestWindowFeature must come before
	  // setContentView or Android throws. The findViewById calls below only work once the layout
	  // is set.
	  WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
	  lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	  lpWindow.dimAmount = 0.7f;
	  getWindow().setAttributes(lpWindow);
	  getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	  
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  setContentView(R.layout.dialog_rate);

	  setCancelable(true);
	  
	  this.mode = gubun;
	  // Both fields take the stored value, 10 when the key is absent, so OK without any tap writes
	  // back 5, 10 or, for anything else, 20.
	  pitchPending = pitchValue = SharedPrefsHelper.getIntOrDefault(context, "pitch_valuse", 10);	  
	
	  okButton = (TextView)findViewById(R.id.btnPopupOk);
	  cancelButton = (TextView)findViewById(R.id.btnPopupCancel);
	  slowButton = (TextView)findViewById(R.id.slow);
	  normalButton = (TextView)findViewById(R.id.nomal);
	  fastButton = (TextView)findViewById(R.id.fast);
	  titleText = (TextView)findViewById(R.id.title);
	  titleView = (TextView)findViewById(R.id.title_view);
	  
	  closeImage = (ImageView)findViewById(R.id.img_x);
	  
	  titleView.setText("음성속도 설정");
	  
	  slowButton.setText("slow");
	  normalButton.setText("nomal");	  
      fastButton.setText("fast");

	  closeImage.setOnClickListener(this);
	  slowButton.setOnClickListener(this);
	  normalButton.setOnClickListener(this);
	  fastButton.setOnClickListener(this);
	  
	  // Maps the loaded value to one button: 5 is slow, 10 is normal, and anything else, such as
	  // 20, is fast.
	  if(pitchValue == 5){
		  slowButton.setSelected(true);
		  normalButton.setSelected(false);
		  fastButton.setSelected(false);
	  }else if(pitchValue == 10){
		  slowButton.setSelected(false);
		  normalButton.setSelected(true);
		  fastButton.setSelected(false);
	  }else{
		  slowButton.setSelected(false);
		  normalButton.setSelected(false);
		  fastButton.setSelected(true);
	  }
	  
	  okButton.setOnClickListener(this);
	  cancelButton.setOnClickListener(this);
	}
	
	/**
	 * Option buttons update the selection highlight and the pending value of the current mode;
	 * only OK persists it. In pitch mode the fast button pends 15, and OK writes 20 for any value
	 * other than 5 or 10, so a fast choice is stored as 20. In show mode fast pends 0, and OK
	 * stores 0 for anything but 5 or 10.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnPopupOk:
				if(mode.equalsIgnoreCase("S")){
					if(pitchPending == 5){						
						SharedPrefsHelper.putInt(context, "pitch_valuse", 5);						
					}else if(pitchPending == 10){
						SharedPrefsHelper.putInt(context, "pitch_valuse", 10);						
					}else{
						SharedPrefsHelper.putInt(context, "pitch_valuse", 20);						
					}
				}else{
					if(showPending == 5){						
						SharedPrefsHelper.putInt(context, "show_valuse", 5);						
					}else if(showPending == 10){
						SharedPrefsHelper.putInt(context, "show_valuse", 10);												
					}else{	
						SharedPrefsHelper.putInt(context, "show_valuse", 0);						
					}
				}
							
				// 메인으로 화면 복귀 
				openMainActivity();
				dismiss();
				break;
			case R.id.btnPopupCancel:
		  		dismiss();
		  		break;
			case R.id.slow:
				if(mode.equalsIgnoreCase("S")){
					slowButton.setSelected(true);
					normalButton.setSelected(false);
					fastButton.setSelected(false);
					pitchPending = 5;
				}else{
					slowButton.setSelected(true);
					normalButton.setSelected(false);
					fastButton.setSelected(false);
					showPending = 5;
				}
				break;
			case R.id.nomal:
				if(mode.equalsIgnoreCase("S")){
					slowButton.setSelected(false);
					normalButton.setSelected(true);
					fastButton.setSelected(false);
					pitchPending = 10;
				}else{
					slowButton.setSelected(false);
					normalButton.setSelected(true);
					fastButton.setSelected(false);
					showPending = 10;
				}
				break;
			case R.id.fast:			
				if(mode.equalsIgnoreCase("S")){
					slowButton.setSelected(false);
					normalButton.setSelected(false);
					fastButton.setSelected(true);
					pitchPending = 15;
				}else{
					slowButton.setSelected(false);
					normalButton.setSelected(false);
					fastButton.setSelected(true);
					showPending = 0;
				}
				break;
			case R.id.img_x:
				dismiss();
				break;		
		}		
	}

	/**
	 * Prepares the same layout for the show setting, in the same order: window setup, then
	 * requestWindowFeature, then setContentView. The stored value defaults to 0, which selects the
	 * fast button; 5 and 10 select slow and normal.
	 */
	public void initShow(String gubun,String d1,String d2,String d3,String d4){	  
	  WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
	  lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	  lpWindow.dimAmount = 0.7f;
	  getWindow().setAttributes(lpWindow);
	  // Besides the lock-screen flags used by initPitch, this window also turns the screen on and
	  // keeps it on while shown.
	  getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	  
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  setContentView(R.layout.dialog_rate);

	  setCancelable(true);
	  
	  this.mode = gubun;
	  showPending = showValue = SharedPrefsHelper.getIntOrDefault(context, "show_valuse", 0);	
	  
	  okButton = (TextView)findViewById(R.id.btnPopupOk);
	  cancelButton = (TextView)findViewById(R.id.btnPopupCancel);
	  slowButton = (TextView)findViewById(R.id.slow);
	  normalButton = (TextView)findViewById(R.id.nomal);
	  fastButton = (TextView)findViewById(R.id.fast);
	  titleText = (TextView)findViewById(R.id.title);
	  titleView = (TextView)findViewById(R.id.title_view);
	  
	  closeImage = (ImageView)findViewById(R.id.img_x);
	  
	  titleView.setText("문장보기 설정");
	  titleText.setText("문장을 몇번 볼때마다 바꾸시겠습니까?");
	  
	  slowButton.setText("5회마다");
	  normalButton.setText("10회마다");
	  fastButton.setText("하루한번");

	  slowButton.setOnClickListener(this);
	  normalButton.setOnClickListener(this);
      fastButton.setOnClickListener(this);
      closeImage.setOnClickListener(this);
        
      if(showValue == 5){  
    	  slowButton.setSelected(true);
    	  normalButton.setSelected(false);
    	  fastButton.setSelected(false);
      }else if(showValue == 10){  
    	  slowButton.setSelected(false);
    	  normalButton.setSelected(true);
    	  fastButton.setSelected(false);
      }else{
    	  slowButton.setSelected(false);
    	  normalButton.setSelected(false);
    	  fastButton.setSelected(true);
      }
	  
	  okButton.setOnClickListener(this);
	  cancelButton.setOnClickListener(this);
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
	 */
	private void openMainActivity(){
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
}
