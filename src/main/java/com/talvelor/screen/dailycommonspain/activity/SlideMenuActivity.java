/*
 * Side menu whose rows each open a settings dialog or a list screen. Every option row except the
 * TtsDialog row first sends a click event through MainActivity.tracker. While the menu sets up its
 * views, a background thread scans the dictionary database and builds four category lists of
 * stored EXPLAIN values, which replace the list fields on the UI thread when the scan ends. The
 * target selection dialog receives whatever lists the fields hold when it is tapped. The like and
 * excluded rows start LikeListActivity with a matching "type" extra and close the menu, and goBack
 * and onBackPressed both close it with a slide animation.
 */
package com.talvelor.screen.dailycommonspain.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.talvelor.screen.dailycommonspain.DictionaryDatabase;
import com.talvelor.screen.dailycommonspain.R;
import com.talvelor.screen.dailycommonspain.common.AesStringDecryptor;
import com.talvelor.screen.dailycommonspain.common.SharedPrefsHelper;
import com.talvelor.screen.dailycommonspain.dialog.ColorPickerDialog;
import com.talvelor.screen.dailycommonspain.dialog.LockTypeDialog;
import com.talvelor.screen.dailycommonspain.dialog.OptionConfirmDialog;
import com.talvelor.screen.dailycommonspain.dialog.SpeedDialog;
import com.talvelor.screen.dailycommonspain.dialog.TargetDialog;
import com.talvelor.screen.dailycommonspain.dialog.TtsDialog;

import java.util.ArrayList;

public class SlideMenuActivity extends Activity {
    private RelativeLayout emptyLayout = null;
    private RelativeLayout withoutLayout = null;
    private RelativeLayout likeLayout = null;
    private RelativeLayout backgroundLayout = null;
    private RelativeLayout rateLayout = null;
    private RelativeLayout showLayout = null;
    private RelativeLayout selectLayout = null;
    private RelativeLayout silenceLayout = null;
    private RelativeLayout ttsLayout = null;
    private RelativeLayout lockLayout = null;
    private LinearLayout menuLayout = null;
    private ImageView closeButton = null;

    /**
     * Read once in onCreate; it decides which confirmation text the silence dialog shows.
     */
    private boolean silenced = false;

    /**
     * Used by loadWords on the background thread. The cursor is closed there, and the database
     * handle is closed in the UI-thread step at the end of the load.
     */
    private Cursor cursor = null;
    private DictionaryDatabase dbHelper = null;

    /**
     * These start empty and are replaced as whole objects by loadWords. A TargetDialog gets the
     * objects held at tap time, so one opened before loading ends keeps the empty lists.
     */
    private ArrayList<String> dailyList = new ArrayList<>();
    private ArrayList<String> travelList = new ArrayList<>();
    private ArrayList<String> idiomList = new ArrayList<>();
    private ArrayList<String> wordList = new ArrayList<>();

    /**
     * Passed to each ColorPickerDialog; on confirm it starts MainActivity with
     * FLAG_ACTIVITY_NEW_TASK.
     */
    ColorPickerDialog.ConfirmListener themeCallback = new ColorPickerDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
            Intent intent = new Intent(SlideMenuActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };

