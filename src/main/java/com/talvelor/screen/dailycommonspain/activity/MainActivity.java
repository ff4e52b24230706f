/*
 * Loads the entries not marked as excluded, shows them in a pager and chooses the starting page
 * either by a count of views or by the calendar day. loadWords reads every row through
 * DictionaryDatabase, keeps rows whose WITHOUT is "false" and whose decrypted WORD names a
 * category, and fills words, which ExplainPagerAdapter displays. The current page is saved to
 * "show_page" in onPause, and moveOnByFrequency reads it back on the next onCreate or onNewIntent.
 * onResume then reloads the speech settings into public statics and applies any page that
 * TargetDialog has set. The like and exclude buttons write the current entry back through
 * updateEntry.
 */
package com.talvelor.screen.dailycommonspain.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.Tracker;
import com.talvelor.screen.dailycommonspain.DictionaryDatabase;
import com.talvelor.screen.dailycommonspain.ExplainPagerAdapter;
import com.talvelor.screen.dailycommonspain.R;
import com.talvelor.screen.dailycommonspain.WordItem;
import com.talvelor.screen.dailycommonspain.common.AesStringDecryptor;
import com.talvelor.screen.dailycommonspain.common.CustomViewPager;
import com.talvelor.screen.dailycommonspain.common.MyApplication;
import com.talvelor.screen.dailycommonspain.common.SharedPrefsHelper;
import com.talvelor.screen.dailycommonspain.dialog.QuizDialog;
import com.talvelor.screen.dailycommonspain.lockscreen.service.LockScreenService;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The app's start: one page per entry not excluded, the four categories one after another, each
 * in table order, which is the order TargetDialog's page numbers count in.
 */
public class MainActivity extends Activity implements ExplainPagerAdapter.PageActionListener {
    /**
     * Taken from the application in onCreate; it is null until then.
     */
    public static Tracker tracker = null;
    /**
     * Set in onCreate; the static openTtsSettings starts its activity through this, so an activity
     * must have been created first.
     */
    public static MainActivity instance = null;
    /**
     * Display density; it is 1 until onCreate reads it.
     */
    public static float density = 1;
    /** Set by TargetDialog: open at pendingPage on the next start. */
    public static boolean pendingPageFlag = false;
    /**
     * An index into words, used only while pendingPageFlag is true.
     */
    public static int pendingPage = 0;
    /**
     * Reloaded from the "silence" preference on each onResume.
     */
    public static boolean silenceMode = false;
    /** Speech rate: the stored "pitch_valuse" 5, 10 or 20 over 10. */
    public static float speechRate = 1;

    /**
     * Compared case-insensitively with each row's decrypted WORD. The order of this array is the
     * order the category blocks take in words.
     */
    private static final String[] CATEGORIES = {"생활영어", "여행영어", "토익 숙어", "토익 단어"};
    /**
     * Indexed by the stored "last_color"; a value outside 0 to 9 leaves the status bar colour as
     * it is.
     */
    private static final int[] THEME_COLORS = {R.color.tag_color1, R.color.tag_color2, R.color.tag_color3,
            R.color.tag_color4, R.color.tag_color5, R.color.tag_color6, R.color.tag_color7,
            R.color.tag_color8, R.color.tag_color9, R.color.tag_color10};
    /**
     * Request code for PermissionActivity, matched in onActivityResult.
     */
    private static final int REQUEST_PERMISSION = 1;

    private CustomViewPager pager = null;
    private ExplainPagerAdapter adapter = null;
    /**
     * Handed to the adapter and to QuizDialog; excludeShownEntry removes from this list and then
     * sets the adapter on the pager again.
     */
    private ArrayList<WordItem> words = new ArrayList<>();
    /**
     * The one speech player; speakWord releases the previous player before making a new one.
     */
    private MediaPlayer player = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, so openTtsSettings can reach the activity as soon as it
        // exists.
        instance = this;
        tracker = ((MyApplication) getApplication()).getTracker();
        density = getResources().getDisplayMetrics().density;
        // ColorPickerDialog sizes its swatches from this.
        SharedPrefsHelper.putInt(getApplicationContext(), "screen_width", getResources().getDisplayMetrics().widthPixels);

        // Lets the pages show over the lock screen and dismiss a keyguard that is not secured.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_main);
        // A missing "last_color" reads as 0, the first theme colour.
        int color = SharedPrefsHelper.getIntOrDefault(getApplicationContext(), "last_color", 0);
        if (color >= 0 && color < THEME_COLORS.length) {
            getWindow().setStatusBarColor(getResources().getColor(THEME_COLORS[color]));
        }

        // Entries must be loaded before the adapter is built and before moveOnByFrequency, which
        // does nothing when the list is empty.
        loadWords();
        pager = (CustomViewPager) findViewById(R.id.pager);
        adapter = new ExplainPagerAdapter(this, words, this);
        pager.setAdapter(adapter);
        // Called after setAdapter, because it moves the pager to the chosen page.
        moveOnByFrequency();

        findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SlideMenuActivity.class));
                overridePendingTransition(R.anim.appear_from_left, R.anim.disappear_to_right);
            }
        });
        findViewById(R.id.btn_quiz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs at least one entry; the quiz starts from the page currently shown.
                if (words.size() > 0) {
                    QuizDialog dialog = new QuizDialog(MainActivity.this, words);
                    dialog.showQuiz(pager.getCurrentItem());
                    dialog.show();
                }
            }
        });
        findViewById(R.id.btn_without).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                excludeShownEntry();
            }
        });

        // From Android 8 (O), the service has to be started with startForegroundService and must
        // then call startForeground itself.
        Intent service = new Intent(this, LockScreenService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }

        // If either storage permission is missing, the user is sent to PermissionActivity, and
        // onActivityResult decides whether the app goes on.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(this, PermissionActivity.class), REQUEST_PERMISSION);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent to the running activity counts as another view, so the page can move on
        // just as it does on a fresh start.
        moveOnByFrequency();
    }

    @Override
    protected void onResume() {
        super.onResume();
        silenceMode = SharedPrefsHelper.getBoolean(getApplicationContext(), "silence");
        // A stored 5 gives 0.5; a missing value gives the default 10/10 = 1.
        speechRate = SharedPrefsHelper.getIntOrDefault(getApplicationContext(), "pitch_valuse", 10) / 10f;
        // Called after both statics are set, so the adapter reads the new values.
        adapter.reloadTtsSetting();
        // onResume runs after onCreate, so a page set by TargetDialog overrides the page chosen by
        // moveOnByFrequency; the jump has no animation.
        if (pendingPageFlag) {
            pendingPageFlag = false;
            pager.setCurrentItem(pendingPage, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving the page here is what lets moveOnByFrequency start from it next time.
        SharedPrefsHelper.putInt(getApplicationContext(), "show_page", pager.getCurrentItem());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter's speech engine is released together with the activity.
        adapter.shutdownTts();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without storage access the app does not go on.
        if (requestCode == REQUEST_PERMISSION && resultCode != RESULT_OK) {
            Toast.makeText(this, "저장공간 권한이 없어 앱을 종료합니다", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Each start is a view of the entry kept in "show_page"; "show_valuse" 5 or 10 moves on to the
     * next entry after that many views, and 0 moves on once a day.
     */
    private void moveOnByFrequency() {
        if (words.size() == 0) {
            return;
        }
        int page = SharedPrefsHelper.getInt(getApplicationContext(), "show_page");
        int every = SharedPrefsHelper.getIntOrDefault(getApplicationContext(), "show_valuse", 0);
        // With "show_valuse" 5: a stored count of 4 is below 5, so 5 is stored. On the next start
        // 5 >= 5 moves on by one page and stores 1, so each entry is seen five times.
        if (every > 0) {
            int views = SharedPrefsHelper.getInt(getApplicationContext(), "show_views");
            if (views >= every) {
                page++;
                views = 0;
            }
            SharedPrefsHelper.putInt(getApplicationContext(), "show_views", views + 1);
        } else {
            // A yyyyMMdd key in the device's default time zone; Locale.US keeps its digits ASCII.
            String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            String shownDay = SharedPrefsHelper.getString(getApplicationContext(), "show_day");
            // A null "show_day" on the first run keeps the page. Any other stored day, earlier or
            // later, moves on by exactly one page however many days have passed.
            if (shownDay != null && !shownDay.equals(today)) {
                page++;
            }
            SharedPrefsHelper.putString(getApplicationContext(), "show_day", today);
        }
        // Wraps past the last entry back to 0. It also brings a page saved from a longer list back
        // into range: page 12 with 10 words gives 2.
        page = page % words.size();
        SharedPrefsHelper.putInt(getApplicationContext(), "show_page", page);
        pager.setCurrentItem(page, false);
    }

    private void excludeShownEntry() {
        if (words.size() > 0) {
            int position = pager.getCurrentItem();
            DictionaryDatabase dbHelper = new DictionaryDatabase(getApplicationContext());
            dbHelper.openQuietly();
            // Passes "true" in the slot where onLikeClicked passes null, and null where
            // onLikeClicked passes "true".
            dbHelper.updateEntry(words.get(position).getId(), "true", null);
            dbHelper.close();
            // Removed from the list in memory as well, so the entry disappears now, without a
            // reload.
            words.remove(position);
            // Setting the adapter again makes the pager rebuild its pages for the shorter list;
            // the pager then shows whatever entry now sits at the old position.
            pager.setAdapter(adapter);
            pager.setCurrentItem(position, false);
            Toast.makeText(this, "다시 보지 않기에 추가되었습니다", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadWords() {
        // Only WORD is decrypted, to find the category; the other columns go into WordItem still
        // encrypted.
        AesStringDecryptor decryptor = new AesStringDecryptor();
        ArrayList<ArrayList<WordItem>> lists = new ArrayList<>();
        for (int i = 0; i < CATEGORIES.length; i++) {
            lists.add(new ArrayList<WordItem>());
        }

        DictionaryDatabase dbHelper = new DictionaryDatabase(getApplicationContext());
        dbHelper.openQuietly();
        Cursor cursor = dbHelper.queryAll();
        while (cursor.moveToNext()) {
            try {
                String word = cursor.getString(cursor.getColumnIndex("WORD"));
                // Rows whose WITHOUT is anything but "false" (in any case) are skipped. A null
                // WITHOUT throws, and the catch below skips that row too.
                if (!cursor.getString(cursor.getColumnIndex("WITHOUT")).equalsIgnoreCase("false")) {
                    continue;
                }
                for (int i = 0; i < CATEGORIES.length; i++) {
                    // Decrypts once for each category tried. A row that matches no category is
                    // dropped, and since the names differ, no row is added twice.
                    if (decryptor.decrypt(word).equalsIgnoreCase(CATEGORIES[i])) {
                        WordItem item = new WordItem();
                        item.setId(cursor.getString(cursor.getColumnIndex("_id")));
                        item.setTarget(cursor.getString(cursor.getColumnIndex("TARGET")));
                        // Kept in its encrypted form, as it was read.
                        item.setWord(word);
                        item.setExtalk(cursor.getString(cursor.getColumnIndex("EXTALK")));
                        item.setWithout(cursor.getString(cursor.getColumnIndex("WITHOUT")));
                        item.setLike(cursor.getString(cursor.getColumnIndex("LIKE")));
                        item.setExplain(cursor.getString(cursor.getColumnIndex("EXPLAIN")));
                        item.setMore(cursor.getString(cursor.getColumnIndex("MORE")));
                        lists.get(i).add(item);
                    }
                }
            } catch (Exception e) {
                // A row that fails, through a decrypt error or a missing column value, is skipped
                // while the other rows still load.
                e.printStackTrace();
            }
        }
        cursor.close();
        dbHelper.close();

        // Cleared first, so loading again replaces the list instead of adding to it.
        words.clear();
        for (ArrayList<WordItem> list : lists) {
            words.addAll(list);
        }
    }

    @Override
    public void onLikeClicked() {
        if (words.size() > 0) {
            DictionaryDatabase dbHelper = new DictionaryDatabase(getApplicationContext());
            dbHelper.openQuietly();
            // Applies to the entry on the page currently shown.
            dbHelper.updateEntry(words.get(pager.getCurrentItem()).getId(), null, "true");
            dbHelper.close();
            Toast.makeText(this, "즐겨찾기에 추가되었습니다", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCloseClicked() {
        finish();
    }

    /** Warns when the media volume is off, since speech would not be heard. */
    public void showVolumeWarning() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Checks only the music stream; a volume of 0 gives the warning.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            Toast.makeText(this, "미디어 볼륨이 꺼져 있습니다. 볼륨을 올려 주세요", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, or one that is not connected, gives false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The web speech needs a network; the dialog offers the built-in engine's settings instead. */
    public void showTtsNetworkDialog(boolean cancelable) {
        // With cancelable false, back cannot dismiss the dialog, so only its two buttons close it.
        new AlertDialog.Builder(this)
                .setTitle("네트워크 연결 없음")
                .setMessage("웹 TTS는 네트워크 연결이 필요합니다. 내장 TTS 설정으로 이동하시겠습니까?")
                .setCancelable(cancelable)
                .setPositiveButton("이동", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openTtsSettings();
                    }
                })
                .setNegativeButton("닫기", null)
                .show();
    }

    public static void openTtsSettings() {
        Intent intent = new Intent("com.android.settings.TTS_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Goes through the static instance, so this works from code that holds no activity.
        instance.startActivity(intent);
    }

    /** Plays the web speech service's Spanish reading of text at the chosen rate. */
    public void speakWord(String text) {
        if (player != null) {
            // Releases the previous player, even one still speaking, so only one plays at a time.
            player.release();
        }
        player = new MediaPlayer();
        try {
            // The text is appended to the tts_url resource, URL-encoded as UTF-8: "hola amigo"
            // becomes "hola+amigo".
            player.setDataSource(getString(R.string.tts_url) + URLEncoder.encode(text, "UTF-8"));
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Applied once the player is prepared: a speechRate of 0.5 plays at half
                    // speed.
                    mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(speechRate));
                    mp.start();
                }
            });
            // Prepares in the background while the audio is fetched; the listener above starts
            // playback when it is ready.
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
