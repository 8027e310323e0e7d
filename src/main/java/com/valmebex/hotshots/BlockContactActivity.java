/*
 * Shows the user's synchronised contacts as a tap-to-select list and sends the selected ones to
 * the server to be blocked. On Android M and up it first asks for READ_CONTACTS and loads contacts
 * only once the request is granted; below M it loads them at once through a HotshotsContactManager
 * task. setContacts takes a sync response and fills aList, which the adapter renders and item
 * clicks toggle between status 0 and 1. The block button, once a synchronised flag is stored in
 * shared preferences, joins the selected user ids into receiverId and sends them with the stored
 * sender id under request code 22. updateUI then removes the sent ids from the list.
 */
package com.valmebex.hotshots;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valmebex.hotshots.contacts.HotshotsContactManager;
import com.valmebex.hotshots.http.RestResponse;
import com.valmebex.hotshots.http.UiUpdator;
import com.valmebex.hotshots.http.models.ApiErrorResponse;
import com.valmebex.hotshots.http.models.ContactDataSyncResponse;
import com.valmebex.hotshots.http.models.HotShotResponse;
import com.valmebex.hotshots.http.models.SynchronisedContact;
import com.valmebex.hotshots.models.Hotshots;
import com.valmebex.hotshots.util.PermissionsData;
import com.valmebex.hotshots.util.RuntimePermission;
import com.valmebex.hotshots.util.Utility;
import com.valmebex.hotshots.views.CustomButton;
import com.valmebex.hotshots.views.CustomTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BlockContactActivity extends RootActivity implements UiUpdator, android.view.View.OnClickListener,
		android.widget.AdapterView.OnItemClickListener {

	/**
	 * Contacts shown in the list, where status 1 marks an entry selected for blocking. It stays
	 * null until a response with matches arrives, and buildBlockList checks for that.
	 */
	private ArrayList<SynchronisedContact> aList;
	private ContactAdapter contactAdapter = null;
	private ListView contact_list;

	/**
	 * Comma-separated user ids of the selected contacts. buildBlockList rebuilds it and updateUI
	 * splits it again after a successful send.
	 */
	private String receiverId = "";
	private Hotshots hotshot = null;
	private RuntimePermission mPermissions = null;
	private final String TAG = this.getClass().getName();

	/**
	 * Returns false when setContactsSynchronised has never run, and onClick then sends the block
	 * button to MainActivity instead.
	 */
	private boolean checkContactsSynchronised() {
		SharedPreferences pref = getSharedPreferences("com.valmebex.hotshots.pref", Context.MODE_PRIVATE);
		return pref.getBoolean("com.valmebex.hotshots.synchronised", false);
	}

	/**
	 * Pairs the stored user id with receiverId, and sends only when both are non-blank after
	 * trimming.
	 */
	private void populateBlockContactsData() {
		hotshot = new Hotshots();
		SharedPreferences pref = getSharedPreferences("com.valmebex.hotshots.pref", Context.MODE_PRIVATE);
		hotshot.setSenderUid(pref.getString("com.valmebex.user_id", ""));
		hotshot.setReceiverUid(receiverId);
		if (!hotshot.getSenderUid().trim().equals("") && !hotshot.getReceiverUid().trim().equals("")) {
			uploadBlockUsers();
		} else {
			Utility.ShowNotification(BlockContactActivity.this, getString(R.string.hotshot_data_corrupt));
		}
	}

	/**
	 * When offline it stops with a notice; otherwise it starts a contact manager task, passing
	 * this activity for both arguments.
	 */
	private void sendGetContacts() {
		if (!Utility.isNetworkOnline(getApplicationContext())) {
			Utility.ShowNotification(BlockContactActivity.this, getString(R.string.hotshot_networking_prompt));
			return;
		}
		new HotshotsContactManager(this, this).execute();
	}

	/**
	 * Binds a new adapter over the same list object, so later toggles and removals made through
	 * aList show up after notifyDataSetChanged.
	 */
	private void setContactList(ContactDataSyncResponse data) {
		aList = new ArrayList<>();
		aList.addAll(data.getUserMappings());
		contactAdapter = new ContactAdapter(getApplicationContext(), aList);
		contact_list.setAdapter(contactAdapter);
		contactAdapter.notifyDataSetChanged();
		notifyNewContacts(data.getLinkedContacts());
		setContactsSynchronised();
	}

	private void setContactsSynchronised() {
		SharedPreferences pref = getSharedPreferences("com.valmebex.hotshots.pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("com.valmebex.hotshots.synchronised", true);
		// commit writes synchronously, so the flag is in place before the next
		// checkContactsSynchronised call.
		editor.commit();
	}

	private void setEmptyListItem() {
		LinearLayout llEmptyList = (LinearLayout) findViewById(R.id.llEmptyList);
		llEmptyList.setVisibility(View.VISIBLE);
	}

	private void uploadBlockUsers() {
		if (!Utility.isNetworkOnline(getApplicationContext())) {
			Utility.ShowNotification(BlockContactActivity.this, getString(R.string.hotshot_networking_prompt));
			return;
		}
		// The progress dialog opens only when a request is actually sent; updateUI dismisses it.
		if (hotshot != null) {
			showProgressDialog(getString(R.string.sending_block));
			Type t = new TypeToken<HotShotResponse>() { }.getType();
			// 22 is the request code that updateUI matches to recognise this send.
			sendRequest(22, hotshot, t);
		}
	}

	public void buildBlockList() {
		if (aList != null) {
			// An empty list is reported the same way as a list that was never loaded.
			if(aList.size() == 0){
				Utility.ShowNotification(BlockContactActivity.this, getString(R.string.error_contact_list));
				return;
			}
			// Rebuild the id list from the current selection only
			receiverId = "";
			// Example: ids 5, 8 and 9 with only 5 and 9 at status 1 give "5,9"; the first id gets
			// no leading comma.
			for (int i = 0; i < aList.size(); i++) {
				if (aList.get(i).getStatus() == 1) {
					receiverId = receiverId
							.concat(receiverId.length() == 0 ? String.valueOf(aList.get(i)
									.getUserId()) : ",".concat(String.valueOf(aList.get(i).getUserId())));
				}
			}
			if (receiverId.length() == 0) {
				Utility.ShowNotification(BlockContactActivity.this, getString(R.string.select_block));
			} else {
				populateBlockContactsData();
			}
		} else {
			Utility.ShowNotification(BlockContactActivity.this, getString(R.string.error_contact_list));
		}
	}

	/**
	 * The count is used both to choose the plural form and as the format argument.
	 */
	public void notifyNewContacts(int newContacts) {
		if (newContacts == 0) {
			return;
		}
		Utility.ShowNotification(BlockContactActivity.this,
				getResources().getQuantityString(R.plurals.new_contacts, newContacts, newContacts));
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void onBackPressed() {
		super.onBackPressed();
		// finish runs after the default back handling.
		finish();
	}

	public void onClick(View view) {
		try {
			Intent intent = null;
			switch (view.getId()) {
				case R.id.blockContacts:
					boolean contactsSync = checkContactsSynchronised();
					// When contacts have not been synchronised, the block button opens
					// MainActivity instead. CLEAR_TOP with REORDER_TO_FRONT brings an existing
					// instance forward rather than stacking a new one.
					if (contactsSync) {
						buildBlockList();
					} else {
						intent = new Intent(this, MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					}
					break;

				case R.id.unblockList:
					intent = new Intent(this, BlockContactUserActivity.class);
					break;

				case R.id.settingBtn:
					intent = new Intent(this, InformationActivity.class);
					break;

				case R.id.backButton:
					intent = new Intent(this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					break;
			}
			// intent stays null when the block list was built here and for any id not handled
			// above.
			if (intent != null) {
				startActivity(intent);
			}
		} catch (Exception e) {
			Utility.logException(e, TAG);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// FLAG_SECURE blocks screenshots of this window and keeps it off non-secure displays.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
			// requestWindowFeature has to come before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			setContentView(R.layout.activity_block_contact);
			contact_list = (ListView) findViewById(R.id.contact_list);
			CustomTextView title = (CustomTextView) findViewById(R.id.title);
			ImageButton settingBtn = (ImageButton) findViewById(R.id.settingBtn);
			CustomButton blockContacts = (CustomButton) findViewById(R.id.blockContacts);
			CustomButton backButton = (CustomButton) findViewById(R.id.backButton);
			CustomButton unblockList = (CustomButton) findViewById(R.id.unblockList);
			title.setText(getString(R.string.block_header));
			settingBtn.setOnClickListener(this);
			blockContacts.setOnClickListener(this);
			contact_list.setOnItemClickListener(this);
			unblockList.setOnClickListener(this);
			// The back button is wired only when the layout contains it.
			if (backButton != null) {
				backButton.setOnClickListener(this);
			}
			//REQUEST PERMISSIONS IF IN MARSHMALLOW!!!!!!!!!
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				final String[] permissions = {Manifest.permission.READ_CONTACTS};
				mPermissions = new RuntimePermission(this);
				mPermissions.requestPermissions(permissions);
				Utility.logMessage(TAG, "Permissions have been requested in onCreate()");
			} else {
				sendGetContacts();
			}
		} catch (Exception e) {
			Utility.logException(e, TAG);
		}
	}

	public void onDestroy() {
		super.onDestroy();
		dismissDialog();
	}

	public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
		// Flips the selection: status 1 becomes 0, and any other value becomes 1.
		int status = aList.get(position).getStatus();
		try {
			aList.get(position).setStatus(status == 1 ? 0 : 1);
			contactAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			Utility.logException(e, TAG);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Closes an open progress dialog before finishing, so it does not outlive the window.
			if (progressDialog != null && progressDialog.isShowing()) {
				dismissDialog();
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		// mPermissions is created in onCreate on M and up, and otherwise in onResume, which runs
		// before onPause.
		mPermissions.onPause();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Utility.logMessage(TAG, "onRequestPermissionsResult fired!!!!!!");

		switch (requestCode) {
			case PermissionsData.READ_CONTACTS:
				Utility.logMessage(TAG, "onRequestPermissionsResult Entered CASE STATEMENT!!!");
				boolean granted = false;
				int len = grantResults.length;
				// An empty result array, as Android delivers when the request is interrupted,
				// counts as denied.
				if (len < 1) {
					granted = false;
				} else if (len > 1) {
					granted = true;
					// Each permission's own result is stored in the helper, but granted keeps only
					// the last one in the loop.
					for (int i = 0; i < len; i++) {
						Utility.logMessage(TAG, "Permission: ".concat(permissions[i]).concat(" is ".concat(String.valueOf(grantResults[i])) ));
						if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
							granted = true;
						}
						else{
							granted = false;
						}
						if (mPermissions != null) {
							mPermissions.setHasPermission(permissions[i], granted);
						}
					}
				} else {
					granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
					//Set the requested permission in our runtime permissions helper.
					if (mPermissions != null) {
						mPermissions.setHasPermission(permissions[0], granted);
					}
				}
				// The contact load starts only on a grant; a denial leaves the list empty.
				if(granted){
					sendGetContacts();
				}
				break;
		}
	}

	public void onResume() {
		super.onResume();
		// Recreates the helper when onCreate did not create it, for example below M.
		if (mPermissions == null)
			mPermissions = new RuntimePermission(this);
	}

	public void setContacts(ContactDataSyncResponse contactDataResponse) {
		if (contactDataResponse != null) {
			try {
				// With no matches aList stays null, so a later block press reports the contact
				// list error.
				if (contactDataResponse.getMatchedContacts() == 0) {
					//Show the empty-list view when no contacts matched.
					setEmptyListItem();
				} else {
					setContactList(contactDataResponse);
				}
			} catch (Exception e) {
				Utility.logException(e, TAG);
			}
		}
	}

	public void updateUI(int requestCodeFlag, RestResponse.StatusCode statusCode, int responseCode, Type response) {
		if (statusCode == RestResponse.StatusCode.SUCCESS) {
			if (requestCodeFlag == 22) {
				if (response instanceof HotShotResponse) {
					// Splits on commas with optional surrounding whitespace, so "5, 9" gives "5"
					// and "9". Each part is trimmed, parsed and compared against the list's user
					// ids, and matching entries are removed.
					List<String> receivers = Arrays.asList(receiverId.split("\\s*,\\s*"));
					for (String r : receivers) {
						for (int a = 0; a < aList.size(); a++) {
							if (aList.get(a).getUserId() == Integer.valueOf(r.trim())) {
								aList.remove(a);
							}
						}
					}
					contactAdapter.notifyDataSetChanged();
				} else if (response instanceof ApiErrorResponse) {
					Utility.ShowNotification(BlockContactActivity.this,
							((ApiErrorResponse) response).getMessage());
				}
			}
		} else {
			// Any non-success status gets a generic notice. The dialog is dismissed on every path.
			Utility.ShowNotification(BlockContactActivity.this, getString(R.string.block_failed));
		}
		dismissDialog();
	}

	/**
	 * Renders contact rows over the same list object that the activity holds as aList.
	 */
	public class ContactAdapter extends ArrayAdapter<SynchronisedContact> {
		private final Context context;
		private ArrayList<SynchronisedContact> contacts;

		public ContactAdapter(Context context, ArrayList<SynchronisedContact> contacts) {
			super(context, R.layout.contact_layout, contacts);
			this.context = context;
			this.contacts = contacts;
		}

		public int getCount() {
			// The count comes from the shared list, so removals in updateUI change the rows shown.
			return contacts.size();
		}

		@NonNull
		public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
			ViewHolder viewHolder = new ViewHolder();
			try {
				int status = contacts.get(position).getStatus();

				// New rows inflate the layout and cache their views in a ViewHolder. Recycled rows
				// take the holder back from their tag.
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.contact_layout, parent, false);
					viewHolder.name = (CustomTextView) convertView.findViewById(R.id.name);
					viewHolder.mobile = (TextView) convertView.findViewById(R.id.number);
					viewHolder.chkBox = (ImageView) convertView.findViewById(R.id.trashBtn);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				convertView.setTag(viewHolder);
				viewHolder.name.setText(contacts.get(position).getName());
				viewHolder.mobile.setText(contacts.get(position).getMobileNumber());
				// Status 0 shows the white image; any other status shows the yellow one.
				viewHolder.chkBox.setImageResource(status == 0 ? R.drawable.whitebutton
						: R.drawable.yellow);
				contactAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				Utility.logException(e, TAG);
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's views so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		private TextView mobile;
		private TextView name;
		private ImageView chkBox;
	}
}
