/*
 * Robolectric tests that drive the whole camera activity through StartApp. Each test starts the
 * app on the DeviceCamera shadow, clicks views or sends keys, then reads the camera's parameters,
 * shadow state, toasts and started intents. Parameters come back from the shadow camera's shared
 * object, so the next read sees both values the app set and values a test forces with set().
 * Several checks rely on the app's exact toast texts, spelling and spacing included.
 */
package mellerex.plns;

import static mellerex.plns.StartApp.camera;
import static mellerex.plns.StartApp.click;
import static mellerex.plns.StartApp.frame;
import static mellerex.plns.StartApp.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.ads.AdView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.DeviceCamera.class)
public class PocketlnsTest {
    /**
     * This must match the app's toast character for character, trailing space included. The tests
     * use it to prove a click was refused while a picture is pending.
     */
    static final String BLOCKED = "Featured blocked by active snap task ";

    static Camera.Parameters params() {
        // This returns the shadow camera's shared parameters, so changes made by the app and by a
        // test's set() calls both show here.
        return CameraSurfaceView.camera.getParameters();
    }

    static int icon(Pocketlns app, int id) {
        // This gives the resource id the image's drawable was built from, which is how the checks
        // tell one icon, such as R.drawable.on, from another, such as R.drawable.off.
        return shadowOf(((ImageView) app.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static Intent started(Pocketlns app) {
        // Each call takes the next queued intent off the shadow. It gives null when nothing more
        // was started, which the refused-click checks rely on.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startShowsThePreviewWithEffectsHiddenAndTheBanner() {
        Pocketlns app = start();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.getRequestedOrientation());
        assertSame(CameraSurfaceView.surfaceView, ((ViewGroup) app.findViewById(R.id.camera)).getChildAt(0));
        assertTrue(camera().isPreviewing());
        assertEquals(View.GONE, app.findViewById(R.id.container).getVisibility());
        assertTrue(((ViewGroup) app.findViewById(R.id.add)).getChildAt(0) instanceof AdView);
        // The save path needs this connection before it can hand a picture on for indexing.
        assertTrue(Pocketlns.scanner.isConnected());
    }

    @Test
    public void previewStartsAtTheMiddleZoomAndFramesBecomeBitmaps() {
        start();
        // The middle index of 31 ratios, raised one step by each of surfaceCreated and surfaceChanged.
        assertEquals(17, params().getZoom());
        assertNull(CameraSurfaceView.previewframe);
        frame();
        assertNotNull(CameraSurfaceView.previewframe);
    }

    @Test
    public void zoomFollowsButtonsSeekBarAndVolumeKeysWithinItsRange() {
        Pocketlns app = start();
        SeekBar sb = app.findViewById(R.id.sk);
        click((View) ReflectionHelpers.getField(app.findViewById(R.id.zoom), "mZoomIn"));
        // Progress is the zoom index scaled to 0..100 against max-zoom 30 with integer division:
        // 18 gives 60, and 17 gives 1700/30 = 56.
        assertEquals(18, params().getZoom());
        assertEquals(60, sb.getProgress());
        click((View) ReflectionHelpers.getField(app.findViewById(R.id.zoom), "mZoomOut"));
        assertEquals(17, params().getZoom());
        assertEquals(56, sb.getProgress());
        shadowOf(sb).getOnSeekBarChangeListener().onProgressChanged(sb, 50, true);
        // The other way round, progress 50 gives 50*30/100 = 15.
        assertEquals(15, params().getZoom());
        app.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        // Volume down zooms in and volume up zooms out, one step per key.
        assertEquals(16, params().getZoom());
        app.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        assertEquals(15, params().getZoom());
        for (int i = 0; i < 20; i++) app.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        // Twenty more steps from 16 stop at max-zoom 30 instead of going past it, and the seek bar
        // then sits at 100.
        assertEquals(30, params().getZoom());
        assertEquals(100, sb.getProgress());
        for (int i = 0; i < 40; i++) app.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        // Forty steps back stop at index 0.
        assertEquals(0, params().getZoom());
    }

    @Test
    public void flashTogglesTorchAndHidesWithoutIt() {
        Pocketlns app = start();
        click(app, R.id.flash);
        assertEquals("torch", params().getFlashMode());
        assertEquals(R.drawable.on, icon(app, R.id.flash));
        click(app, R.id.flash);
        assertEquals("off", params().getFlashMode());
        assertEquals(R.drawable.off, icon(app, R.id.flash));
        // This leaves off as the only supported flash mode, so the next click, which asks for
        // torch, finds it unsupported.
        params().set("flash-mode-values", "off");
        click(app, R.id.flash);
        assertEquals("Flash tourch mode  Unavailable.Disabling feature.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, app.findViewById(R.id.flash).getVisibility());
    }

    @Test
    public void effectsPanelTogglesAndEachButtonSetsItsEffect() {
        Pocketlns app = start();
        click(app, R.id.Effect);
        assertEquals(View.VISIBLE, app.findViewById(R.id.container).getVisibility());
        click(app, R.id.e7);
        assertEquals("sepia", params().getColorEffect());
        // This narrows the supported effects so that aqua, behind e1, is refused while the current
        // sepia stays applied.
        params().set("effect-values", "none,sepia");
        click(app, R.id.e1);
        assertEquals("aqua not available.Disabling feature.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, app.findViewById(R.id.e1).getVisibility());
        assertEquals("sepia", params().getColorEffect());
        click(app, R.id.Effect);
        assertEquals(View.GONE, app.findViewById(R.id.container).getVisibility());
    }

    @Test
    public void focusCyclesFixedInfinityMacroAuto() {
        Pocketlns app = start();
        // Start leaves focus on auto, so four clicks walk the cycle once and land back on auto.
        String[] modes = {"fixed", "infinity", "macro", "auto"};
        int[] icons = {R.drawable.fixed, R.drawable.inff, R.drawable.mf, R.drawable.af};
        for (int i = 0; i < 4; i++) {
            click(app, R.id.focus);
            assertEquals(modes[i], params().getFocusMode());
            assertEquals(icons[i], icon(app, R.id.focus));
        }
    }

    @Test
    public void tapToFocusToastsFocusingThenFocused() {
        Pocketlns app = start();
        click(app, R.id.fc);
        assertEquals("Focusing", ShadowToast.getTextOfLatestToast());
        // This simulates the camera finishing a successful focus, and the app's callback then
        // shows the second toast.
        camera().invokeAutoFocusCallback(true, CameraSurfaceView.camera);
        assertEquals("Focused", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freezeShowsTheFrameAndStopsThePreviewUntilTappedAgain() {
        Pocketlns app = start();
        // Freezing needs a stored preview frame; without one the click only shows an error toast,
        // as the shutter test shows.
        frame();
        click(app, R.id.frz);
        assertEquals(View.VISIBLE, app.findViewById(R.id.frzimg).getVisibility());
        assertNotNull(((ImageView) app.findViewById(R.id.frzimg)).getDrawable());
        // fr1 marks the frozen state and fr the live one.
        assertEquals(R.drawable.fr1, icon(app, R.id.frz));
        assertFalse(camera().isPreviewing());
        click(app, R.id.frz);
        assertEquals(View.INVISIBLE, app.findViewById(R.id.frzimg).getVisibility());
        assertEquals(R.drawable.fr, icon(app, R.id.frz));
        assertTrue(camera().isPreviewing());
    }

    @Test
    public void shutterFocusesFirstBlocksOtherFeaturesThenSavesTheJpeg() {
        Pocketlns app = start();
        click(app, R.id.frz);
        assertEquals("Unable tofreeze try again ", ShadowToast.getTextOfLatestToast());
        frame();
        click(app, R.id.shutter);
        // The shutter only asks for focus. The preview keeps running, and no file is written until
        // the focus callback fires.
        assertTrue(camera().hasRequestedAutoFocus());
        assertTrue(camera().isPreviewing());
        // While the picture is pending, flash, an effect, focus and the gallery each answer with
        // the BLOCKED toast. The toast is reset before each click so that an earlier one cannot
        // pass the check.
        int[] blocked = {R.id.flash, R.id.e7, R.id.focus, R.id.gal};
        for (int id : blocked) {
            ShadowToast.reset();
            click(app, id);
            assertEquals(BLOCKED, ShadowToast.getTextOfLatestToast());
        }
        app.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        // The volume key is refused too, so zoom stays at 17. The checks after it show that no
        // refused click changed flash, effect or focus, and that the gallery never opened.
        assertEquals(17, params().getZoom());
        assertEquals("off", params().getFlashMode());
        assertEquals("none", params().getColorEffect());
        assertEquals("auto", params().getFocusMode());
        assertNull(started(app));
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // A successful focus callback completes the snap. The stored frame becomes one decodable
        // JPEG in the public Pictures folder, and the save toast names its path.
        camera().invokeAutoFocusCallback(true, CameraSurfaceView.camera);
        File[] saved = pictures.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        assertNotNull(BitmapFactory.decodeFile(saved[0].getPath()));
        assertEquals("Saved to " + saved[0].getPath(), ShadowToast.getTextOfLatestToast());
        // The block is lifted after the save, so focus moves on from auto to fixed again.
        click(app, R.id.focus);
        assertEquals("fixed", params().getFocusMode());
    }

    @Test
    public void galleryAndPrivacyPolicyOpenTheirPages() {
        Pocketlns app = start();
        click(app, R.id.gal);
        Intent gallery = started(app);
        assertEquals(Intent.ACTION_VIEW, gallery.getAction());
        // The gallery opens as a VIEW of the external images content URI, while the policy button
        // opens whatever privacyUrl holds.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
        click(app, R.id.pripo);
        assertEquals(app.privacyUrl, started(app).getDataString());
    }

    /** Gives the host a Wi-Fi network, connected or not, and a disconnected mobile one. */
    static void network(Pocketlns app, boolean wifiConnected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        String[] names = {"MOBILE", "WIFI"};
        // type runs over 0 and 1, which are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI, so
        // names[type] pairs each type with its name.
        for (int type = 0; type < 2; type++) {
            boolean connected = type == ConnectivityManager.TYPE_WIFI && wifiConnected;
            NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
            // This is set by reflection so that getTypeName reports MOBILE or WIFI for each entry.
            ReflectionHelpers.setField(info, "mTypeName", names[type]);
            shadowOf(cm).setNetworkInfo(type, info);
        }
    }

    @Test
    public void storeLinksOpenOnlyWithANetwork() {
        Pocketlns app = start();
        network(app, false);
        click(app, R.id.remadd);
        // With no connected network, the click only shows a toast and starts nothing.
        assertEquals("Internet connection not available", ShadowToast.getTextOfLatestToast());
        assertNull(started(app));
        network(app, true);
        click(app, R.id.remadd);
        // Once Wi-Fi is up, the button and the Remo, mr and rate menu items each open a market:
        // link.
        assertEquals("market://details?id=mellerex.plnsfull", started(app).getDataString());
        shadowOf(app).clickMenuItem(R.id.Remo);
        assertEquals("market://details?id=mellerex.plnsfull", started(app).getDataString());
        shadowOf(app).clickMenuItem(R.id.mr);
        assertEquals("market://search?q=pub:\"Induction Labs\"", started(app).getDataString());
        shadowOf(app).clickMenuItem(R.id.rate);
        assertEquals("market://details?id=mellerex.plns", started(app).getDataString());
    }

    @Test
    public void shareSendsTheStoreLinkThroughAChooser() {
        Pocketlns app = start();
        shadowOf(app).clickMenuItem(R.id.share);
        Intent chooser = started(app);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the SEND intent in EXTRA_INTENT. Its text is exactly the store link,
        // with nothing ahead of it.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("market://details?id=mellerex.plns", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pauseReleasesTheCameraAndResumeReopensIt() {
        start();
        Camera first = CameraSurfaceView.camera;
        // Pausing releases the camera and clears the static field. Resuming opens a fresh camera
        // and restarts the preview without any new surface callback.
        StartApp.controller.pause();
        assertNull(CameraSurfaceView.camera);
        assertTrue(((ShadowCamera) Shadow.extract(first)).isReleased());
        StartApp.controller.resume();
        assertNotNull(CameraSurfaceView.camera);
        assertTrue(camera().isPreviewing());
    }
}
