/*
 * Activity that builds the camera screen and wires every control to the camera held in
 * CameraSurfaceView's static field. Zoom buttons, the seek bar and the volume keys move the shared
 * _zoom index through zoom(). Other buttons change flash, focus mode and color effect through
 * Camera.Parameters, and the shutter optionally focuses, takes a picture and hands the bitmap to
 * share.savetosd. The static blocked flag is raised while a picture is pending, and most controls
 * show a toast and do nothing until the picture callback clears it. The camera is reopened in
 * onResume and released in onPause and onDestroy.
 */
package mellerex.plns;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class Pocketlns extends Activity
{private static boolean blocked; private ImageView removeAdsView;
/**
 * _flash mirrors the torch toggle. previewFrozen is true while the frozen image covers the
 * preview.
 */
public static int prog=0; private boolean _flash,previewFrozen;
/**
 * contex points to the latest activity instance. Static methods use it for toasts, intents and
 * system services.
 */
private CameraSurfaceView cameraView; static Pocketlns contex;
public static View v1; public static SeekBar sb;
public static boolean recived,loop; public static String str;
/**
 * Each name is a camera color-effect value. Index i matches effectButtons[i], since effects(i)
 * looks up effectNames[i].
 */
private Button[] effectButtons=new Button[9]; private String []effectNames={"aqua","blackboard","mono","negative","none","posterize","sepia","solarize","whiteboard"};
public static ImageView flashView,freezeView,galleryView,focusView,shutterView,effectView,autofocusView,frozenView;
/**
 * freezeState alternates between 0 (live) and 1 (frozen).
 */
static int freezeState=0;static ProgressDialog dialog; 
/**
 * maxzoom is 50 only until surfaceCreated replaces it with the camera's own maximum. zoom() keeps
 * _zoom within 0..maxzoom.
 */
static final int minzoom=0; static int maxzoom =50; public static int zoomid;
/**
 * focusMode runs 0..3, and 0 means auto focus, which makes shutter() focus before capturing.
 */
static int _zoom,focusMode=0; static Bitmap lastPicture; 
ImageView privacyView;
Canvas canvas=new Canvas();
/**
 * Opens privacyUrl with request code 1. onActivityResult acts only on code 5, so nothing happens
 * on return, and a missing handler is ignored.
 */
public void PrivacyPolicy() {
    try {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(privacyUrl));
        contex.startActivityForResult(i,1);
    }catch(Exception ex){}
}
 
/**
 * Must run before setContentView, because requestWindowFeature is rejected once content is set.
 * body() calls it first.
 */
void setfullscreen(){ setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
 requestWindowFeature(Window.FEATURE_NO_TITLE); getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); }
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);  contex=this; 
	// Resets the shared static flags before body() builds the UI.
	recived=true;loop=true;str="...";freezeState=0;  body(); }
@Override
public void onResume() {
super.onResume();        
// The scanner connects on each resume and is disconnected in onPause.
scanner= new MediaScannerConnection(Pocketlns.this, null); scanner.connect();
// onPause released the camera, so the freeze state is reset to live and the camera is reopened
// here when needed.
previewFrozen=false;freezeState=0;freezeView.setImageResource(R.drawable.fr);frozenView.setVisibility(View.INVISIBLE); if(CameraSurfaceView.camera==null){    try {
CameraSurfaceView.camera = Camera.open(); Thread.sleep(1000);
CameraSurfaceView.camera.setPreviewDisplay(CameraSurfaceView.holder); CameraSurfaceView.camera.startPreview();
} catch (Exception e) {
}
  if(CameraSurfaceView.camera==null)
{alertmgr.show(1);}
}}static MediaScannerConnection scanner;

