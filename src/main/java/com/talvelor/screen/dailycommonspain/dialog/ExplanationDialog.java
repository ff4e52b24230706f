/*
 * Builds a dimmed dialog for one WordItem whose text fields are AES-encrypted. It decrypts the
 * word, the explanation, an optional extra note and a list of example blocks. Each example becomes
 * two coloured lines followed by a speaker button. A speaker or the main TTS button speaks either
 * through the device engine in Spanish (Spain), when the stored voice setting is 10, or through
 * MainActivity.speakWord while a network is up. MainActivity's silence mode blocks all speech and
 * shows a toast instead.
 */
package com.talvelor.screen.dailycommonspain.dialog;

import android.app.Dialog;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvelor.screen.dailycommonspain.R;
import com.talvelor.screen.dailycommonspain.WordItem;
import com.talvelor.screen.dailycommonspain.activity.MainActivity;
import com.talvelor.screen.dailycommonspain.common.AesStringDecryptor;
import com.talvelor.screen.dailycommonspain.common.SharedPrefsHelper;

import java.util.Locale;

public class ExplanationDialog extends Dialog implements View.OnClickListener, TextToSpeech.OnInitListener {

	private Context context = null;
	private LinearLayout extalkLayout = null;
	private RelativeLayout moreLayout;
	private TextView wordText = null;
	private TextView explainText = null;
	private TextView subjectText;
	private TextView moreText = null;
	private ImageView ttsButton = null;
	private ImageView likeButton;
	private AesStringDecryptor decryptor = null;
	private ImageView closeButton = null;
	private TextToSpeech tts = null;
	/**
	 * Read from "tts_valuse". A value of 10 selects the on-device engine; any other value selects
	 * the MainActivity path.
	 */
	private int ttsVoice = 0;