    /**
     * The slide-out transition is set before the default back handling, which also finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.appear_from_right, R.anim.disappear_to_left);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to be called before setContentView, so the title bar is removed
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.activity_menu);

        // Word lists load on a background thread, so the selection dialog can open with empty
        // lists if tapped early.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadWords();
            }
        }).start();

        SharedPrefsHelper.getBoolean(getApplicationContext(), "moonCal");
        silenced = SharedPrefsHelper.getBoolean(getApplicationContext(), "silence");

        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        menuLayout = (LinearLayout) findViewById(R.id.menu_layout);
        withoutLayout = (RelativeLayout) findViewById(R.id.without_layout);
        likeLayout = (RelativeLayout) findViewById(R.id.like_layout);
        backgroundLayout = (RelativeLayout) findViewById(R.id.background_layout);
        rateLayout = (RelativeLayout) findViewById(R.id.rate_layout);
        showLayout = (RelativeLayout) findViewById(R.id.show_layout);
        selectLayout = (RelativeLayout) findViewById(R.id.select_layout);
        silenceLayout = (RelativeLayout) findViewById(R.id.silence_layout);
        lockLayout = (RelativeLayout) findViewById(R.id.lock_layout);

        lockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tracked row builds an event with its own category and the action "click"
                // and sends it through the static MainActivity.tracker. That tracker must already
                // be set when the menu is tapped.
                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
                builder.setCategory("Side_menu_lock");
                builder.setAction("click");
                MainActivity.tracker.send(builder.build());

                LockTypeDialog typeDialog = new LockTypeDialog(SlideMenuActivity.this);
                typeDialog.setupViews();
                typeDialog.show();
            }
        });

        // This row sends no tracking event; it calls initTts on the dialog before showing it.
        ttsLayout = (RelativeLayout) findViewById(R.id.tts_layout);
        ttsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TtsDialog dialog = new TtsDialog(SlideMenuActivity.this);
                dialog.initTts();
                dialog.show();
            }
        });

        silenceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
                builder.setCategory("Side_menu_silence");
                builder.setAction("click");
                MainActivity.tracker.send(builder.build());

                OptionConfirmDialog dialog = new OptionConfirmDialog(SlideMenuActivity.this);
                // The prompt is chosen from silenced: the first text is shown while silence is on
                // and the second while it is off, so the dialog offers to flip the current
                // setting.
                dialog.showDialog("S", silenced ? "음소거 설정을 해제하시겠습니까?" : "음소거 설정을 하시겠습니까?", "음소거 설정");
                dialog.show();
            }
        });

        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
                builder.setCategory("Side_menu_index");
                builder.setAction("click");
                MainActivity.tracker.send(builder.build());

                // Receives the four list fields as they stand at tap time; see loadWords for how
                // they are filled.
                TargetDialog dialog = new TargetDialog(SlideMenuActivity.this, dailyList, travelList, idiomList, wordList);
                dialog.initTargets();
                dialog.show();
            }
        });

        showLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
                builder.setCategory("Side_menu_Cycle");
                builder.setAction("click");
                MainActivity.tracker.send(builder.build());

                SpeedDialog dialog = new SpeedDialog(SlideMenuActivity.this);
                dialog.initShow("A", "", "", "", "");
                dialog.show();
            }
        });

        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
                builder.setCategory("Side_menu_SpeechRate");
                builder.setAction("click");
                MainActivity.tracker.send(builder.build());

                // Uses the same dialog class as the show row, but prepares it through initPitch
                // instead of initShow.
                SpeedDialog dialog = new SpeedDialog(SlideMenuActivity.this);
                dialog.initPitch("S");
                dialog.show();
            }
        });

        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
                builder.setCategory("Side_menu_Theme");
                builder.setAction("click");
                MainActivity.tracker.send(builder.build());

                // The dialog gets themeCallback, so confirming a color starts MainActivity again.
                ColorPickerDialog dialog = new ColorPickerDialog(SlideMenuActivity.this, themeCallback);
                dialog.setupViews();
                dialog.show();
            }
        });

        withoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
                builder.setCategory("Side_menu_NeverShow");
                builder.setAction("click");
                MainActivity.tracker.send(builder.build());

                // Starts the list screen before finishing this menu. The "without" type makes
                // LikeListActivity filter on the WITHOUT column.
                openLikeList("without");
                goBack();
            }
        });

        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
                builder.setCategory("Side_menu_Like");
                builder.setAction("click");
                MainActivity.tracker.send(builder.build());

                // Same as the excluded row, but "like" makes the list filter on the LIKE column.
                openLikeList("like");
                goBack();
            }
        });

        closeButton = (ImageView) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // A tap on the empty area outside the menu closes it.
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // consumes clicks so they do not reach the empty area behind the menu
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        applyStatusBarColor();
    }

    /**
     * Uses the same slide-out as onBackPressed; the close button, the empty area and the two list
     * rows all call it.
     */
    private void goBack() {
        finish();
        overridePendingTransition(R.anim.appear_from_right, R.anim.disappear_to_left);
    }