public static final String pubID = "YOUR_ADMOB_PUBLISHER_ID"; 
public static AdView adView;
@SuppressWarnings("deprecation")
public void body()
{blocked=false;setfullscreen(); setContentView(R.layout.main); 
adView = new AdView(this, AdSize.BANNER, pubID);
AdRequest request=new AdRequest();
privacyView=(ImageView)findViewById(R.id.pripo);
privacyView.setOnClickListener(new OnClickListener() {
	 public void onClick(View v) {PrivacyPolicy();
	}});
request.setTesting(true);
adView.loadAd(request);  
RelativeLayout layout = (RelativeLayout)findViewById(R.id.add);
layout.addView(adView);
// The view's surface callbacks open the camera and start the preview once it is attached.
cameraView = new CameraSurfaceView(contex);
RelativeLayout cam=(RelativeLayout )findViewById(R.id.camera);
cam.addView(cameraView,cam.getBottom());
ZoomControls  z=(ZoomControls)findViewById(R.id.zoom);
z.setOnZoomInClickListener(new OnClickListener() {  @Override
public void onClick(View v) {
zoom(1);}});
z.setOnZoomOutClickListener(new OnClickListener() {  @Override
public void onClick(View v) {
zoom(2);}});
flashView=(ImageView)findViewById(R.id.flash); flashView.setOnClickListener(new OnClickListener() {
public void onClick(View v) {flash();} });	
focusView=(ImageView)findViewById(R.id.focus); focusView.setOnClickListener(new OnClickListener() {
public void onClick(View v) {focus();}});	
// Button i calls effects(i), which uses effectNames[i], so the layout ids e1..e9 follow the order
// of the name array.
effectButtons[0]=(Button)findViewById(R.id.e1);effectButtons[0].setOnClickListener(new OnClickListener() {
public void onClick(View v) {effects(0);}});
effectButtons[1]=(Button)findViewById(R.id.e2);effectButtons[1].setOnClickListener(new OnClickListener() {
public void onClick(View v) {effects(1);}});
effectButtons[2]=(Button)findViewById(R.id.e3);effectButtons[2].setOnClickListener(new OnClickListener() {
public void onClick(View v) {effects(2);}});
effectButtons[3]=(Button)findViewById(R.id.e4);effectButtons[3].setOnClickListener(new OnClickListener() {
public void onClick(View v) {effects(3);}});
effectButtons[4]=(Button)findViewById(R.id.e5);effectButtons[4].setOnClickListener(new OnClickListener() {
public void onClick(View v) {effects(4);}});
effectButtons[5]=(Button)findViewById(R.id.e6);effectButtons[5].setOnClickListener(new OnClickListener() {
public void onClick(View v) {effects(5);}});
effectButtons[6]=(Button)findViewById(R.id.e7);effectButtons[6].setOnClickListener(new OnClickListener() {
public void onClick(View v) {effects(6);}});
effectButtons[7]=(Button)findViewById(R.id.e8);effectButtons[7].setOnClickListener(new OnClickListener() {
public void onClick(View v) {effects(7);}});
effectButtons[8]=(Button)findViewById(R.id.e9);effectButtons[8].setOnClickListener(new OnClickListener() {
public void onClick(View v) {effects(8);}});
shutterView=(ImageView)findViewById(R.id.shutter);shutterView.setOnClickListener(new OnClickListener() {
public void onClick(View v) {shutter();}});
effectView=(ImageView)findViewById(R.id.Effect);effectView.setOnClickListener(new OnClickListener() {
public void onClick(View v) {toggleEffects();}});
freezeView=(ImageView)findViewById(R.id.frz);
frozenView=(ImageView)findViewById(R.id.frzimg);freezeView.setOnClickListener(new OnClickListener() {
public void onClick(View v) {toggleFreeze();}});
frozenView.setVisibility(View.INVISIBLE);  autofocusView=(ImageView)findViewById(R.id.fc);
autofocusView.setOnClickListener(new OnClickListener() {
public void onClick(View v) {autofocus();}});
galleryView=(ImageView)findViewById(R.id.gal);galleryView.setOnClickListener(new OnClickListener() {
public void onClick(View v) {openGallery();}});
removeAdsView=(ImageView)findViewById(R.id.remadd);removeAdsView.setOnClickListener(new OnClickListener() {
public void onClick(View v) {removeAds();}});
sb=(SeekBar)findViewById(R.id.sk);sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
public void onStopTrackingTouch(SeekBar seekBar) {}public void onStartTrackingTouch(SeekBar seekBar) {}
// fromUser filters out the setProgress calls made by zoom(), so moving the bar does not feed back
// into itself.
public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {if(CameraSurfaceView.camera!=null && fromUser)
{Camera.Parameters p=CameraSurfaceView.camera.getParameters();
// Maps bar progress 0..100 onto the camera's range. For example, max zoom 30 and progress 50 gives
// _zoom 15, and zoom(4) then applies it without moving the bar.
Pocketlns._zoom=(p.getMaxZoom()*progress)/100;
Pocketlns.zoom(4);} }});
// Flips the effect panel from whatever visibility the layout gave it.
toggleEffects(); }	
@SuppressWarnings("deprecation")
protected void removeAds(){
// Goes through openWebURL, which shows a toast when no network is connected.
openWebURL("market://details?id=mellerex.plnsfull",contex);	}
@SuppressWarnings("deprecation")
protected void openGallery() {
if(blocked){Toast.makeText(contex, "Featured blocked by active snap task ", Toast.LENGTH_LONG).show();}else{
Intent i=new Intent(Intent.ACTION_VIEW,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
contex.startActivityForResult(i,1);}}
protected void toggleFreeze() {
// Freezing needs a captured frame. The frame is scaled to the size of the Freez view, and the
// preview is stopped so the image stays still.
if(freezeState==0){
if(CameraSurfaceView.previewframe==null){Toast.makeText(contex, "Unable tofreeze try again ", Toast.LENGTH_LONG).show();return;}
previewFrozen=true;
frozenView.setImageBitmap(Bitmap.createScaledBitmap(CameraSurfaceView.previewframe,findViewById(R.id.Freez).getWidth(),findViewById(R.id.Freez).getHeight(),true));
frozenView.setVisibility(View.VISIBLE);freezeView.setImageResource(R.drawable.fr1); CameraSurfaceView.camera.stopPreview();}
// Both tests use the value from before the increment, so only one branch runs per call. The early
// return leaves the state at 0.
if(freezeState==1){previewFrozen=false;freezeView.setImageResource(R.drawable.fr);frozenView.setVisibility(View.INVISIBLE);CameraSurfaceView.camera.startPreview();}
// Increment modulo 2 makes the state alternate 0, 1, 0.
freezeState++;freezeState=freezeState%2;}
protected void toggleEffects(){if (findViewById(R.id.container).getVisibility()==View.VISIBLE) findViewById(R.id.container).setVisibility(View.GONE);
else findViewById(R.id.container).setVisibility(View.VISIBLE);}

protected void shutter() { 
if(blocked){Toast.makeText(contex, "Featured blocked by active snap task ", Toast.LENGTH_LONG).show();}else{
	// Unfreezes first because takePicture needs a running preview.
	if(previewFrozen)toggleFreeze();
Camera.PictureCallback pcb=new Camera.PictureCallback() {
public void onPictureTaken(byte[] data, Camera camera) {
Pocketlns.lastPicture = BitmapFactory.decodeByteArray(data, 0, data.length);
// The preview stops after a capture, so it is restarted here.
camera.startPreview();Pocketlns.lastPicture=Bitmap.createBitmap(Pocketlns.lastPicture);
// blocked is cleared only here, after the picture has been saved and its bitmap recycled.
share.savetosd(Pocketlns.lastPicture,contex); Pocketlns.lastPicture.recycle(); blocked=false;}};
Camera.AutoFocusCallback cb=new Camera.AutoFocusCallback() {

public void onAutoFocus(boolean success, Camera camera) {
CameraSurfaceView.camera.takePicture(null, null, pcb);}};	
// In auto mode (0) the camera focuses first and captures in the callback whether or not focus
// succeeded. Other modes capture at once. blocked is raised before either call.
if(CameraSurfaceView.camera!=null){blocked=true;if(focusMode!=0)CameraSurfaceView.camera.takePicture(null, null, pcb); else CameraSurfaceView.camera.autoFocus(cb);}}}

protected void flash() {
if(CameraSurfaceView.camera!=null){if(blocked){Toast.makeText(contex, "Featured blocked by active snap task ", Toast.LENGTH_LONG).show();}else{
// The icon and _flash flip before the camera is touched. A failure below hides the button instead
// of undoing the flip.
if(_flash){flashView.setImageResource(R.drawable.off);_flash=false;}
else{flashView.setImageResource(R.drawable.on); _flash =true;}
try {
// A null flash mode means the camera has no flash support. Torch is set only when it is listed as
// supported.
if(	CameraSurfaceView.camera.getParameters().getFlashMode()!=null){
	Camera.Parameters parameters=CameraSurfaceView.camera.getParameters(); 
		if(_flash){
				if(parameters.getSupportedFlashModes().contains("torch")){parameters.setFlashMode("torch");}
		else{Toast.makeText(contex, "Flash tourch mode  Unavailable.Disabling feature.", Toast.LENGTH_LONG).show();
		flashView.setVisibility(View.INVISIBLE);}}
		  else{parameters.setFlashMode("off");}
		 CameraSurfaceView.camera.setParameters( parameters );}	
	// Reads the mode again after setting it, so a camera with no flash hides the button.
	if(CameraSurfaceView.camera.getParameters().getFlashMode()==null){
		Toast.makeText( contex, "Flash not available.Disabling feature.", Toast.LENGTH_LONG).show();
		flashView.setVisibility(View.INVISIBLE);}}
	catch (Exception e){Toast.makeText(contex, "Flash tourch mode  Unavailable.Disabling feature.", Toast.LENGTH_LONG).show();
	
	flashView.setVisibility(View.INVISIBLE);
	}
	}}}

protected void effects(int i) 
{if(blocked){Toast.makeText(contex, "Featured blocked by active snap task ", Toast.LENGTH_LONG).show();}else
{try{if(CameraSurfaceView.camera!=null){Camera.Parameters parameters=CameraSurfaceView.camera.getParameters();
// Applies the effect only when the camera lists it. Otherwise, or on any exception, the button is
// hidden for the rest of the session.
if(parameters.getSupportedColorEffects().contains(effectNames[i])){
parameters.setColorEffect(effectNames[i]);   CameraSurfaceView.camera.setParameters(parameters);
    }else{Toast.makeText(contex, effectNames[i]+" not available.Disabling feature.", Toast.LENGTH_LONG).show();effectButtons[i].setVisibility(View.INVISIBLE);}}}
catch (Exception e) { effectButtons[i].setVisibility(View.INVISIBLE);}}}
// Cycles through auto, fixed, infinity and macro focus modes.
protected void focus() {if(blocked){Toast.makeText(contex, "Featured blocked by active snap task ", Toast.LENGTH_LONG).show();}else{
	// focusMode is incremented before the switch, so the first press moves from auto to fixed. The
	// switch is on focusMode+1, so for example 3 wraps to 0, which picks case 1 (auto) and starts
	// a focus pass.
	try {focusMode++;focusMode=focusMode%4;if(CameraSurfaceView.camera!=null){Camera.Parameters parameters=CameraSurfaceView.camera.getParameters();
switch(focusMode+1){case 1:  parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);focusView.setImageResource(R.drawable.af); CameraSurfaceView.camera.autoFocus(null);break; 
case 2:     parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);focusView.setImageResource(R.drawable.fixed); break;
  case 3: parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);focusView.setImageResource(R.drawable.inff); break;
   case 4: parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);focusView.setImageResource(R.drawable.mf); break;}

		// A failing setParameters is ignored, so the icon can show a mode the camera rejected.
		CameraSurfaceView.camera.setParameters( parameters);}}catch (Exception e) { } }}

