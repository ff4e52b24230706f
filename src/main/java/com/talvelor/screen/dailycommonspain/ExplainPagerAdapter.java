/*
 * Builds one swipeable page per dictionary word for a ViewPager, decrypting the word's stored
 * fields and laying out its example sentences, each followed by a speaker button. Close and like
 * taps are forwarded to the PageActionListener supplied by the owner. Speech takes one of two
 * routes, chosen at tap time by ttsMode: mode 10 speaks through this adapter's own Spanish
 * TextToSpeech engine, and any other mode passes the text to MainActivity when the network is
 * available. The view fields are rebound on every instantiateItem call, so they point at the most
 * recently built page; per-page click handlers capture their own text instead.
 */
package com.talvelor.screen.dailycommonspain;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcelable;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talvelor.screen.dailycommonspain.activity.MainActivity;
import com.talvelor.screen.dailycommonspain.common.AesStringDecryptor;
import com.talvelor.screen.dailycommonspain.common.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.Locale;

public class ExplainPagerAdapter extends PagerAdapter implements TextToSpeech.OnInitListener {
  private Context context = null;
  /**
   * Page views keyed by pager position. Entries are added in instantiateItem and removed in
   * destroyItem, so the map holds only the pages the pager currently keeps.
   */
  private SparseArray<View> views = new SparseArray<>();
  private LayoutInflater inflater;
  /**
   * Views of the most recently instantiated page. Each instantiateItem call overwrites these, so
   * code outside that call sees only the latest page.
   */
  private LinearLayout extalkLayout = null;
  private TextView wordText = null;
  private TextView explainText = null;
  private TextView subjectText;
  private TextView moreText = null;
  private ImageView ttsButton = null;
  private RelativeLayout moreLayout;
  private ImageView likeButton = null;
  private ImageView closeButton = null;
  private AesStringDecryptor decryptor = null;
  private TextToSpeech tts = null;
  /**
   * The caller's list itself, not a copy; getCount and every page read it by position.
   */
  private ArrayList<WordItem> words = new ArrayList<>();
  private PageActionListener listener = null;
  /**
   * Read from the "tts_valuse" preference, default 0. The value 10 selects the local engine, and
   * anything else selects the MainActivity speech path. Click handlers read it at tap time, so
   * reloadTtsSetting affects pages already built.
   */
  private int ttsMode = 0;

  public ExplainPagerAdapter(Context context, ArrayList<WordItem> words, PageActionListener listener) {
    this.context = context;
    inflater = LayoutInflater.from(context);
    this.words = words;
    this.listener = listener;
    // The adapter is its own init listener and onInit ignores the status; the language is set on
    // each local-engine tap instead.
    tts = new TextToSpeech(context, this);
    decryptor = new AesStringDecryptor();
    ttsMode = SharedPrefsHelper.getIntOrDefault(this.context, "tts_valuse", 0);
  }

