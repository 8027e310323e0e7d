/*
 * Drives Android runtime permission requests for an Activity context and keeps per-permission
 * state in a private SharedPreferences file. A permission counts as granted only when its stored
 * requested flag is set and, on API 23 and up, the system check also grants it; below API 23 every
 * permission counts as granted and requestPermissions does nothing. requestPermissions collects
 * names, then seekPermissions builds pUnasked from the ungranted ones with PermissionsData and
 * asks the system at once. Each dialog records its kind in mActiveDialog, and onClick reads that
 * entry back to decide whether to request every unasked permission, only those needing no
 * rationale, or to store the future-request flag.
 */
package com.valmebex.hotshots.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.valmebex.hotshots.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registered as the click listener of every dialog it builds, so one onClick serves all three
 * dialog kinds.
 */
public class RuntimePermission implements DialogInterface.OnClickListener {

    // An object to keep track of what the Activity or Fragment has yet to request from android
    public class PermissionsObject {
        /**
         * Parallel arrays: index i of each array describes the same permission, and all four share
         * the constructor's size, so an entry left unfilled stays false, null or 0.
         */
        boolean[] mShowRationale;
        String[] mPermissionPrompts;
        String[] mPermissionsToGet;
        int[] mRequestCodes;

        PermissionsObject(int size) {
            mRequestCodes = new int[size];
            mPermissionPrompts = new String[size];
            mPermissionsToGet = new String[size];
            mShowRationale = new boolean[size];
        }
    }

    private static final String TAG = "RuntimePermission";

    // Keys of the active dialog map and the shared preference key for the future request flag
    private static final String PERMISSION_REQUEST = "PermissionRequest";
    private static final String FUTURE_REQUEST = "FutureRequest";
    /**
     * Stored in the same preferences file as the per-permission flags; it reads as false until
     * written.
     */
    private static final String FUTURE_PERMISSION_REQUEST = "com.valmebex.hotshots.future_request";
    private static final String RATIONALE_REQUEST = "PermissionRationale";


    // The dialog is only expected to appear at one time in this class
    private AlertDialog mDialog = null;

    // For keeping track of the type of dialog currently visible  Only one dialog should be visible
    // at a time
    private Map<String, Boolean> mActiveDialog =  new HashMap<>();

    private Context mContext;  // The activity or fragment context
    private SharedPreferences mPreferences;  // For storing the status of an additional permissions and according status

    // Permissions that have been shown rationale before but user still rejected
    private List<String> mPermissionsRejected;
    private List<String> mPermissions;  // The total permissions to request
    private List<String> mPermissionsToRequest; // The permissions to request at a particular time
    private PermissionsObject pUnasked; // keeping track of which permissions have not been asked for
    /**
     * Subset of pUnasked whose rationale flag is false, built when the rationale dialog is
     * declined.
     */
    private PermissionsObject pNoRationale;

    /**
     * mContext must be an Activity whenever a request or rationale check runs, because those steps
     * cast it; this constructor starts with no permissions listed.
     */
    public RuntimePermission(Context ctxt) {
        mContext = ctxt;
        mPreferences = mContext.getSharedPreferences("com.valmebex.hotshots.pref", Context.MODE_PRIVATE);

        mPermissionsToRequest = new ArrayList<>();
        mPermissionsRejected = new ArrayList<>();
        mPermissions = new ArrayList<>();

        initActiveDialogMap();
    }

    /**
     * The active-dialog map is set up whether or not permissions are given.
     */
    public RuntimePermission(Context ctxt, String[] permissions) {
        // Same setup as the one-argument constructor; a null or empty array leaves mPermissions
        // empty.
        mContext = ctxt;
        mPreferences = mContext.getSharedPreferences("com.valmebex.hotshots.pref", Context.MODE_PRIVATE);

        mPermissionsToRequest = new ArrayList<>();
        mPermissionsRejected = new ArrayList<>();
        mPermissions = new ArrayList<>();

        if (permissions != null && permissions.length != 0) {
            mPermissions.addAll(Arrays.asList(permissions));
        }
        initActiveDialogMap();
    }

