/*
 * Starts the app as the home screen would, checks the first screen it lands on, and then answers
 * the storage permission request that screen makes. Both tests call launch before answer, because
 * answer reads the last permission request recorded by the activity's shadow and fails if none was
 * made. A grant keeps the screen alive and shows a confirming toast, while a denial shows a toast
 * and finishes the screen.
 */
package com.zalmelix.khatm_e_nubuwatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: the activity that the manifest's MAIN/LAUNCHER filter names, brought to resumed.
 * README: mvn -B test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Resolves the package's launch intent, loads the class its component names as an Activity
     * subclass, and builds it with that same intent; setup() carries it through create, start and
     * resume, so the returned activity is already resumed.
     */
    static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent iLaunch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cLauncher = Class.forName(iLaunch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cLauncher, iLaunch).setup().get();
    }

    private static void answer(Activity aActivity, int iResult) {
        PermissionsRequest prRequest = shadowOf(aActivity).getLastRequestedPermission();
        assertEquals(Language.PERMISSIONS_DIALOG_BOX, prRequest.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, prRequest.requestedPermissions[0]);
        // Exactly one result is passed, so it answers the first requested permission, which the
        // line above checks is storage.
        aActivity.onRequestPermissionsResult(prRequest.requestCode, prRequest.requestedPermissions, new int[] {iResult});
    }

    @Test
    public void launcherShowsLanguageScreenAndKeepsItWhenStorageIsGranted() throws Exception {
        Activity aActivity = launch();
        assertTrue(aActivity instanceof Language);
        assertTrue(aActivity.isResumed());
        assertNotNull(aActivity.findViewById(R.id.btnEnglish));
        answer(aActivity, PackageManager.PERMISSION_GRANTED);
        assertEquals("Requested Permissions Granted.", ShadowToast.getTextOfLatestToast());
        assertFalse(aActivity.isFinishing());
    }

    @Test
    public void deniedStoragePermissionClosesTheLanguageScreen() throws Exception {
        Activity aActivity = launch();
        answer(aActivity, PackageManager.PERMISSION_DENIED);
        assertEquals("Requested Permissions are required for this App to Operate.", ShadowToast.getTextOfLatestToast());
        assertTrue(aActivity.isFinishing());
    }
}
