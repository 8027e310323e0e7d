/*
 * Lists the contacts returned by the contact sync, lets the user mark rows by tapping them, and
 * sends the marked user ids to the server to unblock them. On Android M and above, onCreate asks
 * for READ_CONTACTS and contacts load only after the grant reaches onRequestPermissionsResult; on
 * older versions they load at once. setContacts, which is documented as receiving the
 * HotshotsContactManager result, fills aList and the adapter. The adapter, item taps and the
 * unblock flow all work on that same list. The Unblock button runs buildUnblockList, then
 * populateUnblockContactsData, then uploadUnblockUsers, and updateUI removes the unblocked rows
 * when request 40 succeeds.
 */
package com.valmebex.hotshots;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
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

public class BlockContactUserActivity extends RootActivity implements UiUpdator,
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Created only in setContactList, so it stays null until contacts load; onItemClick and
	 * updateUI call it without a null check.
	 */
	public ContactAdapter contactAdapter = null;
	private ListView contact_list;
	/**
	 * The same list object is handed to the adapter, so status changes and removals made here
	 * appear after notifyDataSetChanged. It is null until contacts load.
	 */
	private ArrayList<SynchronisedContact> aList;

	/**
	 * Comma-joined ids of the rows whose status is 1, for example "12,7". buildUnblockList
	 * rebuilds it and updateUI splits it again to find the rows to drop.
	 */
	private String receiverUserId = "";
	/**
	 * Request body for request code 40; a fresh object is built on every unblock attempt.
	 */
	private Hotshots hotshot = null;
	private final String TAG = this.getClass().getName();

	private RuntimePermission mPermissions = null;
	private boolean mIsGranted;

	/**
	 * Populates the object that's needed to send data to the server.
	 */
	private void populateUnblockContactsData() {
		// The sender id comes from private preferences and defaults to "". The request goes out
		// only when both ids are non-blank after trimming; otherwise the user gets a notification
		// and nothing is sent.
		this.hotshot = new Hotshots();
		SharedPreferences pref = this.getSharedPreferences(
				"com.valmebex.hotshots.pref", Context.MODE_PRIVATE);
		this.hotshot
				.setSenderUid(pref.getString("com.valmebex.user_id", ""));
		this.hotshot.setReceiverUid(this.receiverUserId);

		if (!this.hotshot.getSenderUid().trim().equals("")
				&& !this.hotshot.getReceiverUid().trim().equals("")) {
			this.uploadUnblockUsers();
		} else {
			Utility.ShowNotification(this,
					this.getString(R.string.hotshot_data_corrupt));
		}
	}

	private void sendGetContacts() {
		if (Utility.isNetworkOnline(this.getApplicationContext())) {
			// The contact task is started only when the network is reachable; otherwise the list
			// stays unfilled and the user sees a network prompt.
			new HotshotsContactManager(this, this, true).execute();
		} else {
			Utility.ShowNotification(this,
					this.getString(R.string.hotshot_networking_prompt));
		}
	}

	/**
	 * Displays the contacts as a ListView so the user can select which users to
	 * unblock
	 *
	 * @param contactDataResponse
	 *            The {@link ContactDataSyncResponse} object containing the list
	 *            of contacts to display
	 */
	private void setContactList(ContactDataSyncResponse contactDataResponse) {
		// Copies the response mappings into a new list, so aList and the adapter never alias the
		// response's own list. The initial capacity of 1 only sizes the first allocation; the list
		// grows as needed.
		this.aList = new ArrayList<>(1);
		this.aList.addAll(contactDataResponse.getUserMappings());
		this.contactAdapter = new ContactAdapter(this.getApplicationContext(),
				this.aList);
		this.contact_list.setAdapter(this.contactAdapter);
		this.contactAdapter.notifyDataSetChanged();
		Utility.logMessage(this.TAG, "Contact Block list updated with contacts");
		this.setContactsSynchronised();
	}

	private void setContactsSynchronised() {
		SharedPreferences pref = this.getSharedPreferences(
				"com.valmebex.hotshots.pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// commit writes to disk synchronously, so the flag is stored before this method returns.
		editor.putBoolean("com.valmebex.hotshots.synchronised", true);
		editor.commit();
	}

	private void setEmptyListItem() {
		// Only shows the empty-state layout; the list and its adapter are left as they were.
		LinearLayout llEmptyList = (LinearLayout) this.findViewById(R.id.llEmptyList);
		llEmptyList.setVisibility(View.VISIBLE);
	}

	private void uploadUnblockUsers() {
		if (Utility.isNetworkOnline(this.getApplicationContext())) {
			if (this.hotshot != null) {
				this.showProgressDialog(this.getString(R.string.sending_unblock));
				Type type = new TypeToken<HotShotResponse>() {
				}.getType();
				// 40 is the request code that updateUI switches on, and HotShotResponse is the
				// type that its instanceof check expects.
				this.sendRequest(40, this.hotshot, type);
			}
		} else {
			Utility.ShowNotification(this,
					this.getString(R.string.hotshot_networking_prompt));
		}
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE stops screenshots of this window and blanks it in the recent-apps view.
		this.getWindow().setFlags(LayoutParams.FLAG_SECURE,
				LayoutParams.FLAG_SECURE);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.activity_block_user_contact);
		ImageButton settingBtn = (ImageButton) this.findViewById(R.id.settingBtn);
		TextView title = (TextView) this.findViewById(R.id.title);
		CustomButton unblockBtn = (CustomButton) this.findViewById(R.id.btnUnblock);
		CustomButton backBtn = (CustomButton) this.findViewById(R.id.btnBack);
		this.contact_list = (ListView) this.findViewById(R.id.contact_list);

		title.setText(this.getString(R.string.unblock_header));
		settingBtn.setOnClickListener(this);
		unblockBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		if (this.contact_list != null) {
			this.contact_list.setOnItemClickListener(this);
		}
		// On M and above, contacts are fetched only from onRequestPermissionsResult, after the
		// permission is granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] permissions = {Manifest.permission.READ_CONTACTS};
			this.mPermissions = new RuntimePermission(this);
			this.mPermissions.requestPermissions(permissions);

			Utility.logMessage(this.TAG,
					"Permissions have been requested in onCreate()");
		} else {
			this.sendGetContacts();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes any progress dialog opened by uploadUnblockUsers, so no dialog outlives the
		// screen.
		this.dismissDialog();
	}

	/**
	 * Both a null list (contacts not loaded yet) and an empty one show the same error. For
	 * example, rows with ids 12, 45 and 7 and statuses 1, 0 and 1 give receiverUserId "12,7".
	 */
	public void buildUnblockList() {
		if (this.aList != null) {
			if (this.aList.size() == 0) {
				Utility.ShowNotification(this,
						this.getString(R.string.error_blocked_list));
				return;
			}
			this.receiverUserId = "";
			for (int i = 0; i < this.aList.size(); i++) {
				if (this.aList.get(i).getStatus() == 1) {
					// The first selected id is added bare and every later one gets a leading
					// comma, so the string never starts or ends with a comma.
					this.receiverUserId = this.receiverUserId.concat((this.receiverUserId
							.length() == 0 ? String.valueOf(this.aList.get(i).getUserId())
							: ",".concat(String.valueOf(this.aList.get(i)
							.getUserId()))));
				}
			}

			if (this.receiverUserId.length() == 0) {
				Utility.ShowNotification(this, this.getString(R.string.select_unblock));
				return;
			}

			this.populateUnblockContactsData();
			return;
		}

		Utility.ShowNotification(this, this.getString(R.string.error_blocked_list));
	}

	@Override
	public void onClick(View v) {
		try {
			Intent intent = null;
			// The settings button only sets intent; the block after the switch then opens
			// InformationActivity and finishes this screen.
			switch (v.getId()) {
				case R.id.btnUnblock:
					this.buildUnblockList();
					break;

				case R.id.btnBack:
					this.finish();
					break;

				case R.id.settingBtn:
					intent = new Intent(this, InformationActivity.class);
					break;
			}

			if (intent != null) {
				this.startActivity(intent);
				this.finish();
			}
		} catch (Exception e) {
			Utility.logException(e, this.TAG);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The status toggles between 0 and 1, and any value other than 1 becomes 1. The adapter
		// then redraws the row with the matching icon.
		int i = this.aList.get(pos).getStatus();
		Utility.logMessage(this.TAG, "Status: ".concat(String.valueOf(i)));
		try {
			Utility.logMessage(this.TAG, "Clicked -> Name: ".concat(
					this.aList.get(pos).getName()).concat(" user_id: ")
					.concat(String.valueOf(this.aList.get(pos).getUserId())));

			if (i == 1) {
				this.aList.get(pos).setStatus(0);
			} else {
				this.aList.get(pos).setStatus(1);
			}
			this.contactAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			Utility.logException(e, this.TAG);
		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		switch (keycode) {
			// Back finishes the screen, and the event is still passed on to super.
			case KeyEvent.KEYCODE_BACK:
				this.finish();
				break;
		}

		return super.onKeyDown(keycode, e);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onRequestPermissionsResult(final int requestCode,
										   @NonNull final String[] permissions, @NonNull final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Utility.logMessage(this.TAG, "onRequestPermissionsResult fired!!!!!!");
		switch (requestCode) {
			case PermissionsData.READ_CONTACTS:
			case PermissionsData.SPECIAL_CASE_MULTIPLE_PERMISSIONS:
				boolean isGranted = false;
				Utility.logMessage(this.TAG,
						"onRequestPermissionsResult Entered CASE STATEMENT!!!");
				// For each of the permissions requested, find out if they were
				// granted
				// or denied.
				final int numPermissions = grantResults.length;
				// Each pass overwrites isGranted, so after the loop it holds only the last
				// permission's result, while each permission's own result is recorded in
				// mPermissions. An empty grantResults, as on a cancelled request, leaves isGranted
				// false.
				if (numPermissions >= 1) {
					isGranted = true;
					for (int i = 0; i < numPermissions; ++i) {
						Utility.logMessage(this.TAG, "Permission: ".concat(permissions[i])
								.concat(" is ".concat(String.valueOf(grantResults[i]))));
						if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
							isGranted = true;
						} else {
							isGranted = false;
						}

						if (this.mPermissions != null) {
							this.mPermissions.setHasPermission(permissions[i], isGranted);
						}
					}
				}

				// Contacts are loaded only on a grant; after a denial the list stays unfilled.
				this.mIsGranted = isGranted;
				if (this.mIsGranted) {
					this.sendGetContacts();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Updates the UI with the contacts fetched by the
	 * {@link HotshotsContactManager} AsyncTask
	 *
	 * @param contactDataResponse The {@link ContactDataSyncResponse} object received from
	 *             {@link HotshotsContactManager}
	 */
	public void setContacts(ContactDataSyncResponse contactDataResponse) {
		try {
			if (contactDataResponse != null) {
				Utility.logMessage(this.TAG, "contactDataResponse is NOT null");

				// Zero matched contacts shows the empty state instead of the list. A null response
				// only logs and changes nothing.
				if (contactDataResponse.getMatchedContacts() == 0) {
					Utility.logMessage(this.TAG, "contactDataResponse.getMatchedContacts() returned ZERO");
					this.setEmptyListItem();
				} else {
					this.setContactList(contactDataResponse);
				}
			}
			Utility.logMessage(this.TAG, "Exiting setContacts()");
		} catch (Exception e) {
			Utility.logException(e, this.TAG);
		}
	}

	/* UI updator */
	@Override
	public void updateUI(int requestCode, RestResponse.StatusCode statusCode, int responseCode, Type response) {
		// Any non-success status shows the unblock failure message whatever the request code is.
		// The dialog is dismissed on both paths.
		if (statusCode == RestResponse.StatusCode.SUCCESS) {
			switch (requestCode) {
				case 40:
					if (response instanceof HotShotResponse) {
						// Delete the unblocked rows
						List<String> uidList = Arrays.asList(this.receiverUserId
								.split("\\s*,\\s*"));
						// The split pattern tolerates spaces around commas, so "12, 7" gives the
						// tokens "12" and "7".
						for (String str : uidList) {
							// After remove(i) the next element moves into index i, so i steps back
							// to check it. Each id is parsed with Integer.valueOf, so an empty or
							// non-numeric token throws.
							for (int i = 0; i < this.aList.size(); i++) {
								if (this.aList.get(i).getUserId() == Integer.valueOf(str.trim())) {
									this.aList.remove(i--);
								}
							}
						}
						this.contactAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
			}
		} else {
			Utility.ShowNotification(this, this.getString(R.string.unblock_failed));
		}
		this.dismissDialog();
	}

	/**
	 * getCount reads the shared list directly, so rows removed from aList drop out of the list on
	 * the next refresh.
	 */
	public class ContactAdapter extends ArrayAdapter<SynchronisedContact> {
		private final Context context;
		private ArrayList<SynchronisedContact> contacts = null;

		public ContactAdapter(Context context, ArrayList<SynchronisedContact> contacts) {
			super(context, R.layout.contact_layout, contacts);
			this.context = context;
			this.contacts = contacts;
		}

		@Override
		public int getCount() {
			return this.contacts.size();
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View rowView, ViewGroup parent) {
			// A new holder is made on every call. For a recycled row it is replaced by the holder
			// stored in the row's tag, and setTag stores the holder in use either way.
			ViewHolder holder = new ViewHolder();
			try {
				int i = this.contacts.get(position).getStatus();
				if (rowView == null) {

					LayoutInflater inflater = (LayoutInflater) this.context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(R.layout.contact_layout, parent, false);

					holder.name = (CustomTextView) rowView.findViewById(R.id.name);
					holder.mobile = (TextView) rowView.findViewById(R.id.number);
					holder.chkBox = (ImageView) rowView.findViewById(R.id.trashBtn);
				} else {
					holder = (ViewHolder) rowView.getTag();
				}
				rowView.setTag(holder);
				holder.name.setText(this.contacts.get(position)
						.getName());
				holder.mobile.setText(this.contacts
						.get(position).getMobileNumber());
				// Status 0 draws the white icon and every other value draws the yellow one,
				// matching onItemClick, where 1 marks a row for unblocking.
				if (i == 0) {
					holder.chkBox.setImageResource(R.drawable.whitebutton);
				} else {
					holder.chkBox.setImageResource(R.drawable.yellow);
				}
				BlockContactUserActivity.this.contactAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				Utility.logException(e, BlockContactUserActivity.this.TAG);
			}

			return rowView;
		}
	}

	/**
	 * Keeps a row's three views so that a recycled row reuses them instead of looking them up
	 * again.
	 */
	private static class ViewHolder {
		private TextView name, mobile;
		private ImageView chkBox;
	}

}