    /**
     * Deletes the preference stored under the exact permission string and writes it synchronously,
     * so a read right after sees the change; a failing edit is logged and the method carries on.
     */
    private void clearFlagAsRequested(@NonNull String permission) {
        try {

            // Put the shared preference in edit mode
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.remove(permission);  // Clears the argument's permission flag
            editor.commit();  // Commit synchronously
        } catch (Exception e) {
            Utility.logException(e, TAG);
        }
        mPreferences.edit().commit();

        Utility.logMessage(TAG, "After commit / edit Contains permission: " + mPreferences.contains(permission));
    }

    /**
     * Keeps, in input order, each permission getHasPermission reports as not granted; an empty
     * array gives an empty list.
     */
    private List<String> findAllUngrantedPermissions(@NonNull String[] permissions) {
        List<String> results = new ArrayList<>();
        if (permissions.length >= 1) {

            for (String permission : permissions) {

                if (!getHasPermission(permission)) {
                    results.add(permission);
                }
            }
        }
        return results;
    }

    /**
     * Keeps permissions whose requested flag is set yet the system check still denies on API 23
     * and up; below API 23 none qualify because getHasPermission is then true.
     */
    private List<String> findRejectedPermissions(@NonNull String[] permissions) {
        List<String> results = new ArrayList<>();
        if (permissions.length >= 1) {

            for (String permission : permissions) {

                if (!getHasPermission(permission) && hasRequested(permission)) {
                        results.add(permission);
                }
            }
        }
        return results;
    }

    /**
     * Below API 23 hasRequested is always true, so this returns an empty list there.
     */
    private List<String> findUnAskedPermissions(@NonNull String[] permissions ) {
        List<String> results = new ArrayList<>();

        for (String permission : permissions) {
            if (!hasRequested(permission)) {
                results.add(permission);
            }
        }
        return results;
    }

    /**
     * Same filter as findAllUngrantedPermissions, without the length check, which changes nothing
     * for an empty array.
     */
    private List<String> findUnGrantedPermissions(@NonNull String[] permissions) {
        List<String> results = new ArrayList<>();

        for (String permission : permissions) {
            if (!getHasPermission(permission)) {
                results.add(permission);
            }
        }
        return results;
    }

    /**
     * Shows the cancelable dialog that asks whether to request again, and marks FUTURE_REQUEST
     * active so onClick stores the answer through setDisplayFutureDialog.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void generateFutureRequestsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(true); // User can cancel the dialog in any way
        builder.setTitle(mContext.getString(R.string.p_dialog_header));
        builder.setMessage(mContext.getString(R.string.denied_rationale));
        builder.setPositiveButton(android.R.string.yes, this);
        builder.setNegativeButton(R.string.cancel, this)
                .setNegativeButton(R.string.cancel, this);

        mDialog = builder.create();
        mDialog.show();
        // Must follow show so the map names this dialog when a button is pressed; it also clears
        // every other kind.
        setActiveDialogMapEntry(FUTURE_REQUEST);
    }

    /**
     * Builds one cancelable yes/cancel dialog listing a description per permission, so
     * permissionDescriptions needs at least as many entries as permissions. With an empty
     * permissions array nothing is shown and the map stays as it was.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void generatePermissionRequestDialog(@NonNull String[] permissions, @NonNull String[] permissionDescriptions, @NonNull String dialogType) {

            int numberOfPermissions = permissions.length;

            Utility.logMessage(TAG, "Number of Requests to serve: " + String.valueOf(numberOfPermissions));
            if (permissions.length >= 1) {

                // One dialog holds every description, a line each, so it is the only one shown,
                // held for onPause, and its answer covers them all.
                StringBuilder message = new StringBuilder();
                for (int i = 0; i < numberOfPermissions; i++) {
                    // A newline goes only between entries: descriptions A and B give "A\nB".
                    message.append((i == 0) ? "" : "\n").append(permissionDescriptions[i]);
                }
                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setCancelable(true);
                builder.setTitle(mContext.getString(R.string.p_dialog_header));
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.yes, this);
                builder.setNegativeButton(R.string.cancel, this);
                    // Replaces any earlier reference, so onPause can only dismiss the most recent
                    // dialog.
                    mDialog = builder.create();
                mDialog.show();
                // PERMISSION_REQUEST or RATIONALE_REQUEST: the kind onClick handles the answer as.
                setActiveDialogMapEntry(dialogType);
            }
    }

    /**
     * Reports granted only when the requested flag is set and, on API 23 and up,
     * checkSelfPermission also returns PERMISSION_GRANTED. Example on API 23: flag set and system
     * granted gives true; flag unset gives false even when the system grants it.
     */
    private boolean getHasPermission(@NonNull String permission) {
        boolean hasPermission = true;

        Utility.logMessage(TAG, "has permission: " + Boolean.toString(mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED));

        if (hasRequested(permission)) {
            // A user's permission is required in case they had removed it from their settings
            if (isMarshmallowVer23() && (mContext.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)) {
                hasPermission = false;
            }
        } else {
            hasPermission = false;
        }

        return hasPermission;
    }