  @Override
  public Object instantiateItem(ViewGroup container, final int position) {
    // Inflated without a parent and added to the pager by hand at the end, after its content is
    // filled.
    final View view = inflater.inflate(R.layout.row_pager, null);

    extalkLayout = (LinearLayout) view.findViewById(R.id.extalk_layout);
    moreLayout = (RelativeLayout) view.findViewById(R.id.more_layout);
    wordText = (TextView) view.findViewById(R.id.word_txt);
    explainText = (TextView) view.findViewById(R.id.explain_txt);
    subjectText = (TextView) view.findViewById(R.id.subject_txt);
    moreText = (TextView) view.findViewById(R.id.more_txt);

    ttsButton = (ImageView) view.findViewById(R.id.btn_tts);
    likeButton = (ImageView) view.findViewById(R.id.btn_like);
    closeButton = (ImageView) view.findViewById(R.id.btn_main_x);

    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onCloseClicked();
        }
      }
    });

    likeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onLikeClicked();
        }
      }
    });

    moreText.setMovementMethod(new ScrollingMovementMethod());
    // Everything from decryption to listener setup sits in one try block. An exception is only
    // printed, and the page is still added to the pager with whatever was filled before it.
    try {
      String originExtalk = decryptor.decrypt(words.get(position).getExtalk());

      // Three newlines separate groups of examples, two separate examples, and one separates an
      // example's lines. For example, "A\nB\n\nC\n\n\nE\nF" gives groups "A\nB\n\nC" and "E\nF",
      // and hence examples A/B, C and E/F. Each is shown as a first line in mention_color plus an
      // optional second line in nomal_text.
      if (originExtalk.contains("\n\n\n")) {
        final String[] extalkSets = originExtalk.split("\n\n\n");
        for (int j = 0; j < extalkSets.length; j++) {
          String[] extalks = extalkSets[j].split("\n\n");
          for (int i = 0; i < extalks.length; i++) {
            final String[] talk = extalks[i].split("\n");
            TextView talkTxt = new TextView(this.context);
            talkTxt.setTextSize(16);

            SpannableString spannable = new SpannableString(talk[0] + "\n");
            spannable.setSpan(
                new ForegroundColorSpan(context.getResources().getColor(R.color.mention_color)),
                0, spannable.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            talkTxt.append(spannable);

            // An example with no second line shows without a translation.
            SpannableString spannableOther = new SpannableString(talk.length > 1 ? talk[1] : "");
            spannableOther.setSpan(
                new ForegroundColorSpan(context.getResources().getColor(R.color.nomal_text)),
                0, spannableOther.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            talkTxt.append(spannableOther);

            extalkLayout.addView(talkTxt);

            //TTS speaker
            ImageView speakerBtn = new ImageView(this.context);
            speakerBtn.setBackground(context.getResources().getDrawable(R.drawable.btn_main_speaker));
            // The button must be added before its layout params are read. The LinearLayout assigns
            // LinearLayout.LayoutParams on addView, so without that step the cast below would get
            // null. The side is 50 dp, e.g. 100 px at density 2.0.
            extalkLayout.addView(speakerBtn);
            LinearLayout.LayoutParams speakerParam = (LinearLayout.LayoutParams) speakerBtn.getLayoutParams();
            speakerParam.height = (int) (50 * MainActivity.density);
            speakerParam.width = (int) (50 * MainActivity.density);
            speakerParam.gravity = Gravity.CENTER_HORIZONTAL;
            speakerBtn.setLayoutParams(speakerParam);
            speakerBtn.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(final View v) {
                // When silenceMode is set, only a toast appears. Otherwise showVolumeWarning runs
                // first (if MainActivity.instance exists) and then the text is spoken.
                if (MainActivity.silenceMode == false) {
                  if (MainActivity.instance != null) {
                    MainActivity.instance.showVolumeWarning();
                  }

                  String speakText = "";
                  // Only the text after the first colon is spoken, so "A: Hola" speaks " Hola"
                  // with its space, and "B: 10:30" speaks " 10:30". A line without a colon is
                  // spoken whole.
                  if (talk[0].contains(":")) {
                    int index = talk[0].indexOf(":");
                    speakText = talk[0].substring(index + 1);
                  } else {
                    speakText = talk[0];
                  }

                  // Mode 10 uses the adapter's engine in Spanish (Spain); a tap while it is still
                  // speaking is dropped rather than queued.
                  if (ttsMode == 10) {
                    if (tts.isSpeaking() == false) {
                      Locale spanish = new Locale("es", "ES");
                      tts.setLanguage(spanish);
                      tts.setPitch((float) 1.0);
                      // The "pitch_valuse" setting sets the speech rate; pitch stays fixed at 1.0.
                      tts.setSpeechRate(MainActivity.speechRate);
                      tts.speak(speakText, TextToSpeech.QUEUE_ADD, null);
                    }
                  } else {
                    // Other modes pass the text to speakText, which goes through
                    // MainActivity.instance. Without a network, showTtsNetworkDialog is called and
                    // nothing is spoken.
                    if (MainActivity.instance.isNetworkAvailable() == true) {
                      speakText(speakText);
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
        // 단일 예문
        String singleString = originExtalk.replaceAll("\n ", "\n");
        // singleString has each newline-plus-space turned into a bare newline before splitting, so
        // "Hola\n Hello" yields lines "Hola" and "Hello". The grouped branch above skips this
        // step.
        final String[] singleSet = singleString.split("\n\n");
        for (int i = 0; i < singleSet.length; i++) {
          final String[] talk = singleSet[i].split("\n");
          TextView talkTxt = new TextView(this.context);
          talkTxt.setTextSize(16);

          SpannableString spannable = new SpannableString(talk[0] + "\n");
          spannable.setSpan(
              new ForegroundColorSpan(context.getResources().getColor(R.color.mention_color)),
              0, spannable.length(),
              Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
          talkTxt.append(spannable);

          SpannableString spannableOther = new SpannableString(talk.length > 1 ? talk[1] : "");
          spannableOther.setSpan(
              new ForegroundColorSpan(context.getResources().getColor(R.color.nomal_text)),
              0, spannableOther.length(),
              Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
          talkTxt.append(spannableOther);

          extalkLayout.addView(talkTxt);

          //TTS speaker
          ImageView speakerBtn = new ImageView(this.context);
          speakerBtn.setBackground(context.getResources().getDrawable(R.drawable.btn_main_speaker));
          extalkLayout.addView(speakerBtn);
          LinearLayout.LayoutParams speakerParam = (LinearLayout.LayoutParams) speakerBtn.getLayoutParams();
          speakerParam.height = (int) (50 * MainActivity.density);
          speakerParam.width = (int) (50 * MainActivity.density);
          speakerParam.gravity = Gravity.CENTER_HORIZONTAL;
          speakerBtn.setLayoutParams(speakerParam);
          speakerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
              if (MainActivity.silenceMode == false) {
                if (MainActivity.instance != null) {
                  MainActivity.instance.showVolumeWarning();
                }

                // Unlike the grouped branch, the spoken text goes through the shared currentText
                // field, which therefore holds the last tapped example's text.
                if (talk[0].contains(":")) {
                  int index = talk[0].indexOf(":");
                  currentText = talk[0].substring(index + 1);
                } else {
                  currentText = talk[0];
                }

                if (ttsMode == 10) {
                  if (tts.isSpeaking() == false) {
                    Locale spanish = new Locale("es", "ES");
                    tts.setLanguage(spanish);
                    tts.setPitch((float) 1.0);
                    tts.setSpeechRate(MainActivity.speechRate);
                    tts.speak(currentText, TextToSpeech.QUEUE_ADD, null);
                  }
                } else {
                  if (MainActivity.instance.isNetworkAvailable() == true) {
                    speakText(currentText);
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

      // Target and explain are decrypted only when their stored value is non-empty; an empty one
      // leaves the view as inflated.
      if (words.get(position).getTarget().length() > 0) {
        wordText.setText(decryptor.decrypt(words.get(position).getTarget()));
      }

      if (words.get(position).getExplain().length() > 0) {
        explainText.setText(decryptor.decrypt(words.get(position).getExplain()));
      }

      // A decrypted MORE of "0" or "0.0" marks no extra text and hides the view. Any other value
      // is shown, and it scrolls inside the view through the movement method set above.
      if (decryptor.decrypt(words.get(position).getMore()).equalsIgnoreCase("0")
          || decryptor.decrypt(words.get(position).getMore()).equalsIgnoreCase("0.0")) {
        moreText.setVisibility(View.GONE);
      } else {
        moreText.setVisibility(View.VISIBLE);
        moreText.setText(decryptor.decrypt(words.get(position).getMore()));
      }

      // Decrypted into final locals so this page's speak button keeps its own word even after the
      // fields are rebound for other pages.
      final String currentWord = decryptor.decrypt(words.get(position).getTarget());
      final String currentExplain = decryptor.decrypt(words.get(position).getExplain());

      ttsButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (MainActivity.silenceMode == false) {
            if (MainActivity.instance != null) {
              MainActivity.instance.showVolumeWarning();
            }

            if (ttsMode == 10) {
              if (tts.isSpeaking() == false) {
                Locale spanish = new Locale("es", "ES");
                tts.setLanguage(spanish);
                tts.setPitch((float) 1.0);
                tts.setSpeechRate(MainActivity.speechRate);
                tts.speak(currentWord, TextToSpeech.QUEUE_ADD, null);
              }
            } else {
              if (MainActivity.instance.isNetworkAvailable() == true) {
                speakText(currentWord);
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
      e.printStackTrace();
    }

    // The page view is its own key object, which is why isViewFromObject compares by identity.
    ViewPager pager = (ViewPager) container;
    pager.addView(view);
    views.put(position, view);
    return view;
  }

  /**
   * Re-reads the preference. Call it after the TTS setting changes so that existing pages use the
   * new mode on their next tap.
   */
  public void reloadTtsSetting() {
    ttsMode = SharedPrefsHelper.getIntOrDefault(this.context, "tts_valuse", 0);
  }

  /** Releases the speech engine; the owner calls it when its screen is destroyed. */
  public void shutdownTts() {
    tts.shutdown();
  }

  @Override
  public void finishUpdate(View container) {

  }

  /**
   * Paired with saveState returning null: this adapter keeps no state across pager save and
   * restore.
   */
  @Override
  public void restoreState(Parcelable state, ClassLoader loader) {

  }

  @Override
  public Parcelable saveState() {
    return null;
  }

  @Override
  public void startUpdate(View container) {

  }

  @Override
  public int getCount() {
    return words.size();
  }

  @Override
  public boolean isViewFromObject(View v, Object obj) {
    return v == obj;
  }

  @Override
  public void destroyItem(View container, int position, Object object) {
    View view = (View) object;

    ViewPager pager = (ViewPager) container;
    pager.removeView(view);
    // Keeps views in step with the pages the pager still holds.
    views.remove(position);
  }

  /**
   * Engine readiness is not tracked; every status is ignored.
   */
  @Override
  public void onInit(int status) {
  }

  /**
   * Delegates to MainActivity's speakWord and requires MainActivity.instance to be set.
   */
  public void speakText(String text) {
    MainActivity.instance.speakWord(text);
  }

  /**
   * Last example text chosen by a single-group speaker button; it is shared by all such buttons
   * across pages.
   */
  String currentText = "";

  /**
   * 페이지의 좋아요/닫기 버튼 클릭 이벤트를 전달받는 인터페이스 입니다.
   */
  public interface PageActionListener {
    void onLikeClicked();

    void onCloseClicked();
  }

  /**
   * Dispatches by view id: the close button goes to the listener, and the TTS button checks
   * Spanish support first.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.btn_main_x:
          if (listener != null) {
            listener.onCloseClicked();
          }
          break;
        case R.id.btn_tts:

          Locale loc = new Locale("es", "ES");
          // When Spanish data is missing or unsupported, a non-cancelable dialog offers to open
          // the TTS settings. Otherwise the word shown on the most recently instantiated page is
          // spoken, flushing anything queued.
          int resultTTS = tts.setLanguage(loc);
          if (resultTTS == android.speech.tts.TextToSpeech.LANG_MISSING_DATA || resultTTS == android.speech.tts.TextToSpeech.LANG_NOT_SUPPORTED) {
            AlertDialog.Builder ttsAlert = new AlertDialog.Builder(MainActivity.instance);
            ttsAlert.setTitle(R.string.tts_alert_title);
            ttsAlert.setMessage(R.string.tts_alert_desc)
                .setCancelable(false)
                .setPositiveButton(R.string.tts_alert_ok,
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int id) {

                        MainActivity.openTtsSettings();
                      }
                    })
                .setNegativeButton(R.string.tts_alert_cancel,
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                      }
                    });
            AlertDialog ttsAlertDialog = ttsAlert.create();
            ttsAlertDialog.show();
          } else {
            tts.speak(wordText.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
          }
          break;
        default:
          break;
      }
    }
  };
}
