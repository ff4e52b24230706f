package com.talvelor.screen.dailycommonspain.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.talvelor.screen.dailycommonspain.DictionaryDatabase;
import com.talvelor.screen.dailycommonspain.ExplainPagerAdapter;
import com.talvelor.screen.dailycommonspain.R;
import com.talvelor.screen.dailycommonspain.WordItem;
import com.talvelor.screen.dailycommonspain.common.AesStringDecryptor;
import com.talvelor.screen.dailycommonspain.common.CustomViewPager;
import com.talvelor.screen.dailycommonspain.common.MyApplication;
import com.talvelor.screen.dailycommonspain.common.SharedPrefsHelper;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The app's start: one page per entry not excluded, the four categories one after another, each
 * in table order, which is the order TargetDialog's page numbers count in.
 */
public class MainActivity extends Activity implements ExplainPagerAdapter.PageActionListener {
    public static Tracker G = null;
    public static MainActivity instance = null;
    public static float density = 1;
    /** Set by TargetDialog: open at pendingPage on the next start. */
    public static boolean pendingPageFlag = false;
    public static int pendingPage = 0;
    public static boolean silenceMode = false;
    /** Speech rate: the stored "pitch_valuse" 5, 10 or 20 over 10. */
    public static float pitchValue = 1;

    private static final String[] CATEGORIES = {"생활영어", "여행영어", "토익 숙어", "토익 단어"};

    private CustomViewPager pager = null;
    private ExplainPagerAdapter adapter = null;
    private ArrayList<WordItem> words = new ArrayList<>();
    private MediaPlayer player = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        G = ((MyApplication) getApplication()).getTracker();
        density = getResources().getDisplayMetrics().density;

        setContentView(R.layout.activity_main);

        loadWords();
        pager = (CustomViewPager) findViewById(R.id.pager);
        adapter = new ExplainPagerAdapter(this, words, this);
        pager.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        silenceMode = SharedPrefsHelper.getBoolean(getApplicationContext(), "silence");
        pitchValue = SharedPrefsHelper.getIntOrDefault(getApplicationContext(), "pitch_valuse", 10) / 10f;
    }

    private void loadWords() {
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
                if (!cursor.getString(cursor.getColumnIndex("WITHOUT")).equalsIgnoreCase("false")) {
                    continue;
                }
                for (int i = 0; i < CATEGORIES.length; i++) {
                    if (decryptor.decrypt(word).equalsIgnoreCase(CATEGORIES[i])) {
                        WordItem item = new WordItem();
                        item.setId(cursor.getString(cursor.getColumnIndex("_id")));
                        item.setTarget(cursor.getString(cursor.getColumnIndex("TARGET")));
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
                e.printStackTrace();
            }
        }
        cursor.close();
        dbHelper.close();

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
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            Toast.makeText(this, "미디어 볼륨이 꺼져 있습니다. 볼륨을 올려 주세요", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The web speech needs a network; the dialog offers the built-in engine's settings instead. */
    public void showTtsNetworkDialog(boolean cancelable) {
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
        instance.startActivity(intent);
    }

    /** Plays the web speech service's Spanish reading of text at the chosen rate. */
    public void speakWord(String text) {
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(getString(R.string.tts_url) + URLEncoder.encode(text, "UTF-8"));
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(pitchValue));
                    mp.start();
                }
            });
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