/**
 * Shows Focusing right after the request and Focused when the callback fires, whatever the success
 * flag is.
 */
protected void autofocus() { 
		try{ if(CameraSurfaceView.camera!=null){
     CameraSurfaceView.camera.autoFocus(new Camera.AutoFocusCallback() {     
			public void onAutoFocus(boolean success, Camera camera) {
				Toast.makeText(contex,"Focused", Toast.LENGTH_SHORT).show(); }});
		Toast.makeText(contex, "Focusing", Toast.LENGTH_SHORT).show();}}
		catch(Exception e){}}

// Mode 1 zooms in, 2 zooms out, 3 steps the zoom value without applying it, 4 applies the current value.
protected static void zoom(int i) {
	 // The blocked check also applies to the zoom(3) step in CameraSurfaceView, so that step is
	 // skipped while a picture is pending.
	 if(blocked){Toast.makeText(contex, "Featured blocked by active snap task ", Toast.LENGTH_LONG).show();}else{
// Clamps at the ends. For example, with maxzoom 30 a _zoom of 30 stays 30 on zoom in, and 0 stays
// 0 on zoom out.
if(i==1||i==3){if( _zoom>=maxzoom){  _zoom=maxzoom;}else {_zoom++;}}
if(i==2){if(_zoom<=0){_zoom=0;}else { _zoom--;}} 
try{
// Mode 3 stops after the step. Only modes 1, 2 and 4 push the value to the camera.
if(i!=3)
if(CameraSurfaceView.camera!=null){
Camera.Parameters p=CameraSurfaceView.camera.getParameters();
p.setZoom(_zoom);
if(i!=4)
Pocketlns.sb.setProgress((_zoom*100)/p.getMaxZoom());
CameraSurfaceView.camera.setParameters(p);} }catch (Exception e) { } }}

