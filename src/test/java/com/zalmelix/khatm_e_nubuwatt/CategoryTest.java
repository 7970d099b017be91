/*
 * Drives the English and Urdu category list screens, which take a category key in the "Category"
 * extra. It checks the title, the rows, moving into a subcategory and back, and the extras of the
 * topic screen that a row starts. Loading runs through an AsyncTask whose result is posted to the
 * main looper, so the helpers idle that looper before reading the list.
 */
package com.zalmelix.khatm_e_nubuwatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    @Before
    public void readCategoryFilesOnTheCallingThread() {
        // Runs each AsyncTask's background work at once on the thread that starts it, which leaves
        // only the posted result for the main looper to deliver.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static <T extends ListActivity> T openCategory(Class<T> cCategory, String sKey) {
        T aCategory = ScreensTest.open(cCategory, "Category", sKey);
        shadowOf(Looper.getMainLooper()).idle();
        return aCategory;
    }

    private static void assertList(ListActivity aCategory, String sTitle, String... sTopics) {
        // Idling again picks up a list reloaded by a row click, because a subcategory row refills
        // this same screen rather than starting a new one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sTitle, ((TextView) aCategory.findViewById(R.id.tvCategory)).getText().toString());
        ListAdapter laAdapter = aCategory.getListAdapter();
        assertEquals(sTopics.length, laAdapter.getCount());
        for (int i = 0; i < sTopics.length; i++) {
            TextView tvTopic = laAdapter.getView(i, null, aCategory.getListView()).findViewById(R.id.tvTopic);
            assertEquals(sTopics[i], tvTopic.getText().toString());
        }
    }

    private static Intent clickRow(ListActivity aCategory, int iRow) {
        // The list's item listener must handle the click; the returned intent is null when the row
        // only changed the list, as a subcategory row does.
        assertTrue(shadowOf(aCategory.getListView()).performItemClick(iRow));
        return shadowOf(aCategory).getNextStartedActivity();
    }

    private static void assertTopic(Intent iTopic, Class<?> cTopic, String sCategory, String sTopic, String sFile) {
        assertEquals(cTopic.getName(), iTopic.getComponent().getClassName());
        assertEquals(sCategory, iTopic.getStringExtra("Category"));
        assertEquals(sTopic, iTopic.getStringExtra("Topic"));
        assertEquals(sFile, iTopic.getStringExtra("File"));
    }

    @Test
    public void englishListOpensSubcategoryAndBackReturnsToParentThenLeaves() {
        CategoryEn aCategory = openCategory(CategoryEn.class, "khatm_e_nubuwatt");
        assertList(aCategory, "Khatm-e-Nubuwatt", "Introduction", "Key Terms", "Further Reading");

        clickRow(aCategory, 2);
        assertList(aCategory, "Further Reading", "Reading List", "Glossary");

        // The first back returns to the parent list without finishing, and only a back at the top
        // level finishes the screen.
        aCategory.onBackPressed();
        assertList(aCategory, "Khatm-e-Nubuwatt", "Introduction", "Key Terms", "Further Reading");
        assertFalse(aCategory.isFinishing());
        aCategory.onBackPressed();
        assertTrue(aCategory.isFinishing());
    }

    @Test
    public void urduListIsReadAsUtf16AndATopicRowOpensTheTopic() {
        CategoryUr aCategory = openCategory(CategoryUr.class, "qadianiat");
        assertList(aCategory, "قادیانیت", "جائزہ", "تاریخ");

        assertTopic(clickRow(aCategory, 1), TopicUr.class, "qadianiat", "تاریخ", "history");
    }

    @Test
    public void englishTopicRowOpensTheTopicFromASubcategory() {
        CategoryEn aCategory = openCategory(CategoryEn.class, "khatm_e_nubuwatt");
        clickRow(aCategory, 2);
        // Idling here makes row 1 belong to the subcategory list, so the topic it opens carries
        // the subcategory's key and not the parent's.
        shadowOf(Looper.getMainLooper()).idle();

        assertTopic(clickRow(aCategory, 1), TopicEn.class, "more", "Glossary", "glossary");
    }

    @Test
    public void unknownCategoryGivesAnEmptyList() {
        // An unknown key still builds the screen and yields an empty adapter rather than failing.
        assertEquals(0, openCategory(CategoryEn.class, "no_such_category").getListAdapter().getCount());
    }
}