    /**
     * Passes the whole mPermissionsToGet array to the system in one request; an empty array sends
     * nothing, and the cast needs mContext to be an Activity.
     */
    private void getRequestPermission(@NonNull PermissionsObject permissionObj) {

            if (permissionObj != null) {
                // [0] as the requestCode used is the same for all
                if (permissionObj.mPermissionsToGet.length >= 1) {

                    Utility.logMessage(TAG, "Permission to Get: " + Arrays.toString(permissionObj.mPermissionsToGet)
                            + "\nRequestCodes: " + String.valueOf(permissionObj.mRequestCodes[0]));
                    ActivityCompat.requestPermissions((Activity) mContext, permissionObj.mPermissionsToGet, permissionObj.mRequestCodes[0]);
                }
            }
    }

    /**
     * Reads the boolean stored under the permission name plus "_HAS_REQUESTED", false when absent;
     * below API 23 it answers true without reading. Example: "android.permission.CAMERA" reads
     * "android.permission.CAMERA_HAS_REQUESTED".
     */
    private boolean hasRequested(@NonNull String permission) {
        String personalisedPermission = permission
                .concat("_HAS_REQUESTED");

        Utility.logMessage(TAG, "Contains permission: " + permission + " " + mPreferences.contains(permission));

        return isMarshmallowVer23() ? mPreferences.getBoolean(personalisedPermission, false): true;
    }


    // Marks every dialog type as inactive
    private void initActiveDialogMap() {

        // The first call creates the three keys; later calls keep the keys and reset each value to
        // false.
        if (mActiveDialog.isEmpty()) {
            mActiveDialog.put(PERMISSION_REQUEST, false);
            mActiveDialog.put(FUTURE_REQUEST, false);
            mActiveDialog.put(RATIONALE_REQUEST, false);
        } else {
            Iterator<Map.Entry<String, Boolean>> ite = mActiveDialog.entrySet().iterator();
            while (ite.hasNext()) {
                ite.next().setValue(false);
            }
        }
    }

