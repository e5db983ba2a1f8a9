/*
 * Builds and shows one of two dialogs on the activity held in Pocketlns.contex. Both share one
 * listener that finishes that activity, and the camera dialog's retry button opens the system list
 * of installed apps for a result.
 */
package mellerex.plns;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public class alertmgr {
// 1 tells that the camera could not be opened, 2 asks before leaving the app.
static void show(int i){ AlertDialog.Builder b=new AlertDialog.Builder(Pocketlns.contex);
DialogInterface.OnClickListener exit=new DialogInterface.OnClickListener() {
public void onClick(DialogInterface d, int w) {Pocketlns.contex.finish();}};
// Any code other than 1 gets the leave prompt, not only 2.
if(i==1){b.setTitle("Camera unavailable").setMessage("Unable to open the camera. It may be in use by another app.")
.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
// Pocketlns.onActivityResult answers request code 5 by relaunching and reopening the camera.
public void onClick(DialogInterface d, int w) {
Pocketlns.contex.startActivityForResult(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS),5);}})
.setNegativeButton("Exit",exit);}
else{b.setTitle("Exit").setMessage("Do you want to leave?").setPositiveButton("Exit",exit).setNegativeButton("Cancel",null);}
b.show();}}
