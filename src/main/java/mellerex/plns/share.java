/*
 * Holds two helpers. One saves a bitmap as a full-quality JPEG in the public Pictures folder and
 * reports the outcome in a toast. The other opens a share chooser whose text ends in the app's
 * store link.
 */
package mellerex.plns;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class share {
// Writes the picture at once, as the caller recycles it right after, and hands the file to the
// media scanner so the gallery lists it.
static void savetosd(Bitmap b,Context c){
File dir=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES); dir.mkdirs();
// The name is the current time down to the millisecond. Locale.US keeps the digits ASCII whatever
// the device's language.
File f=new File(dir,new SimpleDateFormat("yyyyMMdd_HHmmss_SSS",Locale.US).format(new Date())+".jpg");
try{FileOutputStream out=new FileOutputStream(f); b.compress(Bitmap.CompressFormat.JPEG,100,out); out.close();
// When the scanner is not connected, the file is still written and the success toast still shows,
// but the file is not handed on for indexing.
if(Pocketlns.scanner.isConnected())Pocketlns.scanner.scanFile(f.getAbsolutePath(),"image/jpeg");
Toast.makeText(c,"Saved to "+f.getAbsolutePath(),Toast.LENGTH_LONG).show();}
catch(Exception e){Toast.makeText(c,"Unable to save the picture",Toast.LENGTH_LONG).show();}}
// Sends the text followed by the app's store link.
static void share_post(String text){
Intent i=new Intent(Intent.ACTION_SEND); i.setType("text/plain");
i.putExtra(Intent.EXTRA_TEXT,text+"market://details?id=mellerex.plns");
Pocketlns.contex.startActivity(Intent.createChooser(i,"Share via"));}}
