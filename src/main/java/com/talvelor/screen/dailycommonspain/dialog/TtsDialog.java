/*
 * Lets the user choose between two TTS options, stored as 0 or 10 under "tts_valuse". initTts must
 * run before showing, since it inflates the layout, loads the saved value into both ttsValue and
 * ttsChoice and wires the buttons to onClick. Picking the second option also opens an alert that
 * can send the user to the system TTS settings. OK saves the choice and starts MainActivity, while
 * cancel and the close image dismiss without saving.
 */
package com.talvelor.screen.dailycommonspain.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvelor.screen.dailycommonspain.R;
import com.talvelor.screen.dailycommonspain.activity.MainActivity;
import com.talvelor.screen.dailycommonspain.common.SharedPrefsHelper;

public class TtsDialog extends Dialog implements View.OnClickListener   {
	private Context context = null;
	private TextView okButton = null;
	private TextView cancelButton = null;
	private TextView slowButton = null;
	private TextView normalButton = null;
	private TextView titleText = null;
	private TextView titleViewText = null;

	/**
	 * The loaded value is used only to pick which button starts selected.
	 */
	private int ttsValue = 0;
	/**
	 * This is the pending choice; it starts at the loaded value, so OK without touching a button
	 * keeps it.
	 */
	private int ttsChoice = 0;
	
	private ImageView closeImage = null; 
	 
	public TtsDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
	}
	
	/**
	 * Starts the system text-to-speech settings screen through its action string;
	 * FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity.
	 */
	private void openTtsSettings(){
		Intent intent = new Intent();
	    intent.setAction("com.android.settings.TTS_SETTINGS");
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(intent);
	}

	private void openMainActivity(){
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * OK stores 0 for choice 0 and 10 for anything else, so a stored value other than 0 comes back
	 * as 10. The second option pends 10 and then shows a non-cancelable alert, so the user must
	 * tap one of its two buttons. The positive button opens TTS settings and the negative one only
	 * closes the alert. Either way this dialog stays open, with the choice unsaved until OK.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnPopupOk:
				if(ttsChoice == 0){
					SharedPrefsHelper.putInt(context, "tts_valuse", 0);					
				}else{
					SharedPrefsHelper.putInt(context, "tts_valuse", 10);										
				}					
				
				// 메인으로 화면 복귀 
				openMainActivity();
				dismiss();
				break;
			case R.id.btnPopupCancel:
		  		dismiss();		  		
		  		break;
			case R.id.slow:
				slowButton.setSelected(true);
				normalButton.setSelected(false);
				ttsChoice = 0;
				break;
			case R.id.nomal:
				slowButton.setSelected(false);
				normalButton.setSelected(true);
				ttsChoice = 10;
				
				final AlertDialog.Builder alert = new AlertDialog.Builder(context);
			       
			    View alertView = LayoutInflater.from(context).inflate(R.layout.row_tts_view, null);
			    alert.setView(alertView);
	        	alert.setTitle("TTS 설정");
	        	alert.setMessage("내장 TTS 이용 시 스페인어 TTS 가 설치되어 있어야 합니다. 이동하시겠습니까?\n(설치하신 분은 닫기 후 확인을 눌러주세요)");
	        	alert.setCancelable(false);
	        	alert.setPositiveButton("이동", new DialogInterface.OnClickListener() {
	        	@Override
	        	public void onClick(DialogInterface dialog, int which) {
					  openTtsSettings();	        			
	       		}
	        	});
	        	alert.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
	        		@Override
	        		public void onClick(DialogInterface dialog, int which) {
	        			
	        		}
	        	});	       
	        
	        	AlertDialog alertDialog = alert.create();
	        	alertDialog.show();   
			   				
				break;		
			case R.id.img_x:
				dismiss();
				break;		
		}		
	}

	/**
	 * Uses the same setup order as the other dialogs: window flags, then requestWindowFeature
	 * before setContentView, then the view lookups. A missing key loads as 0, which selects the
	 * first button; any other value selects the second.
	 */
	public void initTts(){	  
	  WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
	  lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	  lpWindow.dimAmount = 0.7f;
	  getWindow().setAttributes(lpWindow);
	  getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	  
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  setContentView(R.layout.dialog_tts);

	  setCancelable(true);
	  
	  ttsChoice = ttsValue = SharedPrefsHelper.getIntOrDefault(context, "tts_valuse", 0);
	
	  okButton = (TextView)findViewById(R.id.btnPopupOk);
	  cancelButton = (TextView)findViewById(R.id.btnPopupCancel);
	  slowButton = (TextView)findViewById(R.id.slow);
	  normalButton = (TextView)findViewById(R.id.nomal);
	  titleText = (TextView)findViewById(R.id.title);
	  titleViewText = (TextView)findViewById(R.id.title_view);
	  
	  closeImage = (ImageView)findViewById(R.id.img_x);
	  
	  titleViewText.setText("발음 TTS 설정");
	  
	  slowButton.setText("웹 TTS");
	  normalButton.setText("내장 TTS");
	  
	  closeImage.setOnClickListener(this);
	  slowButton.setOnClickListener(this);
	  normalButton.setOnClickListener(this);
	  
	  if(ttsValue == 0){
		  slowButton.setSelected(true);
		  normalButton.setSelected(false);
	  }else{
		  slowButton.setSelected(false);
		  normalButton.setSelected(true);
	  }
	  
	  okButton.setOnClickListener(this);
	  cancelButton.setOnClickListener(this);
	}
}