/**
 * Releases the camera so other apps can open it. Each step has its own try, so a null camera does
 * not stop the rest.
 */
public void onPause() {super.onPause(); 
if(Pocketlns.scanner.isConnected())Pocketlns.scanner.disconnect();
try{CameraSurfaceView.camera.setPreviewCallback(null);}catch (Exception f){};
try{ CameraSurfaceView.camera.stopPreview();}catch (Exception s) {};
try{CameraSurfaceView.camera.release(); }catch (Exception t) {}try{
 			CameraSurfaceView.camera=null;  }catch(Exception q){}}
/**
 * Runs the same release sequence as onPause, which tolerates a camera that is already null.
 */
public void onDestroy (){super.onDestroy(); 
if(Pocketlns.scanner.isConnected())Pocketlns.scanner.disconnect();
try{CameraSurfaceView.camera.setPreviewCallback(null);}catch (Exception f){};
try{ CameraSurfaceView.camera.stopPreview();}catch (Exception s) {};
try{CameraSurfaceView.camera.release(); }catch (Exception t) {}try{
 			CameraSurfaceView.camera=null;  }catch(Exception q){}}
public boolean onCreateOptionsMenu(Menu menu){MenuInflater inflater = getMenuInflater();inflater.inflate(R.menu.menu, menu);return true;}
@SuppressWarnings("deprecation")
public boolean onOptionsItemSelected(MenuItem item) {
switch (item.getItemId()) {
     case R.id.Remo:openWebURL("market://details?id=mellerex.plnsfull",contex);break;
case R.id.share:share.share_post("");break;
case R.id.mr: openWebURL("market://search?q=pub:\"Induction Labs\"",contex);break;
case R.id.rate: openWebURL("market://details?id=mellerex.plns",contex);break;}return true;}
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
if(requestCode==5){
		Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i); try {Thread.sleep(350);
        } catch (InterruptedException ex) {}
        try{if(CameraSurfaceView.camera==null)CameraSurfaceView.camera = Camera.open(); CameraSurfaceView.camera. getParameters();
         if(CameraSurfaceView.camera==null){alertmgr.show(1);}
             CameraSurfaceView.camera.setPreviewDisplay(CameraSurfaceView.holder);CameraSurfaceView.camera.startPreview();
             }catch (Exception ex){alertmgr.show(1);}}	}

