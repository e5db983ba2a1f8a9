/*
 * Tests both alertmgr dialogs through the running activity. One is the back key's leave prompt.
 * The other is the no-camera alert, whose retry goes through the app settings screen and, on
 * return, relaunches the app and reopens the camera.
 */
package mellerex.plns;

import static mellerex.plns.StartApp.camera;
import static mellerex.plns.StartApp.click;
import static mellerex.plns.StartApp.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.DeviceCamera.class)
public class alertmgrTest {
    @After
    public void cameraBack() {
        StartApp.DeviceCamera.absent = false;
    }

    @Test
    public void backKeyAsksBeforeLeaving() {
        Pocketlns app = start();
        // true means the activity handled back itself and shows the prompt instead of closing.
        assertTrue(app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel has no listener, so it only dismisses the dialog and the activity stays alive.
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
        assertFalse(app.isFinishing());
        app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(app.isFinishing());
    }

    @Test
    public void noCameraAlertRetriesThroughSettingsAndReopensTheCamera() {
        StartApp.DeviceCamera.absent = true;
        // With the camera absent, open returns null during start and the activity shows alert 1.
        Pocketlns app = start();
        assertNull(CameraSurfaceView.camera);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowActivity.IntentForResult retry = shadowOf(app).getNextStartedActivityForResult();
        // Request code 5 is what ties the returning result to the camera retry.
        assertEquals(5, retry.requestCode);
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, retry.intent.getAction());
        // The camera is made available again before the result comes back.
        StartApp.DeviceCamera.absent = false;
        // Even a canceled result triggers the retry, so the result code does not matter here.
        shadowOf(app).receiveResult(retry.intent, Activity.RESULT_CANCELED, null);
        // The retry starts a MAIN intent to relaunch the app and also opens a fresh camera with a
        // running preview.
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, relaunch.getAction());
        assertNotNull(CameraSurfaceView.camera);
        assertTrue(camera().isPreviewing());
    }
}
