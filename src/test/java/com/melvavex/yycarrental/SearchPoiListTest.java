/*
 * Drives the place search screen under Robolectric. Each case opens it through open() with the
 * map's home coordinates, polls TestBackend.idleUntil until the list holds an expected row count,
 * then clicks rows and reads the result intent. One case checks that a picked place comes back as
 * history on the next opening until history is cleared; the other checks the suggestions shown for
 * typed text.
 */
package com.melvavex.yycarrental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvavex.yycarrental.ui.activity.Act_SearchPoiList;
import com.melvavex.yycarrental.utils.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The place search screen as the map's search button opens it (extras currentLat/currentLng): history and input tips. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestGeocoder.class)
public class SearchPoiListTest {

    @Before
    public void setUp() {
        TestBackend.fresh();
    }

    @Test
    public void aPickedPlaceIsShownAsHistoryNextTimeUntilCleared() {
        Act_SearchPoiList first = open();
        ListView rows = first.findViewById(R.id.searchPoiList_listView);
        // 1 + 3 is the header row plus three place rows, so clicking position 2 picks the second
        // place.
        assertTrue(TestBackend.idleUntil(() -> rows.getCount() == 1 + 3));
        shadowOf(rows).performItemClick(2);
        assertEquals("会展中心", shadowOf(first).getResultIntent().getStringExtra("poiName"));

        Act_SearchPoiList again = open();
        ListView history = again.findViewById(R.id.searchPoiList_listView);
        assertTrue(TestBackend.idleUntil(() -> "搜索历史".contentEquals(header(again).getText())));
        assertEquals(1 + 1 + 1, history.getCount()); // header, 会展中心, "clear history" footer
        assertEquals("会展中心", name(history, 1));

        // Clearing is reached through the footer row's text. Afterwards the list drops back to the
        // header plus three places.
        MainMapTest.clickText(history, "清除历史记录");
        assertFalse(AccountManager.getInstance().hasSearchHistory());
        assertTrue(TestBackend.idleUntil(() -> history.getCount() == 1 + 3));
        assertEquals("附近定位", header(again).getText().toString());
    }

    @Test
    public void typingListsTheMatchingPlacesOfTheMapsCity() {
        Act_SearchPoiList search = open();
        ListView rows = search.findViewById(R.id.searchPoiList_listView);
        assertTrue(TestBackend.idleUntil(() -> rows.getCount() == 1 + 3));

        ((EditText) search.findViewById(R.id.searchPoiList_searchEdit)).setText("华强");
        // Typing "华强" leaves the header plus one match, so the match sits at child position 1.
        assertTrue(TestBackend.idleUntil(() -> rows.getCount() == 1 + 1));
        assertEquals("华强北", name(rows, 1));
        shadowOf(rows).performItemClick(1);
        Intent picked = shadowOf(search).getResultIntent();
        assertEquals(199, shadowOf(search).getResultCode());
        // The 0 defaults make a missing coordinate extra fail the 1e-9 comparison.
        assertEquals(22.547, picked.getDoubleExtra("poiLat", 0), 1e-9);
        assertEquals(114.085, picked.getDoubleExtra("poiLng", 0), 1e-9);
    }

    private static Act_SearchPoiList open() {
        // Every call builds a new activity, so only state held outside it, like AccountManager's
        // history, carries over between calls.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Act_SearchPoiList.class)
                .putExtra("currentLat", TestGeocoder.HOME_LAT).putExtra("currentLng", TestGeocoder.HOME_LNG);
        return Robolectric.buildActivity(Act_SearchPoiList.class, intent).setup().get();
    }

    private static TextView header(Act_SearchPoiList search) {
        return search.findViewById(R.id.searchPoiList_headView_text);
    }

    private static String name(ListView rows, int position) {
        // getChildAt counts laid-out children, so it equals the adapter position only while the
        // list is scrolled to the top.
        return ((TextView) rows.getChildAt(position).findViewById(R.id.adapter_searchPoi_name)).getText().toString();
    }
}