    /**
     * Uses the same mapping as in LikeListActivity: a stored "last_color" of 0 to 9 picks
     * tag_color1 to tag_color10, so 9 gives tag_color10. Other values change nothing, and versions
     * before Lollipop are skipped.
     */
    private void applyStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS and clear FLAG_TRANSLUCENT_STATUS
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            switch(SharedPrefsHelper.getIntOrDefault(getApplicationContext(), "last_color", 0)) {
                case 0:
                    window.setStatusBarColor(getResources().getColor(R.color.tag_color1));
                    break;
                case 1:
                    window.setStatusBarColor(getResources().getColor(R.color.tag_color2));
                    break;
                case 2:
                    window.setStatusBarColor(getResources().getColor(R.color.tag_color3));
                    break;
                case 3:
                    window.setStatusBarColor(getResources().getColor(R.color.tag_color4));
                    break;
                case 4:
                    window.setStatusBarColor(getResources().getColor(R.color.tag_color5));
                    break;
                case 5:
                    window.setStatusBarColor(getResources().getColor(R.color.tag_color6));
                    break;
                case 6:
                    window.setStatusBarColor(getResources().getColor(R.color.tag_color7));
                    break;
                case 7:
                    window.setStatusBarColor(getResources().getColor(R.color.tag_color8));
                    break;
                case 8:
                    window.setStatusBarColor(getResources().getColor(R.color.tag_color9));
                    break;
                case 9:
                    window.setStatusBarColor(getResources().getColor(R.color.tag_color10));
                    break;
            }
        }
    }

    /**
     * Fills the four category lists with the EXPLAIN value of each entry not excluded, grouped by
     * the decrypted WORD category; other categories are ignored. The lists are filled here, on the
     * loading thread, and handed to the fields on the UI thread once complete, so a dialog never
     * reads a list that is still growing.
     */
    private void loadWords() {
        // Local lists are filled off the UI thread, and the fields are only swapped in at the end.
        final ArrayList<String> dailyList = new ArrayList<>();
        final ArrayList<String> travelList = new ArrayList<>();
        final ArrayList<String> idiomList = new ArrayList<>();
        final ArrayList<String> wordList = new ArrayList<>();

        AesStringDecryptor decryptor = new AesStringDecryptor();

        dbHelper = new DictionaryDatabase(getApplicationContext());
        dbHelper.openQuietly();

        cursor = null;
        cursor = dbHelper.queryAll();

        // As in LikeListActivity.loadList, the loop body runs once even if no row exists, and a
        // failure in that pass is caught.
        cursor.moveToFirst();

        do {
            try {
                cursor.getString(cursor.getColumnIndex("TARGET"));
                String word = cursor.getString(cursor.getColumnIndex("WORD"));
                String explain = cursor.getString(cursor.getColumnIndex("EXPLAIN"));
                cursor.getString(cursor.getColumnIndex("EXTALK"));
                cursor.getString(cursor.getColumnIndex("MORE"));
                String without = cursor.getString(cursor.getColumnIndex("WITHOUT"));
                cursor.getString(cursor.getColumnIndex("LIKE"));
                cursor.getString(cursor.getColumnIndex("_id"));

                // WORD is decrypted and compared, ignoring case, with four category labels.
                // EXPLAIN is added in its stored form and only when WITHOUT is "false", so a row
                // with WITHOUT "true" or null stays out of every list. For example, a row whose
                // WORD decrypts to "여행영어" and whose WITHOUT is "FALSE" goes into travelList.
                if(decryptor.decrypt(word).equalsIgnoreCase("생활영어")) {
                    if(without.equalsIgnoreCase("false")) {
                        dailyList.add(explain);
                    }
                } else if(decryptor.decrypt(word).equalsIgnoreCase("여행영어")) {
                    if(without.equalsIgnoreCase("false")) {
                        travelList.add(explain);
                    }
                } else if(decryptor.decrypt(word).equalsIgnoreCase("토익 숙어")) {
                    if(without.equalsIgnoreCase("false")) {
                        idiomList.add(explain);
                    }
                } else if(decryptor.decrypt(word).equalsIgnoreCase("토익 단어")) {
                    if(without.equalsIgnoreCase("false")) {
                        wordList.add(explain);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (cursor.moveToNext());
        // The cursor is closed here on the loading thread, while the database is closed afterwards
        // on the UI thread.
        cursor.close();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SlideMenuActivity.this.dailyList = dailyList;
                SlideMenuActivity.this.travelList = travelList;
                SlideMenuActivity.this.idiomList = idiomList;
                SlideMenuActivity.this.wordList = wordList;
                // Closed on the UI thread: the database handle is shared, and every screen opens
                // and closes it within one step there, so none is using it now.
                dbHelper.close();
            }
        });
    }

    /**
     * LikeListActivity requires the "type" extra and reads it without a null check.
     */
    private void openLikeList(String type) {
        Intent intent = new Intent(SlideMenuActivity.this, LikeListActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }
}
