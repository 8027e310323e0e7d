/*
 * Runs a contact sync in the background. A stored user id is required, and the task then either
 * sends the device's phone numbers to the server or, in unblock mode, asks for the block list.
 * onPreExecute shows a progress dialog. doInBackground builds the request, parses the reply into
 * syncResp and copies device names onto matching server entries. onPostExecute dismisses the
 * dialog and passes syncResp to whichever of three activity types the weak reference still holds.
 * contactList is filled only in sync mode, so in unblock mode the matcher has no device contacts
 * to compare.
 */
package com.valmebex.hotshots.contacts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.google.android.gcm.GCMRegistrar;
import com.valmebex.hotshots.BlockContactActivity;
import com.valmebex.hotshots.BlockContactUserActivity;
import com.valmebex.hotshots.ContactActivity;
import com.valmebex.hotshots.R;
import com.valmebex.hotshots.RegistrationActivity;
import com.valmebex.hotshots.http.models.ContactDataSyncResponse;
import com.valmebex.hotshots.models.Contacts;
import com.valmebex.hotshots.network.RequestManager;
import com.valmebex.hotshots.network.ResponseManager;
import com.valmebex.hotshots.util.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * This is the main class responsible for retrieving device contacts and
 * synchronizing them with server.
 *
 */
public class HotshotsContactManager extends AsyncTask <Void, Void, Void>{

	/**
	 * Device phone rows read in doInBackground; the matcher sorts this list in place, so Contacts
	 * must be Comparable.
	 */
	private List<Contacts> contactList = new ArrayList<Contacts>();
	private ArrayList<Contacts> matched = new ArrayList<Contacts>();
	/**
	 * Starts as an empty response, so onPostExecute always has an object to hand over, even when
	 * no user id is stored or the request returns null.
	 */
	private ContactDataSyncResponse syncResp = new ContactDataSyncResponse();
	private Context context = null;
	private ProgressDialog mProgress = null;
	/**
	 * A weak reference does not keep the activity from being collected; once it is, get() returns
	 * null and none of the instanceof checks in onPostExecute match.
	 */
	private WeakReference<Activity> mActivity = null;
	/**
	 * True selects the block-list request instead of a contact sync; only the three-argument
	 * constructor sets it.
	 */
	private Boolean blnUnblock = false;

	//provide logging to our class
	private final String TAG = getClass().getName();

	public HotshotsContactManager(Context mContext, Activity act){
		this.context = mContext;
		mActivity = new WeakReference<Activity>(act);
	}
	
	public HotshotsContactManager(Context mContext, Activity act, boolean blnValue){
		this.context = mContext;
		mActivity = new WeakReference<Activity>(act);
		blnUnblock = blnValue;
	}
	
	/**
	 * This method fills in the device contact name and phone number for every
	 * server contact whose phone number equals a device contact's number
	 * 
	 * @param cdsr the server response to update
	 */
	private void cDSRMatchByPhoneNumber(ContactDataSyncResponse cdsr) {
		// Taken as the number of server entries, addressed by index i below.
		int nCnt = cdsr.getHotshotsContacts();
		int nSize = contactList.size();
		
		cdsr.sortUserMappings();
		// The inner loop keeps overwriting on every hit, so when several device rows share a
		// number, the last one in sorted order supplies the name.
		Collections.sort(contactList);
		
		for (int i=0; i < nCnt ; ++i) {
			for (int j=0; j < nSize; ++j) {
				// Exact text match after trimming and ignoring case, against the raw numbers from
				// the contacts provider; e.g. server "555 1234 " matches device "555 1234". Cost
				// is nCnt × nSize comparisons.
				if (cdsr.getMobileNumber(i).trim().equalsIgnoreCase(contactList.get(j).getPhone().trim())) {
					cdsr.setName(i, contactList.get(j).getName());
					// The server entry takes the device's untrimmed number as well as its name.
					cdsr.setMobileNumber(i, contactList.get(j).getPhone());
				}
			}
		}
	}

