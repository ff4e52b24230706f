/*
 * Drives SlideMenuActivity with Robolectric. Each row should send one "click" hit to
 * MainActivity's static tracker. The close button and the empty area should finish the menu. The
 * lock, engine, rate, frequency and theme dialogs should write their choice to SharedPrefsHelper
 * only when OK is pressed. A MainActivity built afterwards should pick up the speech rate and
 * theme. Settings are read back by key through SharedPrefsHelper. An unwritten int reads as 0
 * here.
 */
package com.talvelor.screen.dailycommonspain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import com.talvelor.screen.dailycommonspain.R;
import com.talvelor.screen.dailycommonspain.common.SharedPrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SlideMenuActivityTest {
    private Application app;
    private SlideMenuActivity menu;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A main screen is set up before every menu, so the menu always runs with MainActivity
        // already created. The event test then reads its hits from MainActivity.tracker.
        Robolectric.buildActivity(MainActivity.class).setup();
        menu = Robolectric.buildActivity(SlideMenuActivity.class).setup().get();
    }

    /**
     * getLatestDialog returns the most recently shown dialog. A row that opened none would hand
     * back an earlier dialog, or null.
     */
    private Dialog open(int row) {
        menu.findViewById(row).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void eachRowSendsItsEventToTheTracker() {
        // tts_layout is left out of these eight rows, so the event test makes no claim about it.
        int[] rows = {R.id.lock_layout, R.id.silence_layout, R.id.select_layout, R.id.show_layout,
                R.id.rate_layout, R.id.background_layout, R.id.without_layout, R.id.like_layout};
        for (int row : rows) {
            menu.findViewById(row).performClick();
        }
        List<String> categories = new ArrayList<>();
        // Each hit is a map of its fields.
        for (Map<String, String> hit : MainActivity.tracker.sent) {
            assertEquals("click", hit.get("action"));
            categories.add(hit.get("category"));
        }
        // Comparing lists requires exactly one hit per row, sent in click order, and no hits from
        // setUp. The names don't follow the ids: select_layout maps to "Side_menu_index",
        // show_layout to "Side_menu_Cycle" and without_layout to "Side_menu_NeverShow".
        assertEquals(List.of("Side_menu_lock", "Side_menu_silence", "Side_menu_index", "Side_menu_Cycle",
                "Side_menu_SpeechRate", "Side_menu_Theme", "Side_menu_NeverShow", "Side_menu_Like"), categories);
    }

    @Test
    public void theCloseButtonAndATapOutsideCloseTheMenu() {
        menu.findViewById(R.id.btn_close).performClick();
        assertTrue(menu.isFinishing());
        // A second menu is built because the first one is already finishing.
        SlideMenuActivity other = Robolectric.buildActivity(SlideMenuActivity.class).setup().get();
        other.findViewById(R.id.empty_layout).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void theLockTypeIsSavedOnOkOnly() {
        Dialog dialog = open(R.id.lock_layout);
        dialog.findViewById(R.id.secondLockLinearLayout).performClick();
        // Tapping a row only marks its radio button. Cancel must then leave lock_type unwritten,
        // so it still reads 0.
        assertTrue(dialog.findViewById(R.id.secondLockRadioBtn).isSelected());
        dialog.findViewById(R.id.btnPopupCancel).performClick();
        assertEquals(0, SharedPrefsHelper.getInt(app, "lock_type"));

        dialog = open(R.id.lock_layout);
        dialog.findViewById(R.id.thirdLockLinearLayout).performClick();
        dialog.findViewById(R.id.btnPopupOk).performClick();
        // The third row with OK stores 3.
        assertEquals(3, SharedPrefsHelper.getInt(app, "lock_type"));
    }

    @Test
    public void theBuiltInEngineIsSavedOnOkAndItsPromptOffersTheSettings() {
        Dialog dialog = open(R.id.tts_layout);
        dialog.findViewById(R.id.nomal).performClick();
        // Choosing the built-in engine opens an AlertDialog over the engine dialog. Its positive
        // button is expected to open the system TTS settings.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button click is handled through the main looper, so the looper is idled before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());

        dialog.findViewById(R.id.btnPopupOk).performClick();
        // The "nomal" choice is stored as 10, and OK closes the dialog.
        assertEquals(10, SharedPrefsHelper.getInt(app, "tts_valuse"));
        assertFalse(dialog.isShowing());
        // opening again and confirming keeps the stored choice
        dialog = open(R.id.tts_layout);
        // Opening the dialog again and pressing OK without picking anything must still leave 10
        // stored.
        dialog.findViewById(R.id.btnPopupOk).performClick();
        assertEquals(10, SharedPrefsHelper.getInt(app, "tts_valuse"));
    }

    @Test
    public void theSpeechRateAndFrequencyAreSavedAndReadByTheMainScreen() {
        Dialog rate = open(R.id.rate_layout);
        rate.findViewById(R.id.slow).performClick();
        rate.findViewById(R.id.btnPopupOk).performClick();
        // The "slow" rate is stored as 5.
        assertEquals(5, SharedPrefsHelper.getInt(app, "pitch_valuse"));
        assertFalse(rate.isShowing());

        Dialog show = open(R.id.show_layout);
        show.findViewById(R.id.nomal).performClick();
        show.findViewById(R.id.btnPopupOk).performClick();
        // In the frequency dialog, "nomal" is stored as 10 under show_valuse.
        assertEquals(10, SharedPrefsHelper.getInt(app, "show_valuse"));

        // A fresh MainActivity is built after both dialogs have saved. With "slow" stored as 5,
        // speechRate must be exactly 0.5f, since the delta is 0.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0.5f, MainActivity.speechRate, 0);
    }

    @Test
    public void aConfirmedThemeRestartsTheMainScreenInItsColour() {
        Dialog dialog = open(R.id.background_layout);
        dialog.findViewById(R.id.color_layout4).performClick();
        // Tapping the fourth colour shows its color4 mark.
        assertEquals(android.view.View.VISIBLE, dialog.findViewById(R.id.color4).getVisibility());
        dialog.findViewById(R.id.btnPopupOk).performClick();

        // OK must start MainActivity from the menu.
        android.content.Intent restart = shadowOf(menu).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // That same intent is used to build the new main screen, so whatever the intent carries
        // reaches it. The status bar must then show tag_color4.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(main.getResources().getColor(R.color.tag_color4), main.getWindow().getStatusBarColor());
    }
}
