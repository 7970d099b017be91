package com.zalmelix.khatm_e_nubuwatt;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

public class TopicUr extends Activity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener {
    /**
     * Intent extras read in onCreate; sCategory and sFile build the page path, the asset audio
     * path, the downloaded-file name and the download URL.
     */
    private String sCategory;
    private String sTopic;
    private String sFile;

    private WebView wvTopic;
    /**
     * Created in onPageStarted and dismissed when the page finishes or fails.
     */
    private ProgressBox pbLoading;

    Typeface tfFont;

    private LinearLayout llCategories;
    private MediaPlayer mPlayer;
    private TextView tvTotalDuration, tvCurrentDuration;
    private ImageButton ibPlay, ibSound;
    /**
     * Mute state kept apart from the player, because MediaPlayer offers no volume getter;
     * setAudioPlayer resets it to false for each new player.
     */
    private boolean bMute = false;
    private SeekBar sbProgress;
    /**
     * Created with the activity on the main thread, so the progress runnable runs on the UI thread
     * and may touch views.
     */
    private Handler hProgress = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_ur);

        Intent iCatval = getIntent();
        sCategory = iCatval.getStringExtra("Category");
        sTopic = iCatval.getStringExtra("Topic");
        sFile = iCatval.getStringExtra("File");

        // HomeUr.sFont is an asset path shared with other screens, so the title uses the same
        // typeface.
        tfFont = Typeface.createFromAsset(getAssets(), HomeUr.sFont);

        TextView tvTopic = findViewById(R.id.tvTopic);
        tvTopic.setTypeface(tfFont);
        tvTopic.setText(sTopic);

        wvTopic = findViewById(R.id.wvTopic);
        WebSettings webSettings = wvTopic.getSettings();
        webSettings.setJavaScriptEnabled(false);
        webSettings.setLightTouchEnabled(true);
        webSettings.setAppCacheEnabled(false);
        // With caching off and the cache cleared, the page is read fresh from the assets on each
        // load.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Hides the on-screen zoom buttons where the API supports it, while built-in pinch zoom
        // stays on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) webSettings.setDisplayZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDefaultTextEncodingName("Unicode");
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        wvTopic.clearCache(true);
        wvTopic.loadUrl("file:///android_asset/topics-ur/" + sCategory + "/" + sFile + ".html");
        wvTopic.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pbLoading.dismiss();
                super.onPageFinished(view, url);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pbLoading = ProgressBox.show(TopicUr.this,true);
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                pbLoading.dismiss();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        llCategories = findViewById(R.id.llCategories);
        // Tapping the open category panel hides it after a 250 ms delay, the same delay as
        // onBackPressed.
        llCategories.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                llCategories.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        llCategories.setVisibility(View.GONE);
                    }
                }, 250);
            }
        });

        // Hardware volume keys adjust the music stream, which the player uses, while this screen
        // is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The player is rebuilt on every resume, so a file downloaded while the screen was away is
        // found on return.
        setAudioPlayer();
        registerReceiver(brFileDownloaded, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The exception is swallowed, so unregistering a receiver that is not registered does not
        // crash the pause.
        try {
            unregisterReceiver(brFileDownloaded);
        } catch (Exception ex) {

        }
    }
    @Override
    public void onBackPressed() {
        // Back closes the category panel first and leaves the screen only when the panel is
        // already hidden.
        if (llCategories.getVisibility() == View.VISIBLE) {
            llCategories.postDelayed(new Runnable() {
                @Override
                public void run() {
                    llCategories.setVisibility(View.GONE);
                }
            }, 250);
        } else super.onBackPressed();
    }

    /**
     * Takes a View so it can serve as a click handler for a layout control.
     */
    public void showCategories(View view) {
        llCategories.setVisibility(View.VISIBLE);
    }

    /**
     * Reposts itself every 100 ms until removed, and it reads mPlayer each time, so every path
     * that releases the player (setAudioPlayer, onError, onDestroy) removes it first.
     */
    private Runnable rUpdateDuration = new Runnable() {
        public void run() {
            long lTotalDuration = mPlayer.getDuration();
            long lCurrentDuration = mPlayer.getCurrentPosition();

            tvTotalDuration.setText(Common.milliSecondsToTimer(lTotalDuration));
            tvCurrentDuration.setText(Common.milliSecondsToTimer(lCurrentDuration));

            // Common maps the position onto the 0 to 100 scale that setAudioPlayer gives the seek
            // bar.
            int iProgress = Common.getProgressPercentage(lCurrentDuration, lTotalDuration);
            sbProgress.setProgress(iProgress);
            hProgress.postDelayed(this, 100);
        }
    };
    /**
     * Releases any earlier player before building a new one, so repeated resumes or download
     * broadcasts leave one player at a time.
     */
    public void setAudioPlayer() {
        if (mPlayer != null) {
            // Stopping the ticks first keeps the runnable from calling a released player.
            hProgress.removeCallbacks(rUpdateDuration);
            if (mPlayer.isPlaying()) mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
        ibPlay = findViewById(R.id.ibPlay);
        ibSound = findViewById(R.id.ibSound);
        sbProgress = findViewById(R.id.sbProgress);
        tvCurrentDuration = findViewById(R.id.tvCurrentDuration);
        tvTotalDuration = findViewById(R.id.tvTotalDuration);
        // The new player starts paused and unmuted, so the controls start from that state too.
        ibPlay.setImageResource(R.mipmap.play);
        ibSound.setImageResource(R.mipmap.sound);
        bMute = false;

        try {
            // Defaults to controls shown and download row hidden; the missing-audio branch below
            // changes this.
            findViewById(R.id.llPlayer).setVisibility(View.VISIBLE);
            findViewById(R.id.tlPlayer).setVisibility(View.VISIBLE);
            findViewById(R.id.tlDownload).setVisibility(View.GONE);

            mPlayer = new MediaPlayer();
            sbProgress.setOnSeekBarChangeListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.reset();

            // A partial wake lock keeps the CPU running during playback while the screen is off.
            mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // openFd throws an IOException if the asset is missing or stored compressed; the catch
            // below then hides the player.
            AssetFileDescriptor fdPlayer = getAssets().openFd("audios-ur/" + sCategory + "/" + sFile + ".mp3");
            // A zero-length packaged asset means no bundled audio, so the file is looked for in
            // the downloads directory. For example, category qadianiat and file x are looked up
            // first at audios-ur/qadianiat/x.mp3 and then as x.mp3 in the downloads directory.
            if (fdPlayer.getLength() == 0) {
                fdPlayer.close();
                File file = new File(Common.getDownloadsDir(), sFile + ".mp3");
                if (!file.exists()) {
                    ConnectivityManager cmInternet = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Offline with no local file hides the whole player; online swaps the play
                    // controls for the download row.
                    if (!Common.checkInternetConnection(cmInternet, getBaseContext())) findViewById(R.id.llPlayer).setVisibility(View.GONE);
                    else {
                        findViewById(R.id.tlPlayer).setVisibility(View.GONE);
                        findViewById(R.id.tlDownload).setVisibility(View.VISIBLE);
                    }
                    // Returning here skips prepare and the button listeners, so no progress ticks
                    // start for an unplayable track.
                    return;
                } else mPlayer.setDataSource(this, Uri.fromFile(file));
            } else {
                mPlayer.setDataSource(fdPlayer.getFileDescriptor(), fdPlayer.getStartOffset(), fdPlayer.getLength());
                fdPlayer.close();
            }
            // Prepared synchronously, so the duration is ready before the first progress tick
            // reads it.
            mPlayer.prepare();
            sbProgress.setProgress(0);
            sbProgress.setMax(100);
            updateProgressBar();

            ibPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If onError has released the player, a tap on play rebuilds it instead of
                    // doing nothing.
                    if (mPlayer != null) {
                        if (mPlayer.isPlaying()) {
                            mPlayer.pause();
                            ibPlay.setImageResource(R.mipmap.play);
                        } else {
                            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(TopicUr.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                            mPlayer.start();
                            ibPlay.setImageResource(R.mipmap.pause);
                        }
                    } else setAudioPlayer();
                }
            });
            ibSound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPlayer != null) {
                        if (!bMute) {
                            // Zero on both channels mutes the player without pausing it, so the
                            // position keeps advancing.
                            mPlayer.setVolume(0,0);
                            ibSound.setImageResource(R.mipmap.mute);
                            bMute = true;
                        } else {
                            mPlayer.setVolume(1,1);
                            ibSound.setImageResource(R.mipmap.sound);
                            bMute = false;
                        }
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            // Any setup failure hides the player; the log tags tell the exception kinds apart.
            Log.e("ERROR-1", e.toString());
            findViewById(R.id.llPlayer).setVisibility(View.GONE);
        } catch (IllegalStateException e) {
            Log.e("ERROR-2", e.toString());
            findViewById(R.id.llPlayer).setVisibility(View.GONE);
        } catch (IOException e) {
            Log.e("ERROR-3", e.toString());
            findViewById(R.id.llPlayer).setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e("ERROR-4", e.toString());
            findViewById(R.id.llPlayer).setVisibility(View.GONE);
        }
    }

    public void updateProgressBar() {
        // Starts the tick loop; the first refresh comes after 100 ms.
        hProgress.postDelayed(rUpdateDuration, 100);
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Ticks pause while the user drags, so the runnable does not move the thumb under the
        // finger.
        hProgress.removeCallbacks(rUpdateDuration);
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        hProgress.removeCallbacks(rUpdateDuration);
        int iDuration = mPlayer.getDuration();
        // Converts the 0 to 100 bar position back into milliseconds of the current track before
        // seeking, then ticks resume.
        int iCurrentPosition = Common.progressToTimer(seekBar.getProgress(), iDuration);
        mPlayer.seekTo(iCurrentPosition);
        updateProgressBar();
    }
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Hides the player and releases it. Returning false makes MediaPlayer also call
        // onCompletion, which does nothing here because mPlayer is already null.
        findViewById(R.id.llPlayer).setVisibility(View.GONE);
        hProgress.removeCallbacks(rUpdateDuration);
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
        return false;
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        // At the end the track rewinds to the start and is left paused, with the icon back to
        // play, so the next tap replays it.
        if (mPlayer != null) {
            ibPlay.setImageResource(R.mipmap.play);
            mPlayer.seekTo(0);
            mPlayer.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the ticks before the release, the same order as in setAudioPlayer.
        hProgress.removeCallbacks(rUpdateDuration);
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void khatam_e_nubuwatt(View view) {
        // Each of the four category methods opens CategoryUr with a fixed category key. CLEAR_TOP
        // reuses an existing CategoryUr in the task by clearing the screens above it, and finish
        // closes this screen in either case.
        Intent iHome = new Intent(getApplicationContext(), CategoryUr.class);
        iHome.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        iHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        iHome.putExtra("Category", "khatm-e-nubuwatt");
        startActivity(iHome);
        finish();
    }

    public void zahoor_imam_mehdi(View view) {
        Intent iHome = new Intent(getApplicationContext(), CategoryUr.class);
        iHome.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        iHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        iHome.putExtra("Category", "zahoor_imam_mehdi");
        startActivity(iHome);
        finish();
    }

    public void qadianiat(View view) {
        Intent iHome = new Intent(getApplicationContext(), CategoryUr.class);
        iHome.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        iHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        iHome.putExtra("Category", "qadianiat");
        startActivity(iHome);
        finish();
    }

    public void hayaat_nazool_eisa(View view) {
        Intent iHome = new Intent(getApplicationContext(), CategoryUr.class);
        iHome.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        iHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        iHome.putExtra("Category", "hayaat_nazool_eisa");
        startActivity(iHome);
        finish();
    }

    public void openWebsite(View view) {
        // Opens the site in whatever app handles an ACTION_VIEW web link.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.audio-library.example")));
    }

    public void downloadAudio(View view) {
        // Both the player and the download row are hidden while the download runs;
        // brFileDownloaded brings the player back when it finishes.
        findViewById(R.id.llPlayer).setVisibility(View.GONE);
        findViewById(R.id.tlDownload).setVisibility(View.GONE);

        String sURL = "https://www.audio-library.example/khatm-e-nubuwatt/urdu/" + sCategory + "/" + sFile + ".mp3";
        // The local name comes from the URL, and an existing file skips the download and rebuilds
        // the player at once.
        File file = new File(Common.getDownloadsDir(), Common.getUrlFileName(sURL));
        if (file.exists()) setAudioPlayer();
        else Common.addToDownloads(this, sURL);
    }
    @Override
    public void onAudioFocusChange(int i) {
        switch (i) {
            // Full volume is restored here because a ducking loss may have dropped it to 0.1.
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (mPlayer == null) return;
                mPlayer.start();
                mPlayer.setVolume(1.0f, 1.0f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time. Stop playback
                if (mPlayer != null) {
                    // stop leaves the player unprepared; the next play tap still calls start on
                    // it.
                    if (mPlayer.isPlaying()) mPlayer.stop();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time. Pause playback without releasing the media player
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) mPlayer.pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing at an attenuated level
                if (mPlayer != null) {
                    if (mPlayer.isPlaying())mPlayer.setVolume(0.1f, 0.1f);
                }
                break;
        }
    }

    /**
     * Registered only between onResume and onPause. A download that finishes while the screen is
     * away is still picked up, because the next onResume rebuilds the player and looks for the
     * file again.
     */
    public BroadcastReceiver brFileDownloaded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // A non-empty result is parsed as a URI, and the player is rebuilt only if the file at
            // its path exists.
            String sDownloadFile = Common.downloadCompleted(TopicUr.this, getApplicationContext(), id);
            if (!sDownloadFile.equalsIgnoreCase("")) {
                File file = new File(Uri.parse(sDownloadFile).getPath());
                if (file.exists()) setAudioPlayer();
            }
        }
    };
}
