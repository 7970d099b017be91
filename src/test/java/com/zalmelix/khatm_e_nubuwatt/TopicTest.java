/*
 * Exercises the topic screens: the page loaded into the WebView behind a progress dialog, the
 * bundled-audio player's controls, the player rebuilt after pause and resume, the download path
 * for audio that is not bundled, and audio focus in the Urdu screen. The @Before hook fixes the
 * media length and puts the device online before each test. The screen's player is read by
 * reflection through its mPlayer field. The download tests share state through the "Downloads"
 * array in the AppInfo preferences, the shadow DownloadManager, and a file in
 * Common.getDownloadsDir().
 */
package com.zalmelix.khatm_e_nubuwatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TopicTest {

    private static final String DOWNLOAD_URL = "https://www.website.example/khatm-e-nubuwatt/english/khatm_e_nubuwatt/key_terms.mp3";

    /**
     * MediaInfo's second argument is the preparation delay, so prepare completes at once and the
     * player is PREPARED right after setup; the device is then put online.
     */
    @Before
    public void deviceKnowsTheMediaAndIsOnline() {
        // The device's part: every source plays for 90 s.
        ShadowMediaPlayer.setMediaInfoProvider(dsSource -> new MediaInfo(90000, 0));
        online(true);
    }

    private static void online(boolean bOnline) {
        ConnectivityManager cmManager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline, and the connected Wi-Fi info reads as online.
        shadowOf(cmManager).setActiveNetworkInfo(bOnline ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static TopicEn openEn(String sCategory, String sFile) {
        // The file name doubles as the Topic extra, so the shown title is the file name; the tests
        // that use this helper don't check the title.
        return ScreensTest.open(TopicEn.class, "Category", sCategory, "Topic", sFile, "File", sFile);
    }

    private static int visibility(Activity aActivity, int iId) {
        return aActivity.findViewById(iId).getVisibility();
    }

    private static MediaPlayer player(Activity aActivity) {
        // Reads the activity's private mPlayer field by name, so the tests follow the player the
        // screen itself uses, including one it has rebuilt.
        return ReflectionHelpers.getField(aActivity, "mPlayer");
    }

    private static int image(Activity aActivity, int iId) {
        // Gives the resource id the button's drawable was made from, so icons can be compared
        // against R.mipmap ids.
        return shadowOf(((ImageButton) aActivity.findViewById(iId)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity aActivity, int iId) {
        return ((TextView) aActivity.findViewById(iId)).getText().toString();
    }

    private static void idle(long lMilliseconds) {
        // Advances the paused main looper's clock and runs whatever the screen posted within that
        // time, such as its position updates.
        ShadowLooper.idleMainLooper(lMilliseconds, TimeUnit.MILLISECONDS);
    }

    @Test
    public void topicPageLoadsItsAssetBehindASpinner() {
        Activity[] aTopics = {ScreensTest.open(TopicEn.class, "Category", "qadianism", "Topic", "History", "File", "history"),
                ScreensTest.open(TopicUr.class, "Category", "qadianiat", "Topic", "تاریخ", "File", "history")};
        String[] sUrls = {"file:///android_asset/topics-en/qadianism/history.html", "file:///android_asset/topics-ur/qadianiat/history.html"};
        String[] sTitles = {"History", "تاریخ"};
        for (int i = 0; i < aTopics.length; i++) {
            assertEquals(sTitles[i], text(aTopics[i], R.id.tvTopic));
            WebView wvTopic = aTopics[i].findViewById(R.id.wvTopic);
            // The asset path is built from the language folder, the category key and the file
            // name, as the two expected URLs show.
            assertEquals(sUrls[i], shadowOf(wvTopic).getLastLoadedUrl());

            WebViewClient wvcClient = shadowOf(wvTopic).getWebViewClient();
            // Robolectric's WebView doesn't load pages, so the client's callbacks are called by
            // hand: page start must show a ProgressBox, and page finish must dismiss it.
            wvcClient.onPageStarted(wvTopic, sUrls[i], null);
            Dialog dSpinner = ShadowDialog.getLatestDialog();
            assertTrue(dSpinner instanceof ProgressBox);
            assertTrue(dSpinner.isShowing());
            wvcClient.onPageFinished(wvTopic, sUrls[i]);
            assertFalse(dSpinner.isShowing());
        }
    }

    @Test
    public void bundledAudioPlaysPausesMutesSeeksAndShowsItsPosition() {
        TopicEn aTopic = openEn("khatm_e_nubuwatt", "introduction");
        // introduction has bundled audio, so the controls show and the download row stays hidden.
        assertEquals(View.VISIBLE, visibility(aTopic, R.id.llPlayer));
        assertEquals(View.VISIBLE, visibility(aTopic, R.id.tlPlayer));
        assertEquals(View.GONE, visibility(aTopic, R.id.tlDownload));
        MediaPlayer mpPlayer = player(aTopic);
        assertEquals(State.PREPARED, shadowOf(mpPlayer).getState());

        aTopic.findViewById(R.id.ibPlay).performClick();
        assertTrue(mpPlayer.isPlaying());
        assertEquals(R.mipmap.pause, image(aTopic, R.id.ibPlay));
        // 30200 ms of looper time plays 30.2 s; in whole seconds that is 0:30 of 1:30, and 30 of
        // 90 s gives progress 33.
        idle(30200);
        assertEquals("0:30", text(aTopic, R.id.tvCurrentDuration));
        assertEquals("1:30", text(aTopic, R.id.tvTotalDuration));
        assertEquals(33, ((SeekBar) aTopic.findViewById(R.id.sbProgress)).getProgress());

        aTopic.findViewById(R.id.ibSound).performClick();
        // Muting sets the volume to 0 and unmuting sets it back to 1, each with its matching icon.
        assertEquals(0f, shadowOf(mpPlayer).getLeftVolume(), 0f);
        assertEquals(R.mipmap.mute, image(aTopic, R.id.ibSound));
        aTopic.findViewById(R.id.ibSound).performClick();
        assertEquals(1f, shadowOf(mpPlayer).getLeftVolume(), 0f);
        assertEquals(R.mipmap.sound, image(aTopic, R.id.ibSound));

        SeekBar sbProgress = aTopic.findViewById(R.id.sbProgress);
        // The listener methods are called directly around setProgress, as a drag would call them;
        // 50% of 90 s seeks to 45000 ms, which shows as 0:45 after the looper runs.
        aTopic.onStartTrackingTouch(sbProgress);
        sbProgress.setProgress(50);
        aTopic.onStopTrackingTouch(sbProgress);
        idle(100);
        assertEquals("0:45", text(aTopic, R.id.tvCurrentDuration));

        // A second play click pauses playback and restores the play icon.
        aTopic.findViewById(R.id.ibPlay).performClick();
        assertFalse(mpPlayer.isPlaying());
        assertEquals(R.mipmap.play, image(aTopic, R.id.ibPlay));
    }

    @Test
    public void playerRebuiltOnResumeShowsPausedUnmutedControlsThatActRightly() {
        ActivityController<?>[] acTopics = {Robolectric.buildActivity(TopicEn.class, ScreensTest.extras("Category", "khatm_e_nubuwatt", "Topic", "Introduction", "File", "introduction")).setup(),
                Robolectric.buildActivity(TopicUr.class, ScreensTest.extras("Category", "khatm-e-nubuwatt", "Topic", "Introduction", "File", "introduction")).setup()};
        for (ActivityController<?> acTopic : acTopics) {
            Activity aTopic = (Activity) acTopic.get();
            // The test mutes and plays before pausing, so a rebuilt player must drop both states:
            // after resume it is paused, the icons read play and sound, and one sound click mutes
            // again instead of unmuting.
            aTopic.findViewById(R.id.ibSound).performClick();
            aTopic.findViewById(R.id.ibPlay).performClick();
            acTopic.pause().resume();
            MediaPlayer mpPlayer = player(aTopic);
            assertFalse(mpPlayer.isPlaying());
            assertEquals(R.mipmap.play, image(aTopic, R.id.ibPlay));
            assertEquals(R.mipmap.sound, image(aTopic, R.id.ibSound));
            aTopic.findViewById(R.id.ibSound).performClick();
            assertEquals(0f, shadowOf(mpPlayer).getLeftVolume(), 0f);
        }
    }

    @Test
    public void withoutBundledAudioThePlayerHidesOrOffersADownloadWhenOnline() {
        // history has no bundled audio and gets no player at all, while key_terms offers a
        // download only when the device is online.
        assertEquals(View.GONE, visibility(openEn("qadianism", "history"), R.id.llPlayer));

        TopicEn aOnline = openEn("khatm_e_nubuwatt", "key_terms");
        assertEquals(View.VISIBLE, visibility(aOnline, R.id.llPlayer));
        assertEquals(View.GONE, visibility(aOnline, R.id.tlPlayer));
        assertEquals(View.VISIBLE, visibility(aOnline, R.id.tlDownload));

        online(false);
        assertEquals(View.GONE, visibility(openEn("khatm_e_nubuwatt", "key_terms"), R.id.llPlayer));
    }

    private static ShadowDownloadManager downloads(Activity aActivity) {
        return shadowOf((DownloadManager) aActivity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Clicks download, expects the player hidden and exactly one id stored in the Downloads
     * preference, checks that the request enqueued under that id asks for DOWNLOAD_URL, and
     * returns the id for finish.
     */
    private static long download(TopicEn aTopic) throws Exception {
        aTopic.findViewById(R.id.btnDownload).performClick();
        assertEquals(View.GONE, visibility(aTopic, R.id.llPlayer));
        JSONArray jIds = new JSONArray(aTopic.getSharedPreferences("AppInfo", 0).getString("Downloads", "[]"));
        assertEquals(1, jIds.length());
        DownloadManager.Request drRequest = downloads(aTopic).getRequest(jIds.getLong(0));
        assertEquals(DOWNLOAD_URL, shadowOf(drRequest).getUri().toString());
        return jIds.getLong(0);
    }

    private static File downloaded() throws Exception {
        File fFile = new File(Common.getDownloadsDir(), "key_terms.mp3");
        // Creates an empty file under the name the screen looks for in the downloads directory; an
        // existing file is truncated.
        new FileOutputStream(fFile).close();
        return fFile;
    }

    private static void finish(TopicEn aTopic, long lId, int iStatus) {
        // Sets the request's status, broadcasts the completion for that id, and idles the looper
        // without advancing time so the screen's receiver runs.
        shadowOf(downloads(aTopic).getRequest(lId)).setStatus(iStatus);
        aTopic.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, lId));
        idle(0);
    }

    @Test
    public void finishedDownloadIsPlayedAtOnce() throws Exception {
        TopicEn aTopic = openEn("khatm_e_nubuwatt", "key_terms");
        long lId = download(aTopic);
        // The file must exist before completion is reported, because a successful download is
        // played from the downloads directory.
        File fFile = downloaded();
        finish(aTopic, lId, DownloadManager.STATUS_SUCCESSFUL);
        assertEquals(View.VISIBLE, visibility(aTopic, R.id.llPlayer));
        assertEquals(View.VISIBLE, visibility(aTopic, R.id.tlPlayer));
        assertEquals(State.PREPARED, shadowOf(player(aTopic)).getState());
        // The player's source is the local file, not DOWNLOAD_URL.
        assertEquals(Uri.fromFile(fFile), shadowOf(player(aTopic)).getSourceUri());
    }

    @Test
    public void failedDownloadLeavesThePlayerHidden() throws Exception {
        TopicEn aTopic = openEn("khatm_e_nubuwatt", "key_terms");
        finish(aTopic, download(aTopic), DownloadManager.STATUS_FAILED);
        assertEquals(View.GONE, visibility(aTopic, R.id.llPlayer));
        // A failed status keeps the player hidden and shows a retry toast.
        assertEquals("Download request failed, please re-try", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void audioAlreadyInDownloadsIsPlayedWithoutDownloading() throws Exception {
        TopicEn aTopic = openEn("khatm_e_nubuwatt", "key_terms");
        File fFile = downloaded();
        aTopic.findViewById(R.id.btnDownload).performClick();
        assertEquals(View.VISIBLE, visibility(aTopic, R.id.llPlayer));
        assertEquals(Uri.fromFile(fFile), shadowOf(player(aTopic)).getSourceUri());
        // A file that is already present plays at once, and no request is enqueued.
        assertEquals(0, downloads(aTopic).getRequestCount());
    }

    @Test
    public void urduPlaybackHoldsAudioFocusAndFollowsItsChanges() {
        TopicUr aTopic = ScreensTest.open(TopicUr.class, "Category", "khatm-e-nubuwatt", "Topic", "تعارف", "File", "introduction");
        MediaPlayer mpPlayer = player(aTopic);
        aTopic.findViewById(R.id.ibPlay).performClick();
        AudioManager amManager = (AudioManager) aTopic.getSystemService(Context.AUDIO_SERVICE);
        // Starting playback requests audio focus for the music stream, with the screen itself as
        // the listener.
        ShadowAudioManager.AudioFocusRequest afrRequest = shadowOf(amManager).getLastAudioFocusRequest();
        assertSame(aTopic, afrRequest.listener);
        assertEquals(AudioManager.STREAM_MUSIC, afrRequest.streamType);

        // A transient loss pauses playback, regained focus resumes it, and a loss that allows
        // ducking lowers the volume to 0.1.
        aTopic.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(mpPlayer.isPlaying());
        aTopic.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(mpPlayer.isPlaying());
        aTopic.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, shadowOf(mpPlayer).getLeftVolume(), 0f);
    }
}
