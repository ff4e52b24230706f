/*
 * Runs a three-choice quiz over a list of WordItem entries whose texts are decrypted for display.
 * showQuiz inflates the layout, binds every view and calls fillQuestion for the given index.
 * fillQuestion shows the word, puts its explanation in a random slot and decoy explanations in the
 * other two, and builds hint lines from the item's extalk text. onClick keeps at most one of three
 * selection flags set, toggles the hint panel, and checks the pick against correctIndex with an O
 * or X image toast. The random button resets the picks and the hint views, then refills the dialog
 * from a random item. correctIndex and the selection flags are the state shared between filling
 * and checking.
 */
package com.talvelor.screen.dailycommonspain.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvelor.screen.dailycommonspain.R;
import com.talvelor.screen.dailycommonspain.WordItem;
import com.talvelor.screen.dailycommonspain.common.AesStringDecryptor;

import java.util.ArrayList;

public class QuizDialog extends Dialog implements View.OnClickListener {

	private Context context = null;
	
	private ImageView closeButton = null,  radio1Image = null, radio2Image = null, radio3Image = null;
	private LinearLayout extalkLayout = null, option1Layout = null, option2Layout = null, option3Layout = null;
	private ScrollView hintScroll = null;
	private TextView cancelButton = null, hintButton = null, checkButton = null, randomButton = null, wordText = null, option1Text = null, option2Text = null, option3Text = null;
	
	/**
	 * The empty list is replaced by the constructor's list; every index used below refers to that
	 * list.
	 */
	private ArrayList<WordItem> quizItems = new ArrayList<>();

	/**
	 * selected1 to selected3 record which slot the user picked, with at most one true. hintVisible
	 * tracks whether the hint panel is shown.
	 */
	private boolean selected1 = false, selected2 = false, selected3 = false,  hintVisible = false;
	/**
	 * correctIndex is the slot (0 to 2) holding the right meaning; the two decoy indexes point
	 * into quizItems.
	 */
	private int correctIndex = 0, decoyIndex1 = 0, decoyIndex2 = 0;
	
	private ImageView[] radioImages = {radio1Image,radio2Image,radio3Image};

