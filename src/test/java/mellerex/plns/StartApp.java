/*
 * Shared harness for the Robolectric tests. DeviceCamera stands in for the framework camera, so
 * every opened camera reports one fixed set of device capabilities, and a flag can make the camera
 * unavailable. start clears the app's static state, runs the activity lifecycle, then feeds the
 * preview surface the callbacks Robolectric never sends on its own. frame, click and idle let
 * tests push a preview frame and let posted main-thread work run. The screen test prints the view
 * tree and camera state for inspection.
 */
package mellerex.plns;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** Starts the app as the launcher would, on the camera stand-in, and prints its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.DeviceCamera.class)
public class StartApp {
    /**
     * These are flattened camera parameters, key=value pairs split by semicolons, as
     * Camera.Parameters.unflatten reads them. The 31 zoom ratios give indexes 0 to 30, matching
     * max-zoom.
     */
    static final String DEVICE = "preview-size=640x480;preview-size-values=640x480;"
            + "zoom-supported=true;zoom=0;max-zoom=30;zoom-ratios=100,110,120,130,140,150,160,170,"
            + "180,190,200,210,220,230,240,250,260,270,280,290,300,310,320,330,340,350,360,370,380,390,400;"
            + "effect=none;effect-values=aqua,blackboard,mono,negative,none,posterize,sepia,solarize,whiteboard;"
            + "flash-mode=off;flash-mode-values=off,torch;"
            + "focus-mode=auto;focus-mode-values=auto,fixed,infinity,macro";

    /** The device's camera: each camera it opens has the device's values; none opens when absent. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * This is static, so it outlives a test, and tests that set it must clear it afterwards.
         */
        static boolean absent;

        @Implementation
        protected static Camera open() {
            return absent ? null : ShadowCamera.open();
        }

        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters p = super.getParameters();
            // The device values are filled in only while max-zoom is missing, that is, on the
            // first read. Later reads therefore keep what the app and the tests set instead of
            // falling back to the defaults.
            if (p.get("max-zoom") == null) p.unflatten(DEVICE);
            return p;
        }
    }

    static ActivityController<Pocketlns> controller;

    /** Starts the app as a new process: create, start, resume, visible, then the preview surface. */
    static Pocketlns start() {
        // The app keeps camera, frame, zoom and focus state in static fields that outlive one
        // activity, so each start clears them before building a new activity.
        CameraSurfaceView.camera = null;
        CameraSurfaceView.previewframe = null;
        Pocketlns._zoom = 0;
        Pocketlns.maxzoom = 50;
        Pocketlns.focusMode = 0;
        // This runs create, start, resume and visible in the order a launch would.
        controller = Robolectric.buildActivity(Pocketlns.class).create().start().resume().visible();
        Pocketlns app = controller.get();
        CameraSurfaceView view = (CameraSurfaceView) CameraSurfaceView.surfaceView;
        // Robolectric never creates the surface, so the two callbacks are called by hand, created
        // before changed.
        view.surfaceCreated(CameraSurfaceView.holder);
        view.surfaceChanged(CameraSurfaceView.holder, PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
        // This runs the tasks the app posted to the main looper during start.
        idle();
        return app;
    }

    static ShadowCamera camera() {
        return Shadow.extract(CameraSurfaceView.camera);
    }

    /** Delivers one 640x480 NV21 preview frame. */
    static void frame() {
        // 640*480*3/2 = 460800 bytes: a full-size Y plane plus NV21's half-size interleaved
        // chroma, matching the 640x480 preview size.
        camera().invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Pocketlns app, int id) {
        click(app.findViewById(id));
    }

    static void click(View view) {
        view.performClick();
        // Idling after the click lets posted work and toasts complete before the test checks them.
        idle();
    }

    @Test
    public void screen() {
        Pocketlns app = start();
        frame();
        print(app.getWindow().getDecorView(), "");
        Camera.Parameters p = CameraSurfaceView.camera.getParameters();
        System.out.println("camera: previewing=" + camera().isPreviewing() + " zoom=" + p.getZoom()
                + " flash=" + p.getFlashMode() + " effect=" + p.getColorEffect() + " focus=" + p.getFocusMode()
                + " frame=" + (CameraSurfaceView.previewframe != null));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog: " + (dialog == null ? null : shadowOf(dialog).getMessage()));
    }

    static void print(View v, String indent) {
        String line = indent + v.getClass().getSimpleName();
        // Only ids whose top byte is 0x7f, the app's own resource package, get their entry names
        // printed. For example, 0x7f080012 >> 24 is 0x7f, while framework ids start with 0x01.
        if (v.getId() > 0 && v.getId() >> 24 == 0x7f) line += " " + v.getResources().getResourceEntryName(v.getId());
        line += v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " gone" : " invisible";
        if (v instanceof TextView) line += " \"" + ((TextView) v).getText() + "\"";
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            int res = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
            // A drawable not built from a resource reports 0, so it prints as (image).
            line += res > 0 ? " @" + v.getResources().getResourceEntryName(res) : " (image)";
        }
        System.out.println(line);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
