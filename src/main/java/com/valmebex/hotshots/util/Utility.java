/*
 * Static helpers used across the app: short toasts pinned near the top of the screen, a
 * runtime-permission check that shows an explanation dialog before asking, checks of external
 * storage and network state, two small integer helpers, and a lookup of localized permission
 * explanations. Most methods are stateless and read only what they are passed and the system
 * services. The exception is the static permPrompt map, which each getPermissionPrompt call
 * rebuilds before reading from it.
 */
package com.valmebex.hotshots.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.Toast;

import com.valmebex.hotshots.R;

import java.util.HashMap;

public class Utility {
	public static String TAG = Utility.class.getSimpleName();
	public static String data;
	/**
	 * Maps a Manifest permission name to its explanation text; shared by all callers and
	 * overwritten in full on every getPermissionPrompt call, so it holds the strings formatted for
	 * the most recent showAppName.
	 */
	private static HashMap<String, String> permPrompt = new HashMap<String, String>();
	
	/**
	 * Builds the toast from the activity's application context rather than the activity itself;
	 * the Context overload below passes its argument to Toast as is.
	 */
	public static void ShowNotification(Activity act, String msg) {
		Toast toast = Toast.makeText(act.getApplicationContext(), msg,
				Toast.LENGTH_SHORT);
		// Offsets are in pixels: x stays 0 (horizontally centred by gravity), y pushes the toast
		// 130 pixels down from the top edge; the three overloads use the same placement.
		toast.setGravity(Gravity.TOP, 0, 130);
		toast.show();
	}
	
	public static void ShowNotification(Service service, String msg) {
		Toast toast = Toast.makeText(service.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 130);
		toast.show();
	}
	
	public static void ShowNotification(Context ctxt, String msg) {
		Toast toast = Toast.makeText(ctxt, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 130);
		toast.show();
	}
	
	/**
	 * Returns true at once below Android 6.0 (M), where permissions are granted at install, or
	 * when the permission is already held; otherwise shows a dialog titled p_dialog_header with
	 * p_msg and returns false without waiting for the user. The context must be an Activity, since
	 * it is cast for both the rationale check and the request, otherwise a ClassCastException is
	 * thrown.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static boolean checkPermission(final Context context, final String permission, final int request_code, String p_msg) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
				return true;
			} else {
				// Both outcomes of the rationale check lead to the same Yes/Cancel dialog, so the
				// user sees p_msg whether or not Android recommends a rationale.
				if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setCancelable(true);
					builder.setTitle(context.getString(R.string.p_dialog_header));
					builder.setMessage(p_msg);
					
					builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						
						@Override
						@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
						public void onClick(DialogInterface dialog, int which) {
							// The grant or denial is delivered later to the activity's
							// onRequestPermissionsResult, tagged with request_code; callers must
							// handle it there, because the outer method has already returned
							// false.
							ActivityCompat.requestPermissions((Activity) context, new String[] {permission}, request_code);
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						
						@Override
						@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
						public void onClick(DialogInterface dialog, int which) {
							Utility.logMessage(TAG, "User cancelled permission request");
						}
					}).show();
					
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setCancelable(true);
					builder.setTitle(context.getString(R.string.p_dialog_header));
					builder.setMessage(p_msg);
					
					builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						
						@Override
						@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions((Activity) context, new String[] {permission}, request_code);
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						
						@Override
						@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
						public void onClick(DialogInterface dialog, int which) {
							Utility.logMessage(TAG, "User cancelled permission request");
						}
					}).show();
				}
				
				// False means "not granted yet": it stays false for this call even if the user
				// grants the permission from the dialog.
				return false;
			}
		} else {
			return true;
		}
	}
	
	/**
	 * Delegates to PackageManager.hasSystemFeature with a feature name such as
	 * PackageManager.FEATURE_CAMERA; no caching, so each call asks the package manager again.
	 */
	public static boolean checkSystemFeatureAvailable(Context context, String feature) {
		return context.getPackageManager().hasSystemFeature(feature);
	}
	
	/** isBetween - Convenience method that checks if a value is between
	 * 	two other values and returns the result.
	 * 	@param value The value to be checked for
	 * 	@param minimum the lower bound of the check
	 * 	@param maximum the upper bound of the check
	 * 	@return boolean 
	 */
	public static boolean isBetween(final int value, final int minimum, final int maximum) {
		// Both bounds are inclusive: isBetween(5, 1, 5) is true, isBetween(0, 1, 5) is false, and
		// if minimum is greater than maximum the result is always false.
		if(minimum <= value && value <= maximum) {
			return true;
		} else {
			return false;
		}
	}
	
