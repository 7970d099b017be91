/*
 * Shows the English home screen: it loads the OpenSans asset font once and applies it to the four
 * category buttons. Each category handler opens CategoryEn with a "Category" extra that names the
 * section. The font path is a public static field so that TopicEn can load the same typeface
 * through HomeEn.sFont.
 */
package com.zalmelix.khatm_e_nubuwatt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class HomeEn extends Activity {
	
	/**
	 * The path is relative to the assets folder and goes to Typeface.createFromAsset. Because it
	 * is static and public, TopicEn reads it to match this screen.
	 */
	public static String sFont = "fonts/OpenSans.ttf";

	@Override
	protected void onCreate(Bundle bSavedInstanceState) {
		super.onCreate(bSavedInstanceState);
		setContentView(R.layout.home_en);
		// One Typeface is created on each onCreate and shared by all four buttons, so they do not
		// each load the asset.
		Typeface tfFont = Typeface.createFromAsset(getAssets(), sFont);
		((Button) findViewById(R.id.btnKhatameNubuwatt)).setTypeface(tfFont);
		((Button) findViewById(R.id.btnQadianiat)).setTypeface(tfFont);
		((Button) findViewById(R.id.btnMehdi)).setTypeface(tfFont);
		((Button) findViewById(R.id.btnEisa)).setTypeface(tfFont);
	}
	
	// Khatam-e-nubuwatt
	public void khatam_e_nubuwatt(View v) {
		// All four navigation methods build the same intent and differ only in the "Category"
		// value. NO_ANIMATION suppresses the transition. CLEAR_TOP means that if a CategoryEn is
		// already in the task, the activities above it are finished instead of another copy being
		// stacked.
		Intent iHome = new Intent(getApplicationContext(), CategoryEn.class);
		iHome.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		iHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// These English category keys differ from the keys HomeUr sends to CategoryUr (for example
		// "khatm_e_nubuwatt" here against "khatm-e-nubuwatt" there), so the two sets are not
		// interchangeable.
		iHome.putExtra("Category", "khatm_e_nubuwatt");
		startActivity(iHome);
	}
		
	// Zahoor-e-imam-e-mehdi
	public void zahoor_imam_mehdi(View v) {
		Intent iHome = new Intent(getApplicationContext(), CategoryEn.class);
		iHome.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		iHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		iHome.putExtra("Category", "hazrat_imam_mehdi");
		startActivity(iHome);
	}
	
	// Qadianiat
	public void qadianiat(View v) {
		Intent iHome = new Intent(getApplicationContext(), CategoryEn.class);
		iHome.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		iHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		iHome.putExtra("Category", "qadianism");
		startActivity(iHome);
	}
	
	// Wafaat-e-massih-masih-o-mehdi
	public void hayaat_nazool_eisa(View v) {
		Intent iHome = new Intent(getApplicationContext(), CategoryEn.class);
		iHome.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		iHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		iHome.putExtra("Category", "hazrat_eisa");
		startActivity(iHome);
	}
	
	// Open Website
	public void openWebsite(View v) {
		// ACTION_VIEW with an https Uri lets the system choose a browser. startActivity throws
		// ActivityNotFoundException if no installed app handles it.
		Intent iBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.website.example"));
		startActivity(iBrowser);	
	}
	
}
