/*
 * Robolectric tests of SearchActivity. The first test enters a word in Home's category tab and
 * follows the started intent into SearchActivity, which must list the server's hits. The second
 * opens search from MenActivity with no word, then checks the answers to a blank word and to a
 * word with no hits.
 */
package com.priremex.palgb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.priremex.palgb.activitys.HomeActivity;
import com.priremex.palgb.activitys.MenActivity;
import com.priremex.palgb.activitys.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Search (J4): the category tab's search box opens SearchActivity, which lists the server's hits for the word. */
public class SearchTest extends AppTest {

    @Test
    public void wordFromCategorySearchBoxListsMatchingProducts() {
        Activity home = home(null).get();
        home.findViewById(R.id.imgSearch).performClick();
        // The category tab's views exist only after the tab click, so the search button is awaited
        // before use.
        await("the category tab", () -> home.findViewById(R.id.imgSearchCategory) != null);
        ((EditText) home.findViewById(R.id.floating_search_view)).setText("nike");
        home.findViewById(R.id.imgSearchCategory).performClick();
        Intent search = nextStarted();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        Activity results = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        await("the Nike hits", () -> texts(results).containsAll(
                java.util.List.of("Nike Air Zoom Pegasus 39", "Nike Air Max 270", "Nike Brasilia Backpack")));
        // None of the results belong to the other brand, so the list holds hits and not the whole
        // catalogue.
        assertTrue(texts(results).stream().noneMatch(t -> t.startsWith("Adidas")));
    }

    @Test
    public void listScreenOpensSearchWithoutWordAndItAnswersEmptyOrUnknownWords() {
        Activity men = Robolectric.buildActivity(MenActivity.class).setup().get();
        men.findViewById(R.id.Search_appbar).performClick();
        Activity search = Robolectric.buildActivity(SearchActivity.class, nextStarted()).setup().get();
        EditText field = search.findViewById(R.id.floating_search_view);
        // Whitespace alone counts as an empty word. The toast shows at once, so it is asserted
        // without waiting.
        field.setText("  ");
        search.findViewById(R.id.imgSearch).performClick();
        assertEquals("متن جستجو خالی می باشد", ShadowToast.getTextOfLatestToast());
        field.setText("zzzz");
        search.findViewById(R.id.imgSearch).performClick();
        // The no-hit toast follows the server's reply, so it is awaited rather than read straight
        // away.
        await("the no-hit toast", () -> "موردی یافت نشد".equals(ShadowToast.getTextOfLatestToast()));
    }
}
