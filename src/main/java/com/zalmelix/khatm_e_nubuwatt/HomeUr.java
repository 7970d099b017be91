/*
 * Shows the Urdu home screen and opens CategoryUr with Urdu-specific "Category" keys. Unlike
 * HomeEn, it applies no typeface to its own views. On API 17 and above, onCreate swaps the static
 * font path to a Nastaleeq asset, so any code that reads HomeUr.sFont after this screen is created
 * gets that path.
 */
package com.zalmelix.khatm_e_nubuwatt;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

public class HomeUr extends Activity {
	
	/**
	 * This is the default Naskh path, which stays in effect below API 17. The field is static, so
	 * once replaced it keeps the new value for the life of the process.
	 */
	public static String sFont = "fonts/UrduNaskhAsiatype.ttf";

	@Override
	protected void onCreate(Bundle bSavedInstanceState) {
		super.onCreate(bSavedInstanceState);
		setContentView(R.layout.home_ur);
		
		// Since JELLY_BEAN MR1 use special jameel noori Urdu font
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			sFont = "fonts/JameelNooriNastaleeq.ttf";
	}
	
	// Khatam-e-nubuwatt
	public void khatam_e_nubuwatt(View v) {
		// This follows the same intent pattern as HomeEn but targets CategoryUr. Its keys, such as
		// "khatm-e-nubuwatt" and "zahoor_imam_mehdi", are the Urdu set.
		Intent iHome = new Intent(getApplicationContext(), CategoryUr.class);
		iHome.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		iHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		iHome.putExtra("Category", "khatm-e-nubuwatt");
		startActivity(iHome);
	}
		
	// Zahoor-e-imam-e-mehdi
	public void zahoor_imam_mehdi(View v) {
		Intent iHome = new Intent(getApplicationContext(), CategoryUr.class);
		iHome.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		iHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		iHome.putExtra("Category", "zahoor_imam_mehdi");
		startActivity(iHome);
	}
	
	// Qadianiat
	public void qadianiat(View v) {
		Intent iHome = new Intent(getApplicationContext(), CategoryUr.class);
		iHome.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		iHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		iHome.putExtra("Category", "qadianiat");
		startActivity(iHome);
	}
	
	// Hayaat-e-massih
	public void hayaat_nazool_eisa(View v) {
		Intent iHome = new Intent(getApplicationContext(), CategoryUr.class);
		iHome.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		iHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		iHome.putExtra("Category", "hayaat_nazool_eisa");
		startActivity(iHome);
	}
	
	// Open Website
	public void openWebsite(View v) {
		// The system picks the app that opens the link; with no handler installed, startActivity
		// throws ActivityNotFoundException.
		Intent iBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.website.example"));
		startActivity(iBrowser);	
	}
	
}
