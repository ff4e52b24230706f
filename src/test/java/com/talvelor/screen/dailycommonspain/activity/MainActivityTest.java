/*
 * Robolectric tests of the main screen, a ViewPager over the twelve bundled entries read from
 * DictionaryDatabase, and of its buttons for speaking, liking, excluding, the quiz, the side menu
 * and closing. They also cover which entry is shown at start: after an index choice, after a set
 * number of views, or on a new day. State passes between screens through shared preferences, the
 * database and static fields of MainActivity such as pendingPageFlag, speechRate and silenceMode.
 * Each test starts screens through start(), which idles the main looper so posted work has run;
 * column reads the database directly by decrypting TARGET.
 */
package com.talvelor.screen.dailycommonspain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talvelor.screen.dailycommonspain.DictionaryDatabase;
import com.talvelor.screen.dailycommonspain.R;
import com.talvelor.screen.dailycommonspain.common.AesStringDecryptor;
import com.talvelor.screen.dailycommonspain.common.CustomViewPager;
import com.talvelor.screen.dailycommonspain.common.SharedPrefsHelper;
import com.talvelor.screen.dailycommonspain.lockscreen.service.LockScreenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The twelve entries in the order the pager shows them; tests index this array by page
     * position.
     */
    private static final String[] ENTRIES = {"¿Cómo estás?", "Mucho gusto.", "¿Qué hora es?",
            "¿Dónde está la estación?", "La cuenta, por favor.", "¿Cuánto cuesta?",
            "Estar en las nubes", "Tomar el pelo", "Costar un ojo de la cara",
            "la reunión", "el presupuesto", "la entrega"};

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // pendingPageFlag is static, so it is reset before each test to keep one test's index
        // choice from carrying into the next.
        MainActivity.pendingPageFlag = false;
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Takes the adapter's object for a position as the page View, which works only while the
     * adapter returns its page views as those objects; this lets tests reach pages that are not on
     * screen.
     */
    private static View page(MainActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.pager);
        return (View) pager.getAdapter().instantiateItem(pager, position);
    }

    private static String shown(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        return ((TextView) page(activity, pager.getCurrentItem()).findViewById(R.id.word_txt)).getText().toString();
    }

    /**
     * Scans every row and decrypts its TARGET with AesStringDecryptor; it returns the raw string
     * in the named column of the first match, or null if no row matches, and any decryption
     * failure fails the test.
     */
    private String column(String target, String column) {
        DictionaryDatabase db = new DictionaryDatabase(app);
        db.openQuietly();
        Cursor cursor = db.queryAll();
        String value = null;
        while (cursor.moveToNext() && value == null) {
            try {
                if (new AesStringDecryptor().decrypt(cursor.getString(cursor.getColumnIndex("TARGET"))).equals(target)) {
                    value = cursor.getString(cursor.getColumnIndex(column));
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        cursor.close();
        db.close();
        return value;
    }

    @Test
    public void startShowsTheBundledEntriesDecryptedByCategory() {
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.pager);

        assertEquals(ENTRIES.length, pager.getAdapter().getCount());
        for (int i = 0; i < ENTRIES.length; i++) {
            View page = page(activity, i);
            assertEquals(ENTRIES[i], ((TextView) page.findViewById(R.id.word_txt)).getText().toString());
        }
        // The first child of extalk_layout is the example text: its A line with the Korean
        // translation on the next line.
        TextView example = (TextView) ((ViewGroup) page(activity, 0).findViewById(R.id.extalk_layout)).getChildAt(0);
        assertEquals("A: Hola, ¿cómo estás?\n안녕, 어떻게 지내?", example.getText().toString());
    }

    /**
     * Sends a DOWN at x=300, thirteen MOVEs from x=280 down to x=40 in 20-pixel steps 10 ms apart,
     * and an UP at x=40, a 260-pixel drag to the left along y=200, then idles so the page change
     * can settle.
     */
    private static void swipeLeft(ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        for (int x = 280; x >= 40; x -= 20) {
            t += 10;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 40, 200, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSwipeToTheLeftShowsTheNextEntry() {
        ViewPager pager = start().findViewById(R.id.pager);
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void onceSwipeIsOffADragOnPagesThatTakeNoTouchStaysPut() {
        CustomViewPager pager = start().findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
        });
        // Once swipe is disabled, the same drag that moves the real pager must leave this one on
        // page 0.
        pager.disableSwipe();
        swipeLeft(pager);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void theSpeakerUsesTheBuiltInSpanishEngineWhenChosen() {
        // A stored 10 selects the built-in engine, and a pitch_valuse of 20 is expected to show up
        // as speechRate 2.0.
        SharedPrefsHelper.putInt(app, "tts_valuse", 10);
        SharedPrefsHelper.putInt(app, "pitch_valuse", 20);
        MainActivity activity = start();

        page(activity, 0).findViewById(R.id.btn_tts).performClick();

        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("¿Cómo estás?", tts.getLastSpokenText());
        assertEquals(new Locale("es", "ES"), tts.getCurrentLanguage());
        assertEquals(2.0f, MainActivity.speechRate, 0);
    }

    @Test
    public void closingTheScreenShutsItsSpeechEngineDown() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Taking the screen through pause, stop and destroy must shut down the engine that was
        // created during setup.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void anEngineChosenWhileTheScreenWasAwayIsUsedOnItsReturn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The engine choice changes while the screen is paused; resume must pick it up, so the
        // click below speaks through TextToSpeech.
        controller.pause();
        SharedPrefsHelper.putInt(app, "tts_valuse", 10);
        controller.resume();

        page(controller.get(), 0).findViewById(R.id.btn_tts).performClick();

        assertEquals("¿Cómo estás?", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void anExampleIsSpokenThroughTheWebWithoutItsLabel() throws Exception {
        // Each media source reports a 1000 ms duration and no preparation delay, and the create
        // listener keeps the shadow of the player the screen builds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        final ShadowMediaPlayer[] created = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = shadow);
        MainActivity activity = start();

        ViewGroup examples = page(activity, 0).findViewById(R.id.extalk_layout);
        examples.getChildAt(1).performClick();

        // The second child of extalk_layout speaks the example; the expected URL is tts_url
        // followed by the URL-encoded line with its "A:" label dropped and the leading space kept,
        // e.g. " Hola, ¿cómo estás?".
        String url = activity.getString(R.string.tts_url) + URLEncoder.encode(" Hola, ¿cómo estás?", "UTF-8");
        assertEquals(DataSource.toDataSource(url), created[0].getDataSource());
    }

    @Test
    public void withoutANetworkTheWebSpeechOffersTheBuiltInEngine() {
        MainActivity activity = start();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        // The network is removed after start, so only the speech request finds it missing; the
        // alert offered instead must lead to the system TTS settings.
        shadowOf(manager).setActiveNetworkInfo(null);

        page(activity, 0).findViewById(R.id.btn_tts).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void muteSetInTheMenuSilencesTheSpeakers() {
        // The side menu's silence option, confirmed with OK, turns mute on before the main screen
        // starts.
        SlideMenuActivity menu = Robolectric.buildActivity(SlideMenuActivity.class).setup().get();
        menu.findViewById(R.id.silence_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPopupOk).performClick();
        MainActivity activity = start();

        page(activity, 0).findViewById(R.id.btn_tts).performClick();

        assertTrue(MainActivity.silenceMode);
        // While muted, the speaker only shows this toast.
        assertEquals("음소거 상태 입니다. 음소거 설정 상태를 확인해 주세요", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likeMarksTheShownEntryAndCloseFinishes() {
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(2, false);

        // Liking page 2 stores the string "true" in that entry's LIKE column.
        page(activity, 2).findViewById(R.id.btn_like).performClick();
        assertEquals("true", column("¿Qué hora es?", "LIKE"));

        // The close button on a page finishes the activity.
        page(activity, 2).findViewById(R.id.btn_main_x).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anExcludedEntryIsNoLongerShown() {
        MainActivity activity = start();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);

        activity.findViewById(R.id.btn_without).performClick();

        assertEquals("true", column("Mucho gusto.", "WITHOUT"));
        // After the entry on page 1 is excluded, the screen now shows what was page 2, and a new
        // screen builds one page fewer.
        assertEquals("¿Qué hora es?", shown(activity));
        ViewPager next = start().findViewById(R.id.pager);
        assertEquals(ENTRIES.length - 1, next.getAdapter().getCount());
    }

    @Test
    public void theMenuButtonOpensTheSideMenu() {
        MainActivity activity = start();
        activity.findViewById(R.id.btn_menu).performClick();
        assertEquals(SlideMenuActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the side menu and taps select_layout every 10 ms until the index dialog's first list
     * has rows or 5 s pass; if time runs out, it returns a dialog whose list may still be empty.
     */
    private static android.app.Dialog openIndex() throws InterruptedException {
        SlideMenuActivity menu = Robolectric.buildActivity(SlideMenuActivity.class).setup().get();
        // the menu reads its lists on a thread of its own and hands them over on the main thread
        long until = System.currentTimeMillis() + 5000;
        android.app.Dialog dialog;
        do {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            menu.findViewById(R.id.select_layout).performClick();
            dialog = ShadowDialog.getLatestDialog();
        } while (((ListView) dialog.findViewById(R.id.listView1)).getAdapter().getCount() == 0
                && System.currentTimeMillis() < until);
        return dialog;
    }

    @Test
    public void aSentenceChosenInTheIndexOpensOnce() throws Exception {
        android.app.Dialog dialog = openIndex();
        // With no section picked in listView1, row 1 of listView2 is expected to be "La cuenta,
        // por favor." once confirmed.
        dialog.findViewById(R.id.target2_layout).performClick();
        shadowOf((ListView) dialog.findViewById(R.id.listView2)).performItemClick(1);
        dialog.findViewById(R.id.btnPopupOk).performClick();
        assertFalse(dialog.isShowing());

        MainActivity activity = start();
        assertEquals("La cuenta, por favor.", shown(activity));
        // The flag set by the choice is expected to be cleared once the chosen sentence has been
        // shown.
        assertFalse(MainActivity.pendingPageFlag);
    }

    @Test
    public void anotherSectionOpenedAfterAChoiceStartsAtItsFirstSentence() throws Exception {
        android.app.Dialog dialog = openIndex();
        // Picks section 2 but no sentence in it; the next screen is expected to open at
        // ENTRIES[3], the section's first sentence.
        shadowOf((ListView) dialog.findViewById(R.id.listView1)).performItemClick(2);
        dialog.findViewById(R.id.target2_layout).performClick();
        dialog.findViewById(R.id.btnPopupOk).performClick();
        assertEquals(ENTRIES[3], shown(start()));
    }

    @Test
    public void everyFiveViewsTheNextEntryIsShown() {
        // With show_valuse 5, the first five starts show ENTRIES[0] and the sixth moves on to
        // ENTRIES[1].
        SharedPrefsHelper.putInt(app, "show_valuse", 5);
        for (int i = 0; i < 5; i++) {
            assertEquals(ENTRIES[0], shown(start()));
        }
        assertEquals(ENTRIES[1], shown(start()));
    }

    @Test
    public void onceADayTheNextEntryIsShownAndThePlaceIsKept() {
        assertEquals(ENTRIES[0], shown(start()));
        // A screen paused on page 4 is expected to leave the next start on that same entry.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(4, false);
        controller.pause();
        assertEquals(ENTRIES[4], shown(start()));

        // Setting show_day to yesterday in yyyyMMdd form makes the next start count as a new day,
        // stepping from ENTRIES[4] to ENTRIES[5].
        SharedPrefsHelper.putString(app, "show_day",
                new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L)));
        assertEquals(ENTRIES[5], shown(start()));
    }

    @Test
    public void theChosenThemeColoursTheStatusBar() {
        // A stored last_color of 2 is expected to colour the status bar with tag_color3.
        SharedPrefsHelper.putInt(app, "last_color", 2);
        MainActivity activity = start();
        assertEquals(activity.getResources().getColor(R.color.tag_color3), activity.getWindow().getStatusBarColor());
    }

    @Test
    public void theQuizAsksForTheShownEntryAndMarksTheAnswer() {
        MainActivity activity = start();
        activity.findViewById(R.id.btn_quiz).performClick();
        android.app.Dialog quiz = ShadowDialog.getLatestDialog();
        assertEquals(ENTRIES[0], ((TextView) quiz.findViewById(R.id.word)).getText().toString());

        // Checking with no option chosen must only ask for an answer by toast.
        quiz.findViewById(R.id.check).performClick();
        assertEquals("정답을 선택해 주세요.", ShadowToast.getTextOfLatestToast());

        // The right option is found by its text, the Korean meaning of ENTRIES[0], since its row
        // is not fixed.
        int right = -1;
        int[] texts = {R.id.radio1_text, R.id.radio2_text, R.id.radio3_text};
        for (int i = 0; i < 3; i++) {
            if (((TextView) quiz.findViewById(texts[i])).getText().toString().equals("어떻게 지내?")) {
                right = i;
            }
        }
        int[] rows = {R.id.radio_layout1, R.id.radio_layout2, R.id.radio_layout3};
        quiz.findViewById(rows[right]).performClick();
        assertTrue(quiz.findViewById(new int[] {R.id.radio1, R.id.radio2, R.id.radio3}[right]).isSelected());
        quiz.findViewById(R.id.check).performClick();
        Toast toast = ShadowToast.getLatestToast();
        // A right answer shows a toast whose image is the ox_o drawable.
        assertEquals(R.drawable.ox_o, shadowOf(((ImageView) toast.getView()).getDrawable()).getCreatedFromResId());

        quiz.findViewById(R.id.hint).performClick();
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.scrollView).getVisibility());
        // The hint reveals scrollView, and randomQuiz must clear the earlier choice.
        quiz.findViewById(R.id.randomQuiz).performClick();
        assertFalse(quiz.findViewById(rows[right]).isSelected());
    }

    @Test
    public void theQuizOffersTheRightMeaningOnceAndOtherEntriesAsDecoys() {
        DictionaryDatabase db = new DictionaryDatabase(app);
        db.openQuietly();
        // Per the comment below, this leaves two entries, the first two, so the decoys have only
        // one other meaning to draw from.
        DictionaryDatabase.database.execSQL("UPDATE DICTIONARY SET WITHOUT = 'true' WHERE _id > 2");
        db.close();
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.pager);
        String[] meanings = new String[2];
        for (int i = 0; i < 2; i++) {
            meanings[i] = ((TextView) page(activity, i).findViewById(R.id.explain_txt)).getText().toString();
        }
        // with two entries left, both decoys must be the other one
        for (int tries = 0; tries < 20; tries++) {
            pager.setCurrentItem(tries % 2, false);
            activity.findViewById(R.id.btn_quiz).performClick();
            android.app.Dialog quiz = ShadowDialog.getLatestDialog();
            List<String> options = new ArrayList<>();
            for (int id : new int[] {R.id.radio1_text, R.id.radio2_text, R.id.radio3_text}) {
                options.add(((TextView) quiz.findViewById(id)).getText().toString());
            }
            // With two entries, the three options must be the shown entry's meaning once and the
            // other entry's twice; 20 tries alternating the two pages make a random draw that
            // repeats the right meaning likely to be caught.
            assertEquals(1, Collections.frequency(options, meanings[tries % 2]));
            assertEquals(2, Collections.frequency(options, meanings[1 - tries % 2]));
        }
    }

    @Test
    public void theMainScreenShowsOverTheKeyguard() {
        // Masks the window flags so only these two bits are compared; both must be set.
        int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        assertEquals(flags, start().getWindow().getAttributes().flags & flags);
    }

    @Test
    public void startRunsTheLockScreenService() {
        start();
        // Starting the screen must start LockScreenService as its next service.
        assertEquals(LockScreenService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void missingStoragePermissionIsAskedForAndRefusalCloses() {
        // Denying write access, after setUp granted it, makes start send the user to
        // PermissionActivity first.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start();

        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), asked.getComponent().getClassName());
        // A cancelled result from the permission screen must finish the main screen.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, new Intent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedStoragePermissionIsNotAskedFor() {
        MainActivity activity = start();
        Intent next;
        // Drains every started activity and checks that none of them is PermissionActivity.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            assertFalse(PermissionActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }
}
