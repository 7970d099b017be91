/*
 * Static helpers used across the app: playback time formatting and conversion, screen
 * classification, connectivity checks, path and MIME helpers, and DownloadManager downloads.
 * addToDownloads enqueues a request and appends its id to a JSON array stored under "Downloads" in
 * the Language.APP_INFO preferences. downloadCompleted acts only on ids found in that array, so it
 * expects the download to have been started through addToDownloads. getSettings returns a
 * four-element array whose index order the list screens depend on.
 */
package com.zalmelix.khatm_e_nubuwatt;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

import org.json.JSONArray;

public class Common {

    /**
     * Formats as [h:]m:ss; hours appear only when non-zero and minutes are never zero-padded.
     * Example: 3,725,000 ms gives 1 h, 2 min and 5 s, so "1:2:05"; 65,000 ms gives "1:05".
     */
    public static String milliSecondsToTimer(long milliseconds){
        String finalTimerString = "";
        String secondsString = "";
        int hours = (int)( milliseconds / (1000*60*60));
        // The cast covers only the remainder, then integer division by 60,000 gives whole minutes
        // within the hour.
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        if(hours > 0){
            finalTimerString = hours + ":";
        }
        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;}
        finalTimerString = finalTimerString + minutes + ":" + secondsString;
        return finalTimerString;
    }

    /**
     * Works in whole seconds; a total under one second divides by zero, giving Infinity or NaN,
     * which the int cast maps to Integer.MAX_VALUE or 0.
     */
    public static int getProgressPercentage(long currentDuration, long totalDuration){
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);
        double percentage = (((double)currentSeconds) / totalSeconds) * 100;
        return (int) percentage;
    }

    /**
     * Converts a 0 to 100 percentage back to milliseconds, truncated to whole seconds. Example:
     * progress 25 with 200,500 ms uses 200 s, gives 50 s, and returns 50000.
     */
    public static int progressToTimer(int progress, int totalDuration) {
        totalDuration = totalDuration / 1000;
        int currentDuration = (int) ((((double)progress) / 100) * totalDuration);
        return currentDuration * 1000;
    }

    /**
     * Returns [size class, density class, width px, height px], each defaulting to 0 when nothing
     * matches.
     */
    public static int[] getSettings(Context cContext) {
        int[] iSettings = {0,0,0,0};
        int iDensity = 0;
        int iSize = 0;
        
        // Size class is 1 for small, 2 for normal, 3 for large; xlarge and undefined stay 0.
        if ((cContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
          iSize = 1;
        } else if ((cContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
          iSize = 2;
        } else if ((cContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
          iSize = 3;
        }
        
        DisplayMetrics DMMetrics = new DisplayMetrics();
        WindowManager WMManager = (WindowManager) cContext.getSystemService(Context.WINDOW_SERVICE);
        WMManager.getDefaultDisplay().getMetrics(DMMetrics);
        
        // Density class is 3 for xhigh and above, 2 for high, medium or tv, and 1 for low. Only
        // these exact dpi constants match, so an intermediate dpi such as 420 stays 0, which the
        // list screens scale like low density.
        if (DMMetrics.densityDpi == DisplayMetrics.DENSITY_XXXHIGH || DMMetrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH || DMMetrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
          iDensity = 3;
        } else if (DMMetrics.densityDpi == DisplayMetrics.DENSITY_HIGH || DMMetrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM || DMMetrics.densityDpi == DisplayMetrics.DENSITY_TV) {
          iDensity = 2;
        } else if (DMMetrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
          iDensity = 1;
        }
        Display dDisp = WMManager.getDefaultDisplay();
        int iWidth = dDisp.getWidth();
        int iHeight = dDisp.getHeight();
        iSettings[0] = iSize;
        iSettings[1] = iDensity;
        iSettings[2] = iWidth;
        iSettings[3] = iHeight;
        return iSettings;
    }

    /**
     * oManager must be a ConnectivityManager or the cast throws; the cContext argument is unused.
     */
    public static boolean checkInternetConnection(Object oManager, Context cContext) {
        ConnectivityManager cmCmgr = (ConnectivityManager)oManager;
        // No active network gives false; otherwise the network must report both available and
        // connected.
        if (cmCmgr.getActiveNetworkInfo() != null && cmCmgr.getActiveNetworkInfo().isAvailable() && cmCmgr.getActiveNetworkInfo().isConnected()) {
          return true;
        } else {
          return false;
        }
    }

    /**
     * Creates the public Downloads folder if needed; the mkdirs result is ignored and the path is
     * returned either way.
     */
    public static String getDownloadsDir() {
      String sDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
      File fDir = new File(sDir);
      try {
        fDir.mkdirs();
      } catch (Exception e) { }
      return fDir.getAbsolutePath();
    }

    /**
     * Text after the last dot. With no dot, lastIndexOf is -1 and the whole string is returned; a
     * null path throws and gives "". Example: "a/b.mp3" gives "mp3".
     */
    public static String getFileExtension(String sPath) {
        try {
            return sPath.substring(sPath.lastIndexOf(".")+1);
        } catch(Exception e) {
            return "";
        }
    }

    /**
     * Takes the last segment of the parsed URI path, so a query is dropped: "/x/file.pdf?v=1"
     * gives "file.pdf". If the URI has no path, new File(null) throws and the raw string is cut
     * after its last slash instead.
     */
    public static String getUrlFileName(String sPath) {
      try {
        return new File(Uri.parse(sPath).getPath()).getName();
      } catch (Exception e) {
        return sPath.substring(sPath.lastIndexOf("/")+1);
      }
    }

    /**
     * Removes only the last extension: "a.b.mp3" gives "a.b".
     */
    public static String getFileNameOnly(String sPath) {
        return sPath.contains(".") ? sPath.substring(0, sPath.lastIndexOf(".")) : sPath;
    }
    
    /**
     * The extension is cut after the last dot again, so a bare extension also works, since with no
     * dot the whole string is kept. An unknown extension returns null from MimeTypeMap.
     */
    public static String getMimeType(String sFileName) {
        try {
            String sExtension = sFileName.substring(sFileName.lastIndexOf(".")+1);
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(sExtension);
        } catch (Exception e) {
            return "";
        }
    }
    
    public static void addToDownloads(Context cContext, String sPath) {
		String sFileName = getUrlFileName(sPath);
		String sMimeType = getMimeType(getFileExtension(sFileName));
		DownloadManager.Request drRequest = new DownloadManager.Request(Uri.parse(sPath));
		drRequest.setTitle(sFileName);
		drRequest.setDescription("Downloading File: "+sFileName);
		drRequest.allowScanningByMediaScanner();
		drRequest.setVisibleInDownloadsUi(true);
		// Allows Wi-Fi or mobile data but not roaming; the notification stays after completion.
		drRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		drRequest.setAllowedOverRoaming(false);
		drRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// A null or empty MIME type leaves DownloadManager to choose one.
		if (sMimeType != null && !sMimeType.equalsIgnoreCase("")) {
			drRequest.setMimeType(sMimeType);
		}
		// Destinations are tried in order, each only if the one before threw: the public Downloads
		// folder, then getDownloadsDir's absolute path passed as the directory type, then
		// app-specific external storage. bDownloadFlag records that one was set.
		boolean bDownloadFlag = false;
		String sDownloadDir = getDownloadsDir();
		try {
			drRequest.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, sFileName);
			bDownloadFlag = true;
		} catch (Exception e) {
			Log.e("ERROR", e.toString());
		}
		if (!bDownloadFlag) {
			try {
				drRequest.setDestinationInExternalPublicDir(sDownloadDir, sFileName);
				bDownloadFlag = true;
			} catch (Exception e) {
				Log.e("ERROR", e.toString());
			}
		}
		if (!bDownloadFlag) {
			try {
				drRequest.setDestinationInExternalFilesDir(cContext, android.os.Environment.DIRECTORY_DOWNLOADS, sFileName);
				bDownloadFlag = true;
			} catch (Exception e) {
				Log.e("ERROR", e.toString());
			}
		}
		if (bDownloadFlag) {
                    DownloadManager dmDownloadManager = (DownloadManager) cContext.getSystemService(Context.DOWNLOAD_SERVICE);
                    long lDownloadId = dmDownloadManager.enqueue(drRequest);
                    try {
                        // Appends the id to the stored list so downloadCompleted can recognise it.
                        // If this step throws, the download still runs but downloadCompleted will
                        // not report it.
                        SharedPreferences spPreferences = cContext.getSharedPreferences(Language.APP_INFO, Context.MODE_PRIVATE);
                        JSONArray jDownloadIds = new JSONArray(spPreferences.getString("Downloads", "[]"));
                        jDownloadIds.put(lDownloadId);
                        SharedPreferences.Editor edPreferences = spPreferences.edit();
                        edPreferences.putString("Downloads", jDownloadIds.toString());
                        edPreferences.commit();
                    } catch (Exception e) { }
                    Toast.makeText(cContext, "Starting download ...", Toast.LENGTH_LONG).show();
		} else {
                    Toast.makeText(cContext, "Download request failed, please re-try", Toast.LENGTH_LONG).show();
		}
	}

        /**
         * Returns the local URI of a recorded, successful download, and "" otherwise: id not in
         * the list, unknown to DownloadManager, failed, still pending, or any exception. aActivity
         * supplies the preferences and cContext the services and toasts. The id stays in the
         * stored list afterwards.
         */
        public static String downloadCompleted(Activity aActivity, Context cContext, long lDownloadId) {
          try {
            SharedPreferences spPreferences = aActivity.getSharedPreferences(Language.APP_INFO, Context.MODE_PRIVATE);
            JSONArray jDownloadIds = new JSONArray(spPreferences.getString("Downloads", "[]"));
            for (int i=0; i<jDownloadIds.length(); i++) {
              if (jDownloadIds.getLong(i) == lDownloadId) {
                String sPath = "";
                String sTitle = "";
                DownloadManager dmDownloadManager = (DownloadManager) cContext.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query dmqQuery = new DownloadManager.Query();
                dmqQuery.setFilterById(lDownloadId);
                Cursor cCursor = dmDownloadManager.query(dmqQuery);
                // An id that DownloadManager no longer knows gives an empty cursor, and "".
                if (!cCursor.moveToFirst()) {
                  cCursor.close();
                  return "";
                }
                int columnIndex = cCursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = cCursor.getInt(columnIndex);
                int columnReason = cCursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                cCursor.getInt(columnReason);
                columnIndex = cCursor.getColumnIndex(DownloadManager.COLUMN_TITLE);
                sTitle = cCursor.getString(columnIndex);
                columnIndex = cCursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                sPath = cCursor.getString(columnIndex);
                
                // On success a toast names the title; if showing it throws, the path is returned
                // at once and the media scan is skipped.
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                  try {
                    Toast.makeText(cContext, sTitle + " downloaded successfully", Toast.LENGTH_LONG).show();
                  } catch (Exception e) {
                    cCursor.close();
                    return sPath;
                  }
                  try {
                    // The content URI is turned into a file path for the scanner, and the MIME
                    // type is guessed from the title's extension.
                    MediaScannerConnection.scanFile(cContext, new String[] { Uri.parse(sPath).getPath() }, new String[] { getMimeType(sTitle) }, null);
                  } catch (Exception e) { }
                } else if (status == DownloadManager.STATUS_FAILED) {
                  // A failure shows a retry toast; it, and any other status such as pending,
                  // running or paused, returns "".
                  Toast.makeText(cContext, "Download request failed, please re-try", Toast.LENGTH_LONG).show();
                  sPath = "";
                } else {
                  sPath = "";
                }
                try {
                  cCursor.close();
                } catch (Exception e) { }
                return sPath;
              }
            }
          } catch (Exception e) {
            return "";
          }
          return "";
        }
}
