package com.valmebex.hotshots.util;

import android.Manifest;

import com.valmebex.hotshots.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton holding parallel lists of permission names, prompt string resources and request codes.
 */
public class PermissionsData {

    // Special version number of the request code that is supplied when requesting multiple permissions at the same time.

    public static final int SPECIAL_CASE_MULTIPLE_PERMISSIONS = 249;  // NOTE: ALL REQUEST CODES MUST BE EXCLUSIVE

    // Permission request codes are exclusive identifiers that allow us to make a permission request and identify it again when we get the response.
    // NOTE: ALL REQUEST CODES MUST BE EXCLUSIVE. I.e. Unique and NOT overlap or repeat with another permission.

    public static final int ACCESS_WIFI_STATE = 100;
    public static final int ACCESS_NETWORK_STATE = 101;
    public static final int READ_CONTACTS = 102;
    public static final int WRITE_CONTACTS = 103;
    public static final int READ_EXTERNAL_STORAGE = 104;
    public static final int WRITE_EXTERNAL_STORAGE = 105;
    public static final int WRITE_SYNC_SETTINGS = 106;
    public static final int INTERNET = 107;
    public static final int VIBRATE = 108;
    public static final int WAKE_LOCK = 109;
    public static final int ACCOUNT_MANAGER = 110;
    public static final int CAMERA = 111;
    public static final int C2D_MESSAGE = 112;
    public static final int C2DM_RECEIVE = 113;

    // Singleton support

    private static PermissionsData ourInstance = new PermissionsData();

    private static final String TAG = "PermissionsData";

    public class PermData {
        public String permission;
        public int requestCode;
        public int permissionPrompt;
    }

    private List<String> mPermissions = new ArrayList<>();
    private List<Integer> mPermissionPrompts = new ArrayList<>();
    private List<Integer> mRequestCodes = new ArrayList<>();

    public static PermissionsData getInstance() {
        return ourInstance;
    }

    private PermissionsData() {

        // The fill order of the three lists does not matter, only that each list adds its entries
        // in the same sequence.
        populatePermissionPrompts();
        populateRequestCodes();
        populatePermissions();
    }

    private void populatePermissionPrompts() {

        mPermissionPrompts.add(R.string.p_access_wifi_state);
        mPermissionPrompts.add(R.string.p_access_network_state);
        mPermissionPrompts.add(R.string.p_read_contacts);
        mPermissionPrompts.add(R.string.p_write_contacts);
        mPermissionPrompts.add(R.string.p_read_external_storage);
        mPermissionPrompts.add(R.string.p_write_external_storage);
        mPermissionPrompts.add(R.string.p_write_sync_settings);
        mPermissionPrompts.add(R.string.p_internet);
        mPermissionPrompts.add(R.string.p_vibrate);
        mPermissionPrompts.add(R.string.p_wake_lock);
        mPermissionPrompts.add(R.string.p_manage_accounts);
        mPermissionPrompts.add(R.string.p_camera);
        mPermissionPrompts.add(R.string.p_cd2m_send);
        mPermissionPrompts.add(R.string.p_cd2m_receive);
    }

    private void populatePermissions() {

        mPermissions.add(Manifest.permission.ACCESS_WIFI_STATE);
        mPermissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
        mPermissions.add(Manifest.permission.READ_CONTACTS);
        mPermissions.add(Manifest.permission.WRITE_CONTACTS);
        mPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        mPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mPermissions.add(Manifest.permission.WRITE_SYNC_SETTINGS);
        mPermissions.add(Manifest.permission.INTERNET);
        mPermissions.add(Manifest.permission.VIBRATE);
        mPermissions.add(Manifest.permission.WAKE_LOCK);
        mPermissions.add(Manifest.permission.ACCOUNT_MANAGER);
        mPermissions.add(Manifest.permission.CAMERA);
        // A plain string because this permission is declared by the app itself rather than by the
        // platform.
        mPermissions.add("com.valmebex.hotshots.permission.C2D_MESSAGE");
        mPermissions.add("com.google.android.c2dm.permission.RECEIVE");
    }

    private void populateRequestCodes() {

        mRequestCodes.add(ACCESS_WIFI_STATE);
        mRequestCodes.add(ACCESS_NETWORK_STATE);
        mRequestCodes.add(READ_CONTACTS);
        mRequestCodes.add(WRITE_CONTACTS);
        mRequestCodes.add(READ_EXTERNAL_STORAGE);
        mRequestCodes.add(WRITE_EXTERNAL_STORAGE);
        mRequestCodes.add(WRITE_SYNC_SETTINGS);
        mRequestCodes.add(INTERNET);
        mRequestCodes.add(VIBRATE);
        mRequestCodes.add(WAKE_LOCK);
        mRequestCodes.add(ACCOUNT_MANAGER);
        mRequestCodes.add(CAMERA);
        mRequestCodes.add(C2D_MESSAGE);
        mRequestCodes.add(C2DM_RECEIVE);
    }

    /**
     * Returns one entry per input permission, in input order; an empty array gives an empty list.
     */
    public List<PermData> getPermissionData(String[] permissions) {

        int len = permissions.length;
        PermData permData;
        List<PermData> pds = new ArrayList<>();

        // All permissions should be available. But the calling function should decide on whether that's important (or not).

        for (String perm : permissions) {

            permData = new PermData();

            // The three lists are read at the same index, so each permission, its prompt and its
            // request code must sit at the same position; adding to one list without the others
            // misaligns every later entry.
            int indx = mPermissions.indexOf(perm);
            if (indx != -1) {

                // Multiple permissions are a special case. They never have a unique what/permission request code so always
                // get the special code. This will only occur if more than 1 permissions are passed in.

                permData.permission = mPermissions.get(indx);
                permData.permissionPrompt = mPermissionPrompts.get(indx);
                // Any call with more than one permission gives every entry the shared code 249, so
                // the response must be matched per permission name, not by code; a single
                // permission keeps its own code, such as 111 for CAMERA.
                permData.requestCode = len > 1?SPECIAL_CASE_MULTIPLE_PERMISSIONS:mRequestCodes.get(indx);

            } else {

                // Unknown permissions still produce an entry, with an empty name and zero codes,
                // so the returned list is always the same length and order as the input and
                // callers should check for these blanks.
                permData.permission = "";
                permData.permissionPrompt = 0;
                permData.requestCode = 0;
            }

            Utility.logMessage(TAG, "getPermissionData." + "Perm: " + permData.permission + " " + "getPermissionData." + "Req code: " + permData.requestCode + " " + "getPermissionData." + "Perm Prompt: " + permData.permissionPrompt);
            pds.add(permData);
        }

        return pds;
    }

}