    /**
     * True on API 23 and up, where runtime permissions apply.
     */
    private boolean isMarshmallowVer23() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds mPermissionsToRequest and pUnasked from the ungranted names, then asks the system
     * for them at once with no dialog first. Any exception is logged and not rethrown.
     */
    private void seekPermissions(@NonNull String[] permissions) {

        try {
            if (permissions.length >= 1) {
                mPermissionsToRequest = findAllUngrantedPermissions(permissions);

                // pUnasked is replaced on each call even when nothing is ungranted; its arrays
                // then have length 0 and onClick finds nothing to request.
                pUnasked = new PermissionsObject(mPermissionsToRequest.size());
                Utility.logMessage(TAG, "Permissions to request size: " + String.valueOf(mPermissionsToRequest.size()));

                PermissionsData data = PermissionsData.getInstance();

                // Arrays of structures
                if (!mPermissionsToRequest.isEmpty() && data != null) {

                    List<PermissionsData.PermData> pdata = data.getPermissionData(mPermissionsToRequest.toArray(new String[mPermissionsToRequest.size()]));

                    int size = pdata.size();
                    Utility.logMessage(TAG, "size parameter of data object: " + String.valueOf(pdata.size()));
                    for (int i = 0; i < size; i++) {

                        // With more than one entry every slot gets
                        // SPECIAL_CASE_MULTIPLE_PERMISSIONS, so the single code sent stands for
                        // the whole group; a lone permission keeps its own code from
                        // PermissionsData. Example: two permissions give both slots
                        // SPECIAL_CASE_MULTIPLE_PERMISSIONS.
                        pUnasked.mRequestCodes[i] = (size > 1) ? PermissionsData.SPECIAL_CASE_MULTIPLE_PERMISSIONS : pdata.get(i).requestCode;
                        // Formats the prompt resource with the app name as its argument.
                        pUnasked.mPermissionPrompts[i] = mContext.getString(pdata.get(i).permissionPrompt, mContext.getString(R.string.app_name));
                        pUnasked.mPermissionsToGet[i] = pdata.get(i).permission;
                        // Recorded before the request is sent, so it reflects earlier answers, not
                        // the one about to be given.
                        pUnasked.mShowRationale[i] = showPermissionRationale(pUnasked.mPermissionsToGet[i]);

                        Utility.logMessage(TAG, "permissionsObj:mRequestCode: " + String.valueOf(pUnasked.mRequestCodes[i])
                                + "\npermissionsObj:mPermissionPrompt:  " + pUnasked.mPermissionsToGet[i]
                                + "\npermissionsObj:mShowRationale: " + String.valueOf(pUnasked.mShowRationale[i]));
                    }

                    if (pUnasked.mPermissionsToGet.length >= 1) {
                        getRequestPermission(pUnasked);
                    }
                }
            } else {
                Utility.logMessage(TAG, "Warning: Requested Permissions length is 0");
            }
        } catch (Exception e) {
            Utility.logException(e, TAG);
        }
    }

    // Dialog cancellation when the should show rationale feature is switched off
    private PermissionsObject separateNonPermissionRationale(@NonNull PermissionsObject pRequests) {
        // Two passes: count the entries with a false rationale flag, then copy them in order into
        // an object of exactly that size. Example: flags [true, false, false] give a size-2 object
        // holding entries 1 and 2. Returns null only when an exception is caught.
        int total = pRequests.mPermissionsToGet.length;
        try {
            int partial = 0;

            // Find those permission requests that don't requires Rationale
            for (int i = 0; i < total; i++) {
                if (!pRequests.mShowRationale[i]) {
                    partial++;
                }
            }

            PermissionsObject newRequests = new PermissionsObject(partial);

            int i = 0;
            for (int j = 0; j < total; j++) {
                if (!pRequests.mShowRationale[j]) {
                    newRequests.mShowRationale[i] = false;
                    newRequests.mPermissionPrompts[i] = pRequests.mPermissionPrompts[j];
                    newRequests.mPermissionsToGet[i] = pRequests.mPermissionsToGet[j];
                    newRequests.mRequestCodes[i] = pRequests.mRequestCodes[j];
                    i++;
                }
            }

            return newRequests;
        } catch (Exception e) {
            Utility.logException(e, TAG);
        }
        return null;
    }

    /**
     * Sets the named kind true and every other kind false, keeping at most one active; an unknown
     * name leaves all false.
     */
    private void setActiveDialogMapEntry(@NonNull String dialog) {
        for (Map.Entry<String, Boolean> entry :  mActiveDialog.entrySet()) {
            entry.setValue(entry.getKey().equals(dialog));
        }
    }

