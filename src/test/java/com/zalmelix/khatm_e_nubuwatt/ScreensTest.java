/*
 * Checks that the buttons on the language, home, category and topic screens start the expected
 * activities or web pages, and holds the extras, open and click helpers that the other test
 * classes reuse. open builds a screen through setup with string extras. click asserts that the
 * view handled the click and returns the intent the screen started, or null if it started none.
 * The last test times the topic screen's category panel against the main looper's clock.
 */
package com.zalmelix.khatm_e_nubuwatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Arguments are key, value pairs in order, so ("Category", "qadianism") adds one extra; an odd
     * count throws ArrayIndexOutOfBoundsException on the last key, and no arguments give an empty
     * intent.
     */
    static Intent extras(String... sExtras) {
        Intent iIntent = new Intent();
        for (int i = 0; i < sExtras.length; i += 2) {
            iIntent.putExtra(sExtras[i], sExtras[i + 1]);
        }
        return iIntent;
    }

    static <T extends Activity> T open(Class<T> cActivity, String... sExtras) {
        return Robolectric.buildActivity(cActivity, extras(sExtras)).setup().get();
    }

    static Intent click(Activity aActivity, int iId) {
        assertTrue(aActivity.findViewById(iId).performClick());
        // getNextStartedActivity removes the intent it returns, so successive clicks each see only
        // their own intent.
        return shadowOf(aActivity).getNextStartedActivity();
    }

    @Test
    public void languageButtonsOpenTheHomeScreens() {
        Language aLanguage = open(Language.class);
        assertEquals(HomeEn.class.getName(), click(aLanguage, R.id.btnEnglish).getComponent().getClassName());
        assertEquals(HomeUr.class.getName(), click(aLanguage, R.id.btnUrdu).getComponent().getClassName());
    }

    private static void assertCategoryButtons(Activity aHome, Class<?> cCategory, String... sKeys) {
        // The four ids are paired by index with sKeys, so the keys must come in this button order.
        int[] iIds = {R.id.btnKhatameNubuwatt, R.id.btnMehdi, R.id.btnQadianiat, R.id.btnEisa};
        for (int i = 0; i < iIds.length; i++) {
            Intent iStarted = click(aHome, iIds[i]);
            assertEquals(cCategory.getName(), iStarted.getComponent().getClassName());
            assertEquals(sKeys[i], iStarted.getStringExtra("Category"));
        }
    }

    @Test
    public void homeButtonsOpenTheirCategories() {
        assertCategoryButtons(open(HomeEn.class), CategoryEn.class,
                "khatm_e_nubuwatt", "hazrat_imam_mehdi", "qadianism", "hazrat_eisa");
        assertCategoryButtons(open(HomeUr.class), CategoryUr.class,
                "khatm-e-nubuwatt", "zahoor_imam_mehdi", "qadianiat", "hayaat_nazool_eisa");
    }

    @Test
    public void websiteControlsOpenTheirAddresses() {
        Activity[] aScreens = {open(Language.class), open(HomeEn.class), open(HomeUr.class),
                open(CategoryEn.class, "Category", "qadianism"), open(CategoryUr.class, "Category", "qadianiat"),
                open(TopicEn.class, "Category", "qadianism", "File", "overview"),
                open(TopicUr.class, "Category", "qadianiat", "File", "overview")};
        // Parallel to aScreens: each screen's website button must open the address at the same
        // index, and the category screens and the Urdu topic point somewhere other than the rest.
        String[] sAddresses = {"https://www.website.example", "https://www.website.example", "https://www.website.example",
                "https://www.portal.example", "https://www.portal.example",
                "https://www.website.example", "http://www.audio-library.example"};
        for (int i = 0; i < aScreens.length; i++) {
            Intent iStarted = click(aScreens[i], R.id.btnWebsite);
            assertEquals(Intent.ACTION_VIEW, iStarted.getAction());
            assertEquals(sAddresses[i], iStarted.getDataString());
        }
    }

    @Test
    public void topicCategoryPanelOpensClosesOnBackAndLeadsToACategory() {
        TopicEn aTopic = open(TopicEn.class, "Category", "qadianism", "Topic", "Overview", "File", "overview");
        View vPanel = aTopic.findViewById(R.id.llCategories);
        assertEquals(View.GONE, vPanel.getVisibility());
        click(aTopic, R.id.btnCategories);
        assertEquals(View.VISIBLE, vPanel.getVisibility());

        // Back with the panel open hides the panel instead of finishing, but only once 250 ms of
        // looper time have passed.
        aTopic.onBackPressed();
        assertEquals(View.VISIBLE, vPanel.getVisibility());
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, vPanel.getVisibility());
        assertFalse(aTopic.isFinishing());

        click(aTopic, R.id.btnCategories);
        Intent iStarted = click(aTopic, R.id.btnQadianiat);
        assertEquals(CategoryEn.class.getName(), iStarted.getComponent().getClassName());
        assertEquals("qadianism", iStarted.getStringExtra("Category"));
        // Picking a category from the panel starts that category's list and finishes the topic
        // screen.
        assertTrue(aTopic.isFinishing());
    }
}
