/*
 * Tests the list screen that shows entries marked from the main screen, opened with a type extra
 * of "like" or "without". Each test first marks an entry through a MainActivity, then opens the
 * list and works its rows, the detail dialog and its speaker, and removal. Rows are built straight
 * from the list's adapter, and dialogs are found through ShadowDialog.
 */
package com.talvelor.screen.dailycommonspain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talvelor.screen.dailycommonspain.DictionaryDatabase;
import com.talvelor.screen.dailycommonspain.R;
import com.talvelor.screen.dailycommonspain.common.SharedPrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class LikeListActivityTest {

    /**
     * The type extra selects which list is shown; the looper is idled so posted loading has
     * finished before the caller reads views.
     */
    private LikeListActivity open(String type) {
        LikeListActivity list = Robolectric.buildActivity(LikeListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LikeListActivity.class).putExtra("type", type))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /**
     * Builds the row view for a position from the adapter, so a row can be read or clicked without
     * the ListView having laid it out.
     */
    private static View row(LikeListActivity list, int position) {
        ListView view = list.findViewById(R.id.listView);
        return view.getAdapter().getView(position, null, view);
    }

    @Test
    public void likedEntriesAreListedRemovedAndShownInDetail() {
        // MainActivityTest pairs a stored 10 under this key with the built-in Spanish engine,
        // which is why the detail speaker below is checked through ShadowTextToSpeech.
        SharedPrefsHelper.putInt(RuntimeEnvironment.getApplication(), "tts_valuse", 10);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        // Page 3 holds "¿Dónde está la estación?", the one entry this test expects in the like
        // list.
        pager.setCurrentItem(3, false);
        main.findViewById(R.id.btn_like).performClick();

        LikeListActivity list = open("like");
        assertEquals("즐겨찾기 목록", ((TextView) list.findViewById(R.id.title_text)).getText().toString());
        assertEquals(1, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals("¿Dónde está la estación?", ((TextView) row(list, 0).findViewById(R.id.wordText)).getText().toString());

        // Tapping the row opens a detail dialog whose explanation holds the entry's Korean
        // meaning.
        row(list, 0).findViewById(R.id.container_layout).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("역이 어디에 있나요?", ((TextView) details.findViewById(R.id.explain_txt)).getText().toString());
        details.findViewById(R.id.btn_tts).performClick();
        assertEquals("¿Dónde está la estación?",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        // Closing the dialog must also shut down the speech engine it used.
        details.findViewById(R.id.btn_main_x).performClick();
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());

        // img_x removes the entry at once from the open list, and a list opened afterwards shows
        // its emptyList view.
        row(list, 0).findViewById(R.id.img_x).performClick();
        assertEquals(0, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals(View.VISIBLE, open("like").findViewById(R.id.emptyList).getVisibility());
    }

    @Test
    public void anExampleWithoutATranslationLineStillShowsItsEntry() {
        // Overwrites every row's EXTALK with that row's TARGET value, so the stored example has no
        // separate translation line; the entry must still show on the main page and in the detail.
        DictionaryDatabase db = new DictionaryDatabase(RuntimeEnvironment.getApplication());
        db.openQuietly();
        DictionaryDatabase.database.execSQL("UPDATE DICTIONARY SET EXTALK = TARGET");
        db.close();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        View page = (View) pager.getAdapter().instantiateItem(pager, 0);
        assertEquals("¿Cómo estás?", ((TextView) page.findViewById(R.id.word_txt)).getText().toString());

        // Likes the entry on the pager's current item, page 0 of a freshly started screen.
        main.findViewById(R.id.btn_like).performClick();
        row(open("like"), 0).findViewById(R.id.container_layout).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("¿Cómo estás?", ((TextView) details.findViewById(R.id.word_txt)).getText().toString());
    }

    @Test
    public void theDetailsWebSpeakerDoesNothingWithoutTheMainScreen() {
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.btn_like).performClick();
        row(open("like"), 0).findViewById(R.id.container_layout).performClick();
        MainActivity.instance = null; // as when only the list is restored after the process ended
        Dialog details = ShadowDialog.getLatestDialog();
        // With the static instance cleared, tapping the speaker must not throw or close the
        // dialog.
        details.findViewById(R.id.btn_tts).performClick();
        assertTrue(details.isShowing());
    }

    @Test
    public void anExcludedEntryRemovedFromItsListIsShownAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Excludes the entry on the first page of a freshly started screen.
        main.findViewById(R.id.btn_without).performClick();

        LikeListActivity list = open("without");
        assertEquals("제외하기 목록", ((TextView) list.findViewById(R.id.title_text)).getText().toString());
        // Removing the entry from the without list must bring it back: a new main screen counts
        // all 12 bundled entries again.
        row(list, 0).findViewById(R.id.img_x).performClick();

        ViewPager pager = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.pager);
        assertEquals(12, pager.getAdapter().getCount());
        // With its only entry removed, the list view is not shown.
        assertTrue(open("without").findViewById(R.id.listView).getVisibility() != View.VISIBLE);
    }
}