	public QuizDialog(Context context, ArrayList<WordItem> quizList) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		this.quizItems = quizList;
	}

	/**
	 * Writes into views bound by showQuiz, so it must not run before them. A decryption error
	 * prints a stack trace and leaves the remaining texts of that block unchanged.
	 */
	private void fillQuestion(int currentIndex) {

		AesStringDecryptor decryptor = new AesStringDecryptor();

		// Math.random() is below 1, so the product truncates to 0, 1 or 2.
		correctIndex = (int) (Math.random()*3);
		// Decoys are drawn independently, so they can match each other.
		decoyIndex1 = (int) (Math.random()*quizItems.size());
		decoyIndex2 = (int) (Math.random()*quizItems.size());

		// A decoy that hit the current item is drawn again from the other items, so the right
		// meaning shows in one slot only (a list of one item has no other to draw).
		if (decoyIndex1 == currentIndex) {
			// Adding 1 plus an offset below size - 1 and wrapping skips the current item. With 5
			// items and current 3, offsets 0 to 3 give 4, 0, 1, 2.
			decoyIndex1 = (currentIndex + 1 + (int) (Math.random()*(quizItems.size() - 1))) % quizItems.size();
		}
		if (decoyIndex2 == currentIndex) {
			decoyIndex2 = (currentIndex + 1 + (int) (Math.random()*(quizItems.size() - 1))) % quizItems.size();
		}

		try {
			wordText.setText(decryptor.decrypt(quizItems.get(currentIndex).getTarget()));
			// For example, with correctIndex 1 the slots read decoy1, the right meaning, decoy2.
			if (correctIndex == 0) {
				option1Text.setText(decryptor.decrypt(quizItems.get(currentIndex).getExplain()));
				option2Text.setText(decryptor.decrypt(quizItems.get(decoyIndex1).getExplain()));
				option3Text.setText(decryptor.decrypt(quizItems.get(decoyIndex2).getExplain()));
			} else if (correctIndex == 1) {
				option1Text.setText(decryptor.decrypt(quizItems.get(decoyIndex1).getExplain()));
				option2Text.setText(decryptor.decrypt(quizItems.get(currentIndex).getExplain()));
				option3Text.setText(decryptor.decrypt(quizItems.get(decoyIndex2).getExplain()));
			} else {
				option1Text.setText(decryptor.decrypt(quizItems.get(decoyIndex1).getExplain()));
				option2Text.setText(decryptor.decrypt(quizItems.get(decoyIndex2).getExplain()));
				option3Text.setText(decryptor.decrypt(quizItems.get(currentIndex).getExplain()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Text containing a triple line break is cut into groups, each group into examples at
			// blank lines, and each example into lines. Only the first line of each example
			// becomes a TextView, coloured mention_color, with a newline appended. For example,
			// "A\nB\n\nC" yields two views, "A" and "C".
			String decryptedString = decryptor.decrypt(quizItems.get(currentIndex).getExtalk());
			if (decryptedString.contains("\n\n\n")) {
				String groups[] = decryptedString.split("\n\n\n");
				for (int i = 0; i < groups.length; i++) {
					String examples[] = groups[i].split("\n\n"); //for sub cut
					for (int j = 0; j < examples.length; j++) {
						String lines[] = examples[j].split("\n"); //for after line cut
						TextView textView = new TextView(context);
						textView.setTextSize(16);
						SpannableString spannableString = new SpannableString(lines[0]+ "\n");
						// The span covers the whole string, including the added newline.
						spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mention_color)), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						textView.append(spannableString);
						extalkLayout.addView(textView);
					}
				}
			} else {
				final String examples[] = decryptedString.split("\n\n"); //for sub cut
				for (int i = 0; i < examples.length; i++) {
					final String lines[] = examples[i].split("\n"); //for after line cut
					TextView textView = new TextView(context);
					textView.setTextSize(16);
					SpannableString spannableString = new SpannableString(lines[0]
							+ "\n");
					spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mention_color)), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					textView.append(spannableString);
					extalkLayout.addView(textView);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Set again on every fill; each call reattaches this same listener.
		radio1Image.setOnClickListener(this);
		radio2Image.setOnClickListener(this);
		radio3Image.setOnClickListener(this);

		option1Layout.setOnClickListener(this);
		option2Layout.setOnClickListener(this);
		option3Layout.setOnClickListener(this);
		
		hintButton.setOnClickListener(this);
		checkButton.setOnClickListener(this);
		randomButton.setOnClickListener(this);
	}

	/**
	 * Must be called before show(). Window flags and the feature request come before
	 * setContentView, and every view must be bound before fillQuestion writes to them.
	 */
	public void showQuiz(int currentIndex) {
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.7f;
		getWindow().setAttributes(layoutParams);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_quiz);
		setCancelable(true);

		closeButton = (ImageView) findViewById(R.id.img_x);

		cancelButton = (TextView) findViewById(R.id.btnPopupCancel);
		hintButton = (TextView) findViewById(R.id.hint);
		checkButton = (TextView) findViewById(R.id.check);
		randomButton = (TextView) findViewById(R.id.randomQuiz);

		extalkLayout = (LinearLayout) findViewById(R.id.extalk_layout);
		hintScroll = (ScrollView) findViewById(R.id.scrollView);

		radio1Image = (ImageView) findViewById(R.id.radio1);
		radio2Image = (ImageView) findViewById(R.id.radio2);
		radio3Image = (ImageView) findViewById(R.id.radio3);

		wordText = (TextView) findViewById(R.id.word);
		option1Text = (TextView) findViewById(R.id.radio1_text);
		option2Text = (TextView) findViewById(R.id.radio2_text);
		option3Text = (TextView) findViewById(R.id.radio3_text);
		option1Layout = (LinearLayout) findViewById(R.id.radio_layout1);
		option2Layout = (LinearLayout) findViewById(R.id.radio_layout2);
		option3Layout = (LinearLayout) findViewById(R.id.radio_layout3);

		fillQuestion(currentIndex);

		// The hint panel starts hidden, matching hintVisible's initial false.
		extalkLayout.setVisibility(View.GONE);
		hintScroll.setVisibility(View.GONE);

		cancelButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnPopupCancel:
				dismiss();
				break;
			case R.id.hint:

				// The assignment flips hintVisible and then tests its new value, so the first tap
				// shows the hints and the next hides them.
				if (hintVisible = !hintVisible) {
					extalkLayout.setVisibility(View.VISIBLE);
					hintScroll.setVisibility(View.VISIBLE);
				} else {
					extalkLayout.setVisibility(View.GONE);
					hintScroll.setVisibility(View.GONE);
				}

				break;
			case R.id.img_x:
				dismiss();
				break;
			// A radio image and its row layout act the same: one flag becomes true and only that
			// image is marked selected.
			case R.id.radio1:
				selected1 = true;
				selected2 = false;
				selected3 = false;
				radio1Image.setSelected(true);
				radio2Image.setSelected(selected2);
				radio3Image.setSelected(selected3);
				break;
			case R.id.radio2:
				selected1 = false;
				selected2 = true;
				selected3 = false;
				radio1Image.setSelected(false);
				radio2Image.setSelected(selected2);
				radio3Image.setSelected(selected3);
				break;
			case R.id.radio3:
				selected1 = false;
				selected2 = false;
				selected3 = true;
				radio1Image.setSelected(false);
				radio2Image.setSelected(selected2);
				radio3Image.setSelected(selected3);
				break;
			case R.id.radio_layout1:
				selected1 = true;
				selected2 = false;
				selected3 = false;
				radio1Image.setSelected(true);
				radio2Image.setSelected(selected2);
				radio3Image.setSelected(selected3);
				break;
			case R.id.radio_layout2:
				selected1 = false;
				selected2 = true;
				selected3 = false;
				radio1Image.setSelected(false);
				radio2Image.setSelected(selected2);
				radio3Image.setSelected(selected3);
				break;
			case R.id.radio_layout3:
				selected1 = false;
				selected2 = false;
				selected3 = true;
				radio1Image.setSelected(false);
				radio2Image.setSelected(selected2);
				radio3Image.setSelected(selected3);
				break;
			case R.id.check:
				// With nothing picked, a short text toast appears and no answer is checked.
				if (!selected1 && !selected2 && !selected3) {
					Toast.makeText(context, "정답을 선택해 주세요.", Toast.LENGTH_SHORT).show();
				} else {
					// The answer is right when the flag for slot correctIndex is set, which shows
					// the ox_o image 100 px below the top of the screen; otherwise ox_x is shown.
					if(correctIndex == 0) {
						if(selected1) {
							Toast toast = new Toast(context);
							ImageView toastImage = new ImageView(context);
							toastImage.setImageResource(R.drawable.ox_o);
							toast.setView(toastImage);
							toast.setGravity(Gravity.TOP, 0, 100);
							toast.show();
						} else {
							Toast toast = new Toast(context);
							ImageView toastImage = new ImageView(context);
							toastImage.setImageResource(R.drawable.ox_x);
							toast.setView(toastImage);
							toast.setGravity(Gravity.TOP, 0, 100);
							toast.show();
						}
					} else if (correctIndex == 1) {
						if(selected2) {
							Toast toast = new Toast(context);
							ImageView toastImage = new ImageView(context);
							toastImage.setImageResource(R.drawable.ox_o);
							toast.setView(toastImage);
							toast.setGravity(Gravity.TOP, 0, 100);
							toast.show();
						} else {
							Toast toast = new Toast(context);
							ImageView toastImage = new ImageView(context);
							toastImage.setImageResource(R.drawable.ox_x);
							toast.setView(toastImage);
							toast.setGravity(Gravity.TOP, 0, 100);
							toast.show();
						}
					} else {
						if(selected3) {
							Toast toast = new Toast(context);
							ImageView toastImage = new ImageView(context);
							toastImage.setImageResource(R.drawable.ox_o);
							toast.setView(toastImage);
							toast.setGravity(Gravity.TOP, 0, 100);
							toast.show();
						} else {
							Toast toast = new Toast(context);
							ImageView toastImage = new ImageView(context);
							toastImage.setImageResource(R.drawable.ox_x);
							toast.setView(toastImage);
							toast.setGravity(Gravity.TOP, 0, 100);
							toast.show();
						}
					}
				}
				break;
			case R.id.randomQuiz:
				// fillQuestion appends hint views, so without this the previous question's hints
				// would remain above the new ones.
				extalkLayout.removeAllViews();

				selected1 = false;
				selected2 = false;
				selected3 = false;
				radio1Image.setSelected(false);
				radio2Image.setSelected(selected2);
				radio3Image.setSelected(selected3);

				// Chosen at random from the whole list, so the same item can come up again.
				// hintVisible is not reset, so an open hint panel stays open for the new item.
				int tempIndex = (int) (Math.random()*quizItems.size());
				fillQuestion(tempIndex);
				break;
			default:
				break;
		}
	}
}