	public ExplanationDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		this.decryptor = new AesStringDecryptor();
		this.tts = new TextToSpeech(context, this);
		// The setting is read only here, so a change made while the dialog is open is not seen
		// unless loadTtsSetting is called again.
		loadTtsSetting();
	}

	/**
	 * Dismissing the dialog (close button, back or outside tap) releases its speech engine.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		tts.shutdown();
	}

    public void loadTtsSetting() {
        // A missing key reads as 0, which selects the network path.
        ttsVoice = SharedPrefsHelper.getIntOrDefault(context, "tts_valuse", 0);
    }

	@Override
	public void onInit(int status) {

	}

	/**
	 * Call this only once per dialog. It requests a window feature and then sets the content, and
	 * Android throws if a feature is requested after the content is set.
	 */
	public void showDetails(WordItem item) {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.7f;
		getWindow().setAttributes(lp);
		// Show the dialog above the lock screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_like);
		setCancelable(true);
		
		extalkLayout = (LinearLayout) findViewById(R.id.extalk_layout);
		moreLayout = (RelativeLayout) findViewById(R.id.more_layout);
		wordText = (TextView) findViewById(R.id.word_txt);
		explainText = (TextView) findViewById(R.id.explain_txt);
		subjectText = (TextView) findViewById(R.id.subject_txt);
		moreText = (TextView) findViewById(R.id.more_txt);
		ttsButton = (ImageView) findViewById(R.id.btn_tts);
		likeButton = (ImageView) findViewById(R.id.btn_like);
		closeButton = (ImageView) findViewById(R.id.btn_main_x);
		
		closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
		
		// Lets the extra note scroll inside its own TextView when it is longer than its box.
		moreText.setMovementMethod(new ScrollingMovementMethod());

		try {
			// An empty result still splits into one empty block, so one blank example row with a
			// speaker is added.
			String decryptedExtalk = decryptor.decrypt(item.getExtalk());
			// Splitting "a\n\n\nb" on the double newline alone would give "a" and "\nb", and the
			// second block would have an empty first line. So groups are split off on the triple
			// newline first, then each group is split into blocks.
			if (decryptedExtalk.contains("\n\n\n")){
				String[] groups = decryptedExtalk.split("\n\n\n");
				for (int j = 0; j < groups.length; j++) {
					String[] examples = groups[j].split("\n\n");
					for (int i = 0; i < examples.length; i++) {
						// A one-line block shows without its second line.
						final String[] lines = examples[i].split("\n");
						TextView exampleText = new TextView(context);
						exampleText.setTextSize(16);
						// The first line is tinted mention_color and ends with a newline, so the
						// second line, in nomal_text colour, starts underneath it.
						SpannableString firstLine = new SpannableString(lines[0] + "\n");
						firstLine.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mention_color)), 0, firstLine.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						exampleText.append(firstLine);
						SpannableString secondLine = new SpannableString(lines.length > 1 ? lines[1] : "");
						secondLine.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.nomal_text)), 0, secondLine.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						exampleText.append(secondLine);
						extalkLayout.addView(exampleText);
						ImageView imageView = new ImageView(context);
						imageView.setBackground(context.getResources().getDrawable(R.drawable.btn_main_speaker));
						extalkLayout.addView(imageView);
						// getLayoutParams is non-null only because addView has just given the
						// image the layout's default params; before addView it would return null.
						LinearLayout.LayoutParams imageViewParams = (LinearLayout.LayoutParams)imageView.getLayoutParams();
						// A 50 dp square based on MainActivity's density; for example, 150 px at
						// density 3.
						imageViewParams.height = (int)(MainActivity.density * 50);
						imageViewParams.width = (int)(MainActivity.density * 50);
						imageViewParams.gravity = Gravity.CENTER_HORIZONTAL;
						imageView.setLayoutParams(imageViewParams);
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!MainActivity.silenceMode) {
									if (MainActivity.instance != null) {
										MainActivity.instance.showVolumeWarning();
									}
									String spanishText = "";
									// Speak only the part after the "label:" prefix
									if (lines[0].contains(":")) {
										// indexOf finds the first colon only, so "ES: Hola: amigo"
										// speaks " Hola: amigo" with the leading space kept.
										int startIndex = lines[0].indexOf(":");
										spanishText = lines[0].substring(startIndex+1);
									} else {
										spanishText = lines[0];
									}
									if (ttsVoice == 10) {
										// A tap while the engine is talking is dropped, not
										// queued. Language, pitch and rate are set again on each
										// tap, so changes to MainActivity.speechRate take effect.
										if (!tts.isSpeaking()) {
								            Locale spanish = new Locale("es", "ES");
								            tts.setLanguage(spanish);
											tts.setPitch(1.f);
											tts.setSpeechRate(MainActivity.speechRate);
											tts.speak(spanishText, TextToSpeech.QUEUE_ADD, null);
										}
									} else if (MainActivity.instance != null) {
										// The web speech goes through the main screen, so it needs one.
										if (MainActivity.instance.isNetworkAvailable()) {
											speakText(spanishText);
										} else {
											MainActivity.instance.showTtsNetworkDialog(false);
										}
									}
								} else {
									Toast.makeText(context, "음소거 상태 입니다. 음소거 설정 상태를 확인해 주세요", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}
			} else {
				// Without triple newlines the text is a flat list of blocks separated by blank
				// lines.
				final String[] examples = decryptedExtalk.split("\n\n");
				for (int i = 0; i < examples.length; i++) {
					final String[] lines = examples[i].split("\n");
					TextView exampleText = new TextView(context);
					exampleText.setTextSize(16);
					SpannableString firstLine = new SpannableString(lines[0] + "\n");
					firstLine.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mention_color)), 0, firstLine.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					exampleText.append(firstLine);
					SpannableString secondLine = new SpannableString(lines.length > 1 ? lines[1] : "");
					secondLine.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.nomal_text)), 0, secondLine.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					exampleText.append(secondLine);
					extalkLayout.addView(exampleText);
					ImageView imageView = new ImageView(context);
					imageView.setBackground(context.getResources().getDrawable(R.drawable.btn_main_speaker));
					extalkLayout.addView(imageView);
					LinearLayout.LayoutParams imageViewParams = (LinearLayout.LayoutParams)imageView.getLayoutParams();
					imageViewParams.height = (int)(MainActivity.density * 50);
					imageViewParams.width = (int)(MainActivity.density * 50);
					imageViewParams.gravity = Gravity.CENTER_HORIZONTAL;
					imageView.setLayoutParams(imageViewParams);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!MainActivity.silenceMode) {
								if (MainActivity.instance != null) {
									MainActivity.instance.showVolumeWarning();
								}
								String spanishText = "";
								if (lines[0].contains(":")) {
									int startIndex = lines[0].indexOf(":");
									spanishText = lines[0].substring(startIndex+1);
								} else {
									spanishText = lines[0];
								}
								if (ttsVoice == 10) {
									if (!tts.isSpeaking()) {
							            Locale spanish = new Locale("es", "ES");
							            tts.setLanguage(spanish);
										tts.setPitch(1.f);
										tts.setSpeechRate(MainActivity.speechRate);
										tts.speak(spanishText, TextToSpeech.QUEUE_ADD, null);
									}
								} else if (MainActivity.instance != null) {
									if (MainActivity.instance.isNetworkAvailable()) {
										speakText(spanishText);
									} else {
										MainActivity.instance.showTtsNetworkDialog(false);
									}
								}
							} else {
								Toast.makeText(context, "음소거 상태 입니다. 음소거 설정 상태를 확인해 주세요", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}

			if (item.getTarget().length() > 0) {
				wordText.setText(decryptor.decrypt(item.getTarget()));
			}
			if (item.getExplain().length() > 0) {
				explainText.setText(decryptor.decrypt(item.getExplain()));
			}
			// The note shows only when its decrypted value is neither "0" nor "0.0", ignoring
			// case. Otherwise it is removed from the layout. It is decrypted up to three times
			// here.
			if (!decryptor.decrypt(item.getMore()).equalsIgnoreCase("0") && !decryptor.decrypt(item.getMore()).equalsIgnoreCase("0.0")) {
				moreText.setVisibility(View.VISIBLE);
				moreText.setText(decryptor.decrypt(item.getMore()));
			} else {
				moreText.setVisibility(View.GONE);	
			}
			// Decrypted once and captured, so this button speaks the whole word with no colon
			// stripping.
			final String word = decryptor.decrypt(item.getTarget());
			ttsButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (!MainActivity.silenceMode) {
						if (MainActivity.instance != null) {
							MainActivity.instance.showVolumeWarning();
						}
						String spanishText = word;
						if (ttsVoice == 10) {
							if (!tts.isSpeaking()) {
					            Locale spanish = new Locale("es", "ES");
					            tts.setLanguage(spanish);
								tts.setPitch(1.f);
								tts.setSpeechRate(MainActivity.speechRate);
								tts.speak(spanishText, TextToSpeech.QUEUE_ADD, null);
							}
						} else if (MainActivity.instance != null) {
							if (MainActivity.instance.isNetworkAvailable()) {
								speakText(spanishText);
							} else {
								MainActivity.instance.showTtsNetworkDialog(false);
							}
						}
					} else {
						Toast.makeText(context, "음소거 상태 입니다. 음소거 설정 상태를 확인해 주세요", Toast.LENGTH_SHORT).show();
					}
				}
			});
	} catch (Exception e) {
		// Any failure, such as bad Base64 or a wrong key, ends setup at that step. Views added
		// before it stay, but later text and listeners are never applied.
		e.printStackTrace();
	}
}

    /**
     * Callers check MainActivity.instance first, because this method dereferences it directly.
     */
    public void speakText(String text) {
		MainActivity.instance.speakWord(text);
    }


    @Override
    public void onClick(View v) {
        
	}
}