	/**
	 * This method collects and returns all the phone numbers in a device, E.164 formatted,
	 * as a string with each number separated by a comma.
	 */
	private String getDeviceNumbersAsString(Context mContext) {

		// One row per phone number, ordered by display name; a null projection returns every
		// column.
		Cursor phones = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,null,null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
		String contacts = "";

		// Any exception, including the one thrown below for a null cursor, is swallowed, and the
		// numbers joined so far are returned, possibly an empty string.
		try {
			if (phones == null) throw new Exception("Could not instantiate contacts Cursor");

			if (phones.getCount() > 0) {
				phones.moveToFirst();

				do {
					String val = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

					if (val != null && !val.equals("")) {
						
						// A comma follows each number except the one on the cursor's last row;
						// e.g. rows A and B give "A,B", each E.164-formatted.
						if ( phones.isLast() ) {
							contacts += RegistrationActivity.e164FormatNumber(val);
						} else {
							contacts += RegistrationActivity.e164FormatNumber(val) + ",";
						}
					}
				}
				while (phones.moveToNext()) ;
			}
		}
		catch(Exception e) {
		} 
		finally {
			// Closing in finally releases the cursor on both the normal and the exception path.
			if (phones != null && !phones.isClosed()) 
			{
				phones.close();
			}
		}
		return contacts; 
	}

	/**
	 * Builds one Contacts per phone row, with name, raw number and status 0, so a person with two
	 * numbers yields two entries; on failure it returns the rows read so far.
	 */
	private List<Contacts> retrieveContacts(Context mContext) {
		List<Contacts> mContacts = new ArrayList<Contacts>();
		Cursor phones = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,null,null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

		try {
			if (phones != null && phones.getCount() > 0) {
				// A fresh cursor sits before the first row, so moveToNext alone visits each row
				// once.
				while (phones.moveToNext()) {
					Contacts c = new Contacts();
					
					String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

					c.setName(name);
					c.setPhone(number);
					c.setStatus(0);
					mContacts.add(c);
				}
			}
		} 
		catch(Exception e) {
		}
		finally {
			if (phones != null && !phones.isClosed()) 
			{
				phones.close();
			}
		}

		return mContacts;
	}

	

	/*
	 * Syncs the device contacts with the server, or fetches the block list
	 * when unblocking, and matches the result against the device contacts.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		List<NameValuePair> mParams = new ArrayList<NameValuePair>();

		// Without a stored user id no request is sent and onPostExecute receives the initial empty
		// syncResp.
		String user_id = context.getSharedPreferences("com.valmebex.hotshots.pref", Context.MODE_PRIVATE).getString("com.valmebex.user_id", null);

		if (user_id != null) {

			if (!blnUnblock) {
				GCMRegistrar.checkDevice(context);
				GCMRegistrar.checkManifest(context);
				// The GCM checks run before the registration id is read; device_id is added only
				// when a non-empty id comes back.
				final String regId = GCMRegistrar.getRegistrationId(context);
				
				if ( regId != null && regId.length() > 0 )
				{
					mParams.add(new BasicNameValuePair("device_id",regId));
				}
				
				// Contacts are read before the request so the matcher has them when the response
				// arrives.
				contactList = retrieveContacts(context);
				mParams.add(new BasicNameValuePair("user_id", user_id));
				mParams.add(new BasicNameValuePair("action", "contactsync"));
				// The mobile value is the comma-separated list built by getDeviceNumbersAsString.
				mParams.add(new BasicNameValuePair("mobile", getDeviceNumbersAsString(context)));
			} else {
				mParams.add(new BasicNameValuePair("action", "contactblocklist"));
				mParams.add(new BasicNameValuePair("user_id", user_id));
			}

			String response = RequestManager.sendRequest(context, mParams);
			// A null response leaves syncResp at its initial empty value.
			if (response != null) {
				if (!blnUnblock) {
					syncResp = ResponseManager.parseContactListResponse(response);
					cDSRMatchByPhoneNumber(syncResp);
				} else {
					syncResp = ResponseManager.parseBlockedListResponse(response);
					cDSRMatchByPhoneNumber(syncResp);
				} 
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// The dialog is dismissed before the result is delivered, whichever activity (if any)
		// receives it.
		if (mProgress != null && mProgress.isShowing())
			mProgress.dismiss();

		// Each check calls get() again; the response reaches the activity through its setContacts
		// method.
		if (mActivity.get() instanceof ContactActivity ) {
			Utility.logMessage(TAG, "ContactActivity instance");
			((ContactActivity)mActivity.get()).setContacts(syncResp);
		}

		if (mActivity.get() instanceof BlockContactActivity ) {
			Utility.logMessage(TAG, "BlockContactActivity instance");
			((BlockContactActivity)mActivity.get()).setContacts(syncResp);
		}
		
		if (mActivity.get() instanceof BlockContactUserActivity ) {
			Utility.logMessage(TAG, "BlockContactUserActivity instance");
			((BlockContactUserActivity)mActivity.get()).setContacts(syncResp);
		}
	}
  
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before doInBackground; the dialog stays up until onPostExecute.
		mProgress = new ProgressDialog(context);
		mProgress.setMessage(context.getString(R.string.contact_sync));
		mProgress.show();
	}
}
