/*
 * Shows one topic. It reads the Category, Topic and File extras and loads
 * topics-en/<Category>/<File>.html into a WebView, showing a progress box from page start until
 * the page finishes or fails. Audio for the same topic is rebuilt on each onResume by
 * setAudioPlayer. That method uses a bundled mp3 asset, else a file in Common.getDownloadsDir(),
 * else offers a download through downloadAudio; brFileDownloaded then rebuilds the player once the
 * file exists. A Handler reposts rUpdateDuration every 100 ms to sync the seek bar and timers, and
 * each path that releases mPlayer removes that callback first.
 */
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
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

/**
 * The activity registers itself as the seek bar listener and as the MediaPlayer's completion and
 * error listener.
 */
public class TopicEn extends Activity implements OnCompletionListener, SeekBar.OnSeekBarChangeListener, OnErrorListener {
	
	private String sCategory;
    private String sTopic;
    private String sFile;
    private TextView tvCurrentDuration;
    private TextView tvTotalDuration;
    /**
     * This is the category overlay: showCategories makes it visible, and a tap on it or the back
     * key hides it.
     */
    private LinearLayout llCategories;

    @Override
    protected void onCreate(Bundle bSavedInstanceState) {
        super.onCreate(bSavedInstanceState);
        setContentView(R.layout.topic_en);

        Intent iParentActivity = getIntent();
        sCategory = iParentActivity.getStringExtra("Category");
        sTopic = iParentActivity.getStringExtra("Topic");
        sFile = iParentActivity.getStringExtra("File");

        // It reuses HomeEn's static font path so the topic screen uses the same typeface as the
        // English home screen.
        Typeface tfFont = Typeface.createFromAsset(getAssets(), HomeEn.sFont);
        ((TextView) findViewById(R.id.tvTopic)).setTypeface(tfFont);
        ((TextView) findViewById(R.id.tvTopic)).setText(sTopic);
        ((Button) findViewById(R.id.btnKhatameNubuwatt)).setTypeface(tfFont);
        ((Button) findViewById(R.id.btnQadianiat)).setTypeface(tfFont);
        ((Button) findViewById(R.id.btnMehdi)).setTypeface(tfFont);
        ((Button) findViewById(R.id.btnEisa)).setTypeface(tfFont);

        final WebView wvTopic = findViewById(R.id.wvTopic);
        WebSettings wsSettings = wvTopic.getSettings();
        wsSettings.setJavaScriptEnabled(false);               // JavaScript not used on html pages
        wsSettings.setLightTouchEnabled(true);                // Enables code to show highlighted links
        // Disabling the app cache, using LOAD_NO_CACHE and calling clearCache together make each
        // visit read the asset again.
        wsSettings.setAppCacheEnabled(false);
        wsSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wsSettings.setSupportZoom(true);
        wsSettings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            wsSettings.setDisplayZoomControls(false);         // Disable on screen zoom controls on Honeycomb and above
        wsSettings.setLoadsImagesAutomatically(true);
        wsSettings.setRenderPriority(RenderPriority.HIGH);    // Improve Rendering speed of WebPages
        wsSettings.setDefaultTextEncodingName("Unicode");     // Unicode Text encoding for certain languages.
        wsSettings.setLoadWithOverviewMode(true);
        wsSettings.setUseWideViewPort(true);
        wvTopic.clearCache(true);                             // Clear cache to recreate html

        wvTopic.loadUrl("file:///android_asset/topics-en/" + sCategory + "/" + sFile + ".html");
        
		// onPageStarted stores a new cancelable ProgressBox in pbLoading. onPageFinished and
		// onReceivedError dismiss whichever box pbLoading holds at that moment.
		wvTopic.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				pbLoading.dismiss();
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onPageStarted(WebView wvView, String sURL, Bitmap bmFavicon) {
				pbLoading = ProgressBox.show(TopicEn.this, true);
				super.onPageStarted(wvView, sURL, bmFavicon);
			}
			
        	@Override
	        public void onReceivedError(WebView wvView, int iErrorCode, String sDescription, String sURLFailed) {
	        	pbLoading.dismiss();
				super.onReceivedError(wvView, iErrorCode, sDescription, sURLFailed);
	        }
        });

		// Category Selection Layout
		llCategories = findViewById(R.id.llCategories);
		// A tap on the overlay hides it after 250 ms, the same delay onBackPressed uses.
		llCategories.setOnClickListener(new OnClickListener() {
		@Override
			public void onClick(View v) {
				llCategories.postDelayed(new Runnable() {
    				@Override
    				public void run() { llCategories.setVisibility(View.GONE); }
				}, 250);
			}
		});

		// Volume keys control the audio player's stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
		// Each resume releases any earlier player and builds a new one, so returning to this
		// screen leaves the audio paused at position zero.
		setAudioPlayer();
		// The receiver is active only between onResume and onPause. A download that finishes while
		// the screen is paused is seen only if the next setAudioPlayer finds <File>.mp3 in the
		// downloads folder.
		registerReceiver(brFileDownloaded, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

	@Override
	protected void onPause() {
		super.onPause();
		// The exception is swallowed, for example the IllegalArgumentException that
		// unregisterReceiver throws when the receiver is not registered.
		try { unregisterReceiver(brFileDownloaded); }
		catch (Exception e) {}
	}
    
    @Override
    public void onBackPressed() {
    	// Back first closes the overlay; the activity is left only when the overlay is already
    	// hidden.
    	if (llCategories.getVisibility() == View.VISIBLE ) {
    		llCategories.postDelayed(new Runnable() {
				@Override
				public void run() { llCategories.setVisibility(View.GONE); }
			}, 250);
    	} else
    		super.onBackPressed();			
    }
    
    public void showCategories(View v) {
    	llCategories.setVisibility(View.VISIBLE);
    }
    
    /**
     * bMute mirrors the volume last set on mPlayer, and the sound button toggles between the two
     * states.
     */
    private boolean bMute = false;
    private ImageButton ibPlay, ibSound;
    private MediaPlayer mPlayer = null;
    /**
     * Created during construction on the main thread, this Handler runs rUpdateDuration there, so
     * the runnable can update views directly.
     */
    private Handler hProgress = new Handler();
    private SeekBar sbProgress;
    private ProgressBox pbLoading;
	// Create audio player functions
	public void setAudioPlayer() {
		// Release Previous instance of Audio not required
		if (mPlayer != null) {
			// The callback is removed before release so rUpdateDuration never queries a released
			// player.
			hProgress.removeCallbacks(rUpdateDuration);
			if (mPlayer.isPlaying())
				mPlayer.stop();
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}
		// Set pointers to Player
		ibPlay = findViewById(R.id.ibPlay);
		ibSound = findViewById(R.id.ibSound);
		sbProgress = findViewById(R.id.sbProgress);
		tvCurrentDuration = findViewById(R.id.tvCurrentDuration);
	    tvTotalDuration = findViewById(R.id.tvTotalDuration);
		// The new player starts paused and unmuted, so the controls start from that state too.
		ibPlay.setImageResource(R.mipmap.play);
		ibSound.setImageResource(R.mipmap.sound);
		bMute = false;
		// openFd throws an IOException when no such asset exists, and the IOException catch below
		// then hides llPlayer. The downloaded-file fallback runs only when the asset exists with
		// length 0.
		try {
			findViewById(R.id.llPlayer).setVisibility(View.VISIBLE);
			findViewById(R.id.tlPlayer).setVisibility(View.VISIBLE);
			findViewById(R.id.tlDownload).setVisibility(View.GONE);
			// Set up media Player
			mPlayer = new MediaPlayer();
			sbProgress.setOnSeekBarChangeListener(this); // Important
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.reset();
			// Keep the CPU running during playback
			mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
			// Set Streaming mode
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Get Asset Music
			AssetFileDescriptor afdFile = getAssets().openFd("audios-en/" + sCategory + "/" + sFile + ".mp3");
			// Check if asset audio existed, if not then check downloaded audios
			// Else offer a download when online, or hide the player when offline
			if (afdFile.getLength() == 0) {
				afdFile.close();
				// For example, File "intro" is looked up as <downloads dir>/intro.mp3.
				File fFile = new File(Common.getDownloadsDir(), sFile + ".mp3");
				if (!fFile.exists()) {
					// When offline, the whole player area is hidden; when online, the controls are
					// swapped for the download offer. Either way the method returns before
					// prepare, so no progress updates or button listeners are set up.
					if (!Common.checkInternetConnection(getSystemService(CONNECTIVITY_SERVICE), getBaseContext()))
						findViewById(R.id.llPlayer).setVisibility(View.GONE);
					else {
						findViewById(R.id.tlPlayer).setVisibility(View.GONE);
						findViewById(R.id.tlDownload).setVisibility(View.VISIBLE);
					}
					return;
				} else
					mPlayer.setDataSource(this, Uri.fromFile(fFile));
			} else {
				// A bundled asset is played through its descriptor plus start offset and length,
				// which bound its bytes within the package.
				mPlayer.setDataSource(afdFile.getFileDescriptor(), afdFile.getStartOffset(), afdFile.getLength());
				afdFile.close();
			}
			// prepare runs synchronously on the UI thread. Its IOException or
			// IllegalStateException falls into the catches that hide the player.
			mPlayer.prepare();
			// Task for updating the progressbar with the progress of the song
			sbProgress.setProgress(0);
			// A maximum of 100 lets the seek bar take the value from Common.getProgressPercentage
			// directly.
			sbProgress.setMax(100);
			// The first update fires after 100 ms, and the runnable then reposts itself.
			updateProgressBar();
			// On click listener for Play Button for Toggling Play/Pause
			ibPlay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v){
					// If the player was released (for example by onError), a tap rebuilds it
					// instead of toggling.
					if (mPlayer != null) {
						if (mPlayer.isPlaying()) {
							mPlayer.pause();
							ibPlay.setImageResource(R.mipmap.play);
						} else {
							mPlayer.start();
							ibPlay.setImageResource(R.mipmap.pause);
						}
					} else setAudioPlayer();
				}
			});
			// On click listener for Sound Button for Toggling Sound On/Off
			ibSound.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v){
					if (mPlayer != null) {
						if (!bMute) {
							// Volume is set per channel from 0 to 1. Muting does not pause, so the
							// position keeps advancing.
							mPlayer.setVolume(0, 0);
							ibSound.setImageResource(R.mipmap.mute);
							bMute = true;
						} else {
							mPlayer.setVolume(1, 1);
							ibSound.setImageResource(R.mipmap.sound);
							bMute = false;
						}
					}
				}
			});
		} catch (IllegalArgumentException e) {
			// Any failure during setup hides the entire player area.
			findViewById(R.id.llPlayer).setVisibility(View.GONE);
		} catch (IllegalStateException e) {
			findViewById(R.id.llPlayer).setVisibility(View.GONE);
		} catch (IOException e) {
			findViewById(R.id.llPlayer).setVisibility(View.GONE);
		}
	}
    
    /**
     * Each run reads the duration and position, formats both with Common.milliSecondsToTimer and
     * moves the seek bar. It reposts itself every 100 ms until removeCallbacks is called.
     */
    private Runnable rUpdateDuration = new Runnable() { 
    	public void run() {
    		long lTotalDuration = mPlayer.getDuration();
    		long lCurrentDuration = mPlayer.getCurrentPosition();
    		// Displaying Total Duration time
    		tvTotalDuration.setText(Common.milliSecondsToTimer(lTotalDuration));
    		// Displaying time completed playing
    		tvCurrentDuration.setText(Common.milliSecondsToTimer(lCurrentDuration));
        
    		// Updating progress bar
    		int iProgress = (Common.getProgressPercentage(lCurrentDuration, lTotalDuration));
    		sbProgress.setProgress(iProgress);
        
    		// Running this thread after 100 milliseconds
    		hProgress.postDelayed(this, 100); 
    	} 
    };
	
	// Update timer on seekbar
	public void updateProgressBar() { hProgress.postDelayed(rUpdateDuration, 100); }
	
	// When User starts moving the progress handler
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) { 
		// Remove message Handler from updating progress bar
		hProgress.removeCallbacks(rUpdateDuration);
	}
	
	// When User stops moving the progress hanlder
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Updates stop while seeking. Common.progressToTimer maps the 0–100 bar value back to
		// milliseconds, and updates restart afterwards.
		hProgress.removeCallbacks(rUpdateDuration);
		int iTotalDuration = mPlayer.getDuration();
		int iCurrentPosition = Common.progressToTimer(seekBar.getProgress(), iTotalDuration);
		// forward or backward to certain seconds
		try { mPlayer.seekTo(iCurrentPosition); } catch (Exception e) {}
		// update timer progress again
		updateProgressBar();
	}

	/**
	 * This is left empty because seeking happens only when the thumb is released, in
	 * onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int iProgress, boolean fromTouch) {
		
	}
	
	// On playback error
	@Override
	public boolean onError(MediaPlayer mp, int iWhat, int iExtra) {
		// Returning false makes MediaPlayer also call onCompletion. Because mPlayer is null by
		// then, onCompletion does nothing.
		findViewById(R.id.llPlayer).setVisibility(View.GONE);
		
		hProgress.removeCallbacks(rUpdateDuration);
		if (mPlayer != null) {
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}
		return false;
	}
	
	// When Completed playing audio
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Rewinding and pausing means the next tap on play starts from the beginning, and the icon
		// is set back to play.
		if (mPlayer != null) { 
			ibPlay.setImageResource(R.mipmap.play);
			mPlayer.seekTo(0);
			mPlayer.pause();
		}
	}
	
	
    @Override
	public void onDestroy() {
		// onPause does not stop the player, so audio can keep playing until the next onResume
		// rebuilds it or this method releases it.
		super.onDestroy();
		// Remove mesage hander callbacks
		hProgress.removeCallbacks(rUpdateDuration);
		// Clear memory
		if (mPlayer != null) {
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}
	}
    
	// Navigate to Category Activity
	// Khatam-e-nubuwatt
	public void khatam_e_nubuwatt(View v) {
		// These handlers match HomeEn's, with finish() added so this topic screen is removed from
		// the back stack.
		Intent iHome = new Intent(getApplicationContext(), CategoryEn.class);
		iHome.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		iHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		iHome.putExtra("Category", "khatm_e_nubuwatt");
		startActivity(iHome);
		finish();
	}
		
	// Zahoor-e-imam-e-mehdi
	public void zahoor_imam_mehdi(View v) {
		Intent iHome = new Intent(getApplicationContext(), CategoryEn.class);
		iHome.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		iHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		iHome.putExtra("Category", "hazrat_imam_mehdi");
		startActivity(iHome);
		finish();
	}
	
	// Qadianiat
	public void qadianiat(View v) {
		Intent iHome = new Intent(getApplicationContext(), CategoryEn.class);
		iHome.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		iHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		iHome.putExtra("Category", "qadianism");
		startActivity(iHome);
		finish();
	}
	
	// Wafaat-e-massih-masih-o-mehdi
	public void hayaat_nazool_eisa(View v) {
		Intent iHome = new Intent(getApplicationContext(), CategoryEn.class);
		iHome.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		iHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		iHome.putExtra("Category", "hazrat_eisa");
		startActivity(iHome);
		finish();
	}
	
	// Open Website
	public void openWebsite(View v) {
		Intent iBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.website.example"));
		startActivity(iBrowser);	
	}

	public void downloadAudio(View v) {
		// Both the player and the download offer stay hidden while the download runs, until the
		// receiver rebuilds the player.
		findViewById(R.id.llPlayer).setVisibility(View.GONE);
		findViewById(R.id.tlDownload).setVisibility(View.GONE);
		// Check if download already done
		String sURL = "https://www.website.example/khatm-e-nubuwatt/english/" + sCategory + "/" + sFile + ".mp3";
		// For example, Category "qadianism" with File "intro" requests
		// .../english/qadianism/intro.mp3. An existing local copy is played at once; otherwise the
		// URL goes to Common.addToDownloads.
		File fFile = new File(Common.getDownloadsDir(), Common.getUrlFileName(sURL));
		if (fFile.exists())
			setAudioPlayer();
		else
			Common.addToDownloads(TopicEn.this, sURL);
	}

	// Broadcast receiver to handle audio file download, set it up for play
	public BroadcastReceiver brFileDownloaded = new BroadcastReceiver() {
		@Override
		public void onReceive(Context cContext, Intent tIntent) {
			// The download id defaults to -1 when the extra is missing. An empty path from
			// Common.downloadCompleted skips player setup.
			long lDownloadId = tIntent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			String sFilePath = Common.downloadCompleted(TopicEn.this, getApplicationContext(), lDownloadId);
			if (!sFilePath.equalsIgnoreCase("")) {
				// The returned value is a URI string, so its path is extracted and checked on disk
				// before the player is rebuilt.
				if (new File(Uri.parse(sFilePath).getPath()).exists())
					setAudioPlayer();
			}
		}
	};

}
