package com.talvelor.screen.dailycommonspain.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talvelor.screen.dailycommonspain.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheBundledEntriesDecryptedByCategory() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        PagerAdapter adapter = pager.getAdapter();

        String[] expected = {"¿Cómo estás?", "Mucho gusto.", "¿Qué hora es?",
                "¿Dónde está la estación?", "La cuenta, por favor.", "¿Cuánto cuesta?",
                "Estar en las nubes", "Tomar el pelo", "Costar un ojo de la cara",
                "la reunión", "el presupuesto", "la entrega"};
        assertEquals(expected.length, adapter.getCount());
        for (int i = 0; i < expected.length; i++) {
            View page = (View) adapter.instantiateItem(pager, i);
            assertEquals(expected[i], ((TextView) page.findViewById(R.id.word_txt)).getText().toString());
        }
    }
}