    /**
     * Casts mContext to Activity; ActivityCompat answers false below API 23.
     */
    private boolean showPermissionRationale(@NonNull String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, permission);
    }

    /**
     * Public entry to the combined dialog; a positive answer then requests all of pUnasked, and a
     * negative one requests only its entries needing no rationale.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void generatePermissionRationaleDialog(@NonNull String[] permissions, @NonNull String[] permissionDescriptions) {

            // The same single dialog as a permission request, answered as a rationale.
            generatePermissionRequestDialog(permissions, permissionDescriptions, RATIONALE_REQUEST);
    }

    /**
     * Defaults to false until setDisplayFutureDialog writes the flag.
     */
    public boolean getDisplayFutureDialog() {
        return mPreferences.getBoolean(FUTURE_PERMISSION_REQUEST, false);
    }

    /**
     * Shared handler for every dialog here: it finds the single active kind in mActiveDialog,
     * clears it, and branches on the button. Any exception, such as a missing pUnasked, is logged
     * rather than thrown.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        try {
            // Dismissed before the lookup so the dialog closes whichever branch runs.
            dialog.dismiss();
            String currentDialog = "";
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:

                    // If no entry is true, currentDialog stays empty and the final else only logs.
                    for (Map.Entry<String, Boolean> entry :  mActiveDialog.entrySet()) {
                        if (entry.getValue().equals(true)) {
                            currentDialog = entry.getKey();
                            entry.setValue(false);
                        }
                    }
                    if (currentDialog.equals(PERMISSION_REQUEST)) {
                        int numberOfRequests = pUnasked.mPermissionsToGet.length;

                        if (numberOfRequests > 0) {
                            // Recomputed with the same rule seekPermissions uses: one entry keeps
                            // its own code, and more share SPECIAL_CASE_MULTIPLE_PERMISSIONS.
                            int reqCode = (numberOfRequests > 1) ? PermissionsData.SPECIAL_CASE_MULTIPLE_PERMISSIONS : pUnasked.mRequestCodes[0];
                            String[] permissionRequests = pUnasked.mPermissionsToGet;
                            ActivityCompat.requestPermissions((Activity) mContext, permissionRequests, reqCode);
                        }

                    } else if (currentDialog.equals(FUTURE_REQUEST)) {
                        // Stores yes for future requests, then deletes the stored entry of each
                        // permission in mPermissionsRejected.
                        setDisplayFutureDialog(true);

                        if (!mPermissionsRejected.isEmpty()) {
                            for (String permission : mPermissionsRejected) {
                                clearFlagAsRequested(permission);
                            }
                        }
                    } else if (currentDialog.equals(RATIONALE_REQUEST)) {
                        // Accepting the rationale requests every unasked permission, those it
                        // explained included.
                        if (pUnasked != null) {
                            Utility.logMessage(TAG, "Permissions requested after rationale: " + String.valueOf(pUnasked.mPermissionsToGet.length));
                            if (pUnasked.mPermissionsToGet.length >= 1) {
                                getRequestPermission(pUnasked);
                            }
                        }
                    } else {
                        Utility.logMessage(TAG, "Unknown RuntimePermission Dialog");
                    }
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    for (Map.Entry<String, Boolean> entry :  mActiveDialog.entrySet()) {
                        if (entry.getValue().equals(true)) {
                            currentDialog = entry.getKey();
                            entry.setValue(false);
                        }
                    }
                    // Declining the future dialog stores false; declining other kinds stores
                    // nothing.
                    if (currentDialog.equals(FUTURE_REQUEST)) {
                        setDisplayFutureDialog(false);

                    }

                    if (currentDialog.equals(RATIONALE_REQUEST)) {
                        if (pUnasked != null) {
                            // Requests only entries whose rationale flag was false, so declining
                            // the explanation still asks for those that needed none.
                            pNoRationale = separateNonPermissionRationale(pUnasked);
                            Utility.logMessage(TAG, "Permissions NON Rationale required: " + String.valueOf(pNoRationale.mPermissionsToGet.length));
                            if (pNoRationale.mPermissionsToGet.length >= 1) {
                                getRequestPermission(pNoRationale);
                            }
                        }
                    }

                    Utility.logMessage(TAG, "User cancelled permission request for " + currentDialog);

                    break;

                // No dialog here sets a neutral button, so this branch only logs.
                case DialogInterface.BUTTON_NEUTRAL:

                    Utility.logMessage(TAG, "User cancelled permission request for " + "");
                    break;
                default:
                    Utility.logMessage(TAG, "Unknown button");
                    break;
            }
        } catch (Exception e) {
            Utility.logException(e, TAG);
        }
    }

    /**
     * Dismisses a showing dialog and drops the reference; mActiveDialog is left as it was.
     */
    public void onPause()  {
        if (mDialog != null) {

            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
    }

    /**
     * Seeks every name given so far; does nothing below API 23 or when the list is empty.
     */
    public void requestPermissions() {

        if (isMarshmallowVer23() && (!mPermissions.isEmpty() && mPermissions.size() != 0)) {
            seekPermissions(mPermissions.toArray(new String[mPermissions.size()]));
        }
    }

    /**
     * Appends to mPermissions rather than replacing it, so repeated calls accumulate names,
     * duplicates included, and each call seeks the whole list again.
     */
    public void requestPermissions(@NonNull String[] permissions) {
        if (isMarshmallowVer23()) {
            if (permissions != null && permissions.length != 0) {
                mPermissions.addAll(Arrays.asList(permissions));

                if (!mPermissions.isEmpty() && mPermissions.size() != 0) {
                    seekPermissions(mPermissions.toArray(new String[mPermissions.size()]));
                }
            }
        } else {
            Utility.logMessage(TAG, "Manifest permissions apply instead of Runtime Permissions");
        }
    }

    // Dialog cancellation when the should show rationale feature is switched on
    public PermissionsObject separatePermissionRationaleRequests(@NonNull PermissionsObject pRequests) {
            // Mirror of separateNonPermissionRationale that keeps the entries whose rationale flag
            // is true; returns null for an empty input or a caught exception. Example: flags
            // [true, false, true] give a size-2 object holding entries 0 and 2.
            int total = pRequests.mPermissionsToGet.length;

        if (pRequests.mPermissionsToGet.length >= 1) {
            try {
                int partial = 0;

                // Find those permission requests that require Rationale
                for (int i = 0; i < total; i++) {
                    Utility.logMessage(TAG, "separate perm obj size: " + String.valueOf(total));
                    if (pRequests.mShowRationale[i]) {
                        partial++;
                    }
                }

                PermissionsObject newRequests = new PermissionsObject(partial);

                int i = 0;
                for (int j = 0; j < total; j++) {
                    if (pRequests.mShowRationale[j]) {
                        newRequests.mShowRationale[i] = true;
                        newRequests.mPermissionPrompts[i] = pRequests.mPermissionPrompts[j];
                        newRequests.mPermissionsToGet[i] = pRequests.mPermissionsToGet[j];
                        newRequests.mRequestCodes[i] = pRequests.mRequestCodes[j];
                        i++;
                    }
                }

                return newRequests;
            } catch (Exception e) {
                Utility.logException(e, TAG);
            }
        }
        return null;
    }

    /**
     * Writes asynchronously with apply, unlike the synchronous commit in clearFlagAsRequested.
     */
    public void setDisplayFutureDialog(boolean status) {
        mPreferences.edit().putBoolean(FUTURE_PERMISSION_REQUEST, status)
                .apply();
    }

    /**
     * Stores the value under key exactly as given, with no suffix added.
     */
    public void setHasPermission(@NonNull String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

}
