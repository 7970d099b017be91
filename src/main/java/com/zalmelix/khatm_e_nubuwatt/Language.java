package com.zalmelix.khatm_e_nubuwatt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Launcher-style screen: asks for storage permission, then lets the user pick English or Urdu.
 */
public class Language extends Activity {

	public static final String APP_INFO = "AppInfo";

	// Request code for the runtime permissions dialog
	public static final int PERMISSIONS_DIALOG_BOX = 9999;

	@Override
	protected void onCreate(Bundle bSavedInstanceState) {
		super.onCreate(bSavedInstanceState);
		setContentView(R.layout.language);

		// Storage permission must be requested at runtime
		// Write Storage used for setting up downloading audios
		int iHasWriteStoragePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The dialog appears only when the permission is missing; the answer arrives in
		// onRequestPermissionsResult with code PERMISSIONS_DIALOG_BOX.
		if (iHasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            // Call requestPermissions for granting permissions by user
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_DIALOG_BOX);
        }

	}

	// Callback received when a permissions request has been completed.
	@Override
	public void onRequestPermissionsResult(int iRequestCode, String[] sPermissions, int[] iGrantResults) {
		switch (iRequestCode) {
			// An empty result array (request interrupted) is treated the same as a denial and
			// closes the screen.
			case PERMISSIONS_DIALOG_BOX: {
				// If user granted permissions
				if(iGrantResults.length > 0 && iGrantResults[0] == PackageManager.PERMISSION_GRANTED)
					Toast.makeText(getBaseContext(), "Requested Permissions Granted.", Toast.LENGTH_LONG).show();
				// If user denied permissions
				else {
					Toast.makeText(getBaseContext(), "Requested Permissions are required for this App to Operate.", Toast.LENGTH_LONG).show();
					finish(); // close this activity
				}
			}
			// The case above has no break and falls through here, which only breaks, so nothing
			// extra runs.
			default:
				break;
		}
	}

	// English
	public void english(View v) {
		// Language choice is not stored; it only decides which Home activity starts.
		Intent iHome = new Intent(getApplicationContext(), HomeEn.class);
		iHome.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		iHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(iHome);
	}

	// Urdu
	public void urdu(View v) {
		Intent iHome = new Intent(getApplicationContext(), HomeUr.class);
		iHome.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		iHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(iHome);
	}

	// Open Website
	public void openWebsite(View v) {
		Intent iBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.website.example"));
		startActivity(iBrowser);	
	}

	private SharedPreferences spApp;

}