	/** getLargestNumber - Defined by its name: used to return the larger value in
	 * 	two integers passed in as arguments. If both ints are the same the number
	 * 	passed in as b will be returned.
	 * 	@param a The first int argument to check
	 * 	@param b The second int argument to check
	 * 	@return int - the larger of the two ints 
	 */
	public static int getLargestNumber(int a, int b) {
		return (a > b) ? a : b;
	}

	/* Checks if external storage is available for read and write */
	public static boolean isExternalMediaAvailable() {
		// Only MEDIA_MOUNTED counts; a read-only mount returns false, which gives the same result
		// as isExternalStorageWritable.
		String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}

	/* Checks if external storage is available to at least read */
	public static boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
	    // A read-only mount counts as readable, so this can be true while
	    // isExternalStorageWritable is false.
	    if (Environment.MEDIA_MOUNTED.equals(state) ||
	        Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	/* Checks if external storage is available for read and write */
	public static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}

	/* Checks to see if there is a functioning network connection. */
	public static boolean isNetworkOnline(Context ctx) {
		// Stays false if the connectivity lookup throws, so any failure is treated as offline.
		boolean status = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();

			// getActiveNetworkInfo returns null when there is no default network;
			// isConnectedOrConnecting also accepts a network still connecting, so true does not
			// promise that traffic can flow yet.
			if (networkInfo != null
				&& networkInfo.isConnectedOrConnecting()) {
				status = true;
			}
		} catch (Exception e) {
			Utility.logException(e, TAG);
		}

		// Every false result also shows a toast, so callers need not show their own; since it
		// calls Toast, this method must run on a thread with a Looper, such as the UI thread.
		if (!status) {
			Toast.makeText(ctx, ctx.getString(R.string.lbl_network_unavailable),
				Toast.LENGTH_SHORT).show();
		}
		return status;
	}

	/**
	 * Returns the explanation text for one permission, formatted with the app name when
	 * showAppName is true or with an empty string otherwise. The context must be an Activity,
	 * because it is cast to reach the Application used to read the strings.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static String getPermissionPrompt(Context context, String permission, boolean showAppName)
	{
		String app_name = "";
		Application app = Activity.class.cast(context).getApplication();
		
	    // When showAppName is false app_name stays "", so every format argument below is "" in
	    // that case as well.
	    if(showAppName) {
	    	app_name = app.getString(R.string.app_name);
	    }
	    
	    permPrompt.put(Manifest.permission.ACCESS_WIFI_STATE, app.getString(R.string.p_access_wifi_state, (showAppName) ? app_name : ""));
		permPrompt.put(Manifest.permission.ACCESS_NETWORK_STATE, app.getString(R.string.p_access_network_state, (showAppName) ? app_name : ""));
		permPrompt.put(Manifest.permission.READ_CONTACTS, app.getString(R.string.p_read_contacts, (showAppName) ? app_name : ""));
		permPrompt.put(Manifest.permission.WRITE_CONTACTS, app.getString(R.string.p_write_contacts, (showAppName) ? app_name : ""));
		permPrompt.put(Manifest.permission.READ_EXTERNAL_STORAGE, app.getString(R.string.p_read_external_storage, (showAppName) ? app_name : ""));
		permPrompt.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, app.getString(R.string.p_write_external_storage, (showAppName) ? app_name : ""));
		permPrompt.put(Manifest.permission.ACCESS_NETWORK_STATE, app.getString(R.string.p_access_network_state, (showAppName) ? app_name : ""));
		permPrompt.put(Manifest.permission.ACCESS_WIFI_STATE, app.getString(R.string.p_access_wifi_state, (showAppName) ? app_name : ""));
		permPrompt.put(Manifest.permission.ACCOUNT_MANAGER, app.getString(R.string.p_manage_accounts, (showAppName) ? app_name : ""));
		permPrompt.put(Manifest.permission.WRITE_SYNC_SETTINGS, app.getString(R.string.p_write_sync_settings, (showAppName) ? app_name : ""));
		permPrompt.put(Manifest.permission.INTERNET, app.getString(R.string.p_internet, (showAppName) ? app_name : ""));
		permPrompt.put(Manifest.permission.VIBRATE, app.getString(R.string.p_vibrate, (showAppName) ? app_name : ""));
		permPrompt.put(Manifest.permission.WAKE_LOCK, app.getString(R.string.p_wake_lock, (showAppName == false) ? "" : app_name));
		permPrompt.put(Manifest.permission.CAMERA, app.getString(R.string.p_camera, (showAppName == false) ? "" : app_name));

		// A permission with no entry in the map, for example ACCESS_FINE_LOCATION, yields ""
		// rather than null.
		return (permPrompt.containsKey(permission)) ? permPrompt.get(permission) : "";
	}

	/******************************** Begin Logging Methods ********************************/
	public static void logMessage(String tag, String message) {
	}

	public static void logException(Exception t, String tag) {
	}

	public static void logOutOfMemoryError(Error t, String tag) {
	}
}
