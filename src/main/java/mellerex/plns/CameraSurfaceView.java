/*
 * Hosts the camera preview and holds the camera in static fields that Pocketlns also reads,
 * reopens and releases. When the surface is created it opens the camera, sets up the zoom fields
 * and points the preview at the surface. Each preview frame is turned into a bitmap and kept in
 * previewframe, which the activity shows when the picture is frozen. The camera is released when
 * the surface is destroyed.
 */
package mellerex.plns;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback,Camera.PreviewCallback{
	/**
	 * These are static so the activity's static methods can use them without an instance.
	 * previewframe stays null until the first frame arrives.
	 */
	static Camera camera;static SurfaceView surfaceView;static SurfaceHolder holder;static Bitmap previewframe=null;
	@SuppressWarnings("deprecation")
	public CameraSurfaceView(Context context) {
		super(context); surfaceView = this;  holder = getHolder(); 
		// The push-buffer type is needed for camera preview on older platform levels. Newer levels
		// ignore it.
		holder.addCallback(this); holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); } 
	 public void onPreviewFrame(byte[] data, android.hardware.Camera c) {
			// A null frame clears previewframe, and toggleFreeze refuses to freeze while it is
			// null.
			if(data != null && c != null)
			{previewframe=bytetobmp(data,c);} else { previewframe=null; } } 
	 // Converts an NV21 preview frame to a bitmap via JPEG compression.
	 static Bitmap bytetobmp(byte[] data,Camera c)
	 {
		  Bitmap bitmap=null; if(data != null && c != null)
		  {Camera.Parameters p=c.getParameters();
		  // The NV21 buffer is read with the current preview size, so the buffer must match it,
		  // for example 640x480 giving a Rect of (0,0,640,480).
		  int width=p.getPreviewSize().width; int height=p.getPreviewSize().height;
		  ByteArrayOutputStream outstr=new ByteArrayOutputStream();
		  Rect rect = new Rect(0, 0, width,height);
		  YuvImage yuvimage=new YuvImage(data,ImageFormat.NV21,width,height,null);
		  yuvimage.compressToJpeg(rect,100,outstr);
		  bitmap=BitmapFactory.decodeByteArray(outstr.toByteArray(),0, outstr.size());}
		  return bitmap; } 
	public void surfaceCreated(SurfaceHolder holder) {try{
		// Waits one second on the calling thread before opening the camera.
		try {Thread.sleep(1000);
		} catch (InterruptedException e1) { e1.printStackTrace(); }
		   try { camera = Camera.open(); Camera.Parameters p=camera.getParameters(); 
		   // zoomid is the middle index of the ratio list (31 ratios give 15), and _zoom starts there.
		   Pocketlns.maxzoom=p.getMaxZoom(); Pocketlns.zoomid=p.getZoomRatios().size()/2;
		   Pocketlns._zoom=Pocketlns.zoomid; camera.setPreviewCallback(this);}
		  catch (Exception e) { }
		  // When open fails, camera stays null and the calls in the next block throw into its
		  // catch.
		  if(camera==null){alertmgr.show(1);}
		  try{        setCameraParameters();  camera.setPreviewDisplay(holder); }			
		  catch(Exception ex){alertmgr.show(1);}
		}catch(Exception e){alertmgr.show(1);} }		
	private void setCameraParameters() {
		   Camera.Parameters parameters = camera.getParameters();
		   // zoom(3) steps _zoom up by one without touching the camera, and then that value is
		   // set. Both surfaceCreated and surfaceChanged call this, so a middle index of 15
		   // becomes 16 and then 17.
		   Pocketlns.zoom(3); parameters.setZoom(Pocketlns._zoom); 
		   try{ camera.setParameters(parameters ); } catch (Exception f){ } }
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Reopens the camera when it is null, for example after surfaceDestroyed or onPause
		// released it.
		if (camera == null) { try {camera = Camera.open();}
		catch (Exception f) { if(camera==null){alertmgr.show(1);} } 
		if(camera==null){ return; } }
		try{setCameraParameters(); camera.startPreview();
		// A newly opened camera has no preview callback, so it is registered again.
		camera.setPreviewCallback(this);
			}catch (Exception e) {} }
	
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Each step has its own try, so a failing stopPreview still lets release and the reset to
		// null run.
		if (camera != null) { try{camera.stopPreview();} catch (Exception s) {};
		try{ camera.release(); }catch (Exception e) { } try{
		camera = null;}catch (Exception e) { }} }
	
	
	public Camera getCamera(){return camera;}}