/**
 * The intent starts only when checkinter() finds a connected network. Otherwise a toast shows
 * through the static contex.
 */
public static void openWebURL( String inURL,Context context ) {
	if(checkinter()){Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( inURL ) );
	context.startActivity( browse );}
else{Toast.makeText(contex, "Internet connection not available", Toast.LENGTH_LONG).show();}} 
/**
 * Scans all network entries and returns true if any WIFI or MOBILE entry is connected. Type names
 * are compared ignoring case, and other network types do not count.
 */
private static boolean checkinter() {
    boolean HaveConnectedWifi = false;
    boolean HaveConnectedMobile = false;
    ConnectivityManager cm = (ConnectivityManager) contex.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo[] netInfo = cm.getAllNetworkInfo();
    for (NetworkInfo ni : netInfo) {
        if (ni.getTypeName().equalsIgnoreCase("WIFI"))
            if (ni.isConnected())
                HaveConnectedWifi = true;
        if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
            if (ni.isConnected())
                HaveConnectedMobile = true; }
    return HaveConnectedWifi || HaveConnectedMobile; }
/**
 * Returning true stops the system's own handling of these keys, such as the volume change. Back
 * calls alertmgr.show(2), the camera key shoots unless blocked, and any other key returns false.
 */
public boolean onKeyDown(int keyCode, KeyEvent event) {boolean handled = true;
	// Volume up zooms out and volume down zooms in.
	if (keyCode==KeyEvent.KEYCODE_VOLUME_UP){zoom(2);}else if (keyCode==KeyEvent.KEYCODE_VOLUME_DOWN){ zoom(1);}else{if(keyCode==KeyEvent.KEYCODE_BACK){alertmgr.show(2);}else
		if(keyCode==KeyEvent.KEYCODE_CAMERA){ if(!blocked)shutter(); }else{ handled = false; }}
		return handled;}
	String privacyUrl="https://privacy.example/privacy-policy/pocketlens.html";
	}
