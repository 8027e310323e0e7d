/*
 * Shows the user's synchronised contacts as a list, lets the user tick recipients, and sends the
 * Hotshots item passed in the launching intent to them. Contacts load through
 * HotshotsContactManager, either after the contact-read permission is granted on API 23 and later,
 * or straight away on older APIs. Tapping a row flips that contact's status between 1 (selected)
 * and 0. The send button joins the selected user ids into receiverId, fills in the sender,
 * receiver and device ids on the hotshot, and uploads it; updateUI then handles the result.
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

import com.google.android.gcm.GCMRegistrar;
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

public class ContactActivity extends RootActivity implements UiUpdator, View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Backing list shared with ContactAdapter; it stays null until contacts arrive, which is why
	 * buildReceiverList checks for null.
	 */
	private ArrayList<SynchronisedContact> aList;
	private CustomButton sendTo,backButton;
	
	/**
	 * Comma-separated user ids of the selected contacts, rebuilt by buildReceiverList and then
	 * copied into the hotshot.
	 */
	private String receiverId="";
	
	private ListView contact_list;
	
	public ContactAdapter contactAdapter=null;
	
	/**
	 * Item to send, read from the intent extras and cleared when no contacts match.
	 */
	private Hotshots hotshot=null;
	
	/**
	 * Combined contact-permission result that persists across callbacks; in the multi-result
	 * branch it can only change from false to true.
	 */
	private boolean mIsGranted 	= false;
	private RuntimePermission mRuntimePerms = null;
	private final String TAG=getClass().getName();

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		try
		{
			//prevent screenshots of the window content
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
			// A window feature must be requested before setContentView, because Android rejects
			// feature requests once content has been set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.activity_contacts);
			
			CustomTextView title				= (CustomTextView) findViewById(R.id.title);
			ImageButton settingsBtn				= (ImageButton) findViewById(R.id.settingBtn);
			contact_list						= (ListView) findViewById(R.id.contact_list); //list view that will contain all contacts
			
			sendTo								= (CustomButton) findViewById(R.id.sendTo);
			backButton							= (CustomButton) findViewById(R.id.backButton);
		
			title.setText(getString(R.string.contacts_header));
			settingsBtn.setOnClickListener(this);
			sendTo.setOnClickListener(this);
			contact_list.setOnItemClickListener(this); // toggles the selection of the row you click.
			
			//Receive the hotshot passed in the extras
			Bundle extras=getIntent().getExtras();
			
			// With no extras there is nothing to send, so the send button is disabled, but
			// contacts still load below.
			if (extras != null) 
			{
				// If the key is absent, hotshot ends up null even though extras existed.
				hotshot=extras.getParcelable("com.valmebex.hotshots.models.Hotshots");
			}
			else
			{
				Utility.ShowNotification(this,getString(R.string.hotshots_data_error));
				sendTo.setEnabled(false);
			}
			
			//check for reading contact permission on API 23+
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				// On API 23 and later, loading waits for onRequestPermissionsResult, which calls
				// sendGetContacts only when access is granted.
				String[] permissions = {Manifest.permission.READ_CONTACTS};
				mRuntimePerms = new RuntimePermission(this);
				mRuntimePerms.requestPermissions(permissions);
			}
			else
			{		
				// Older APIs grant permissions at install time, so contacts load at once.
				sendGetContacts();
			}
		}
		catch(Exception e)
		{
			Utility.logException(e, TAG);
		}
	}

	/**
	 * Completes the hotshot after buildReceiverList has set receiverId, taking the sender id from
	 * the private preferences file. A blank sender or receiver id stops with a notice. An empty
	 * GCM registration id stops silently, so nothing is uploaded.
	 */
	private void populateHotshotsData()
	{
		SharedPreferences mSharedPreferences 	= getSharedPreferences("com.valmebex.hotshots.pref", Context.MODE_PRIVATE);
		hotshot.setSenderUid(mSharedPreferences.getString("com.valmebex.user_id",""));
		hotshot.setReceiverUid(receiverId);
		
		if(hotshot.getSenderUid().trim().equals("") || hotshot.getReceiverUid().trim().equals(""))
		{
			Utility.ShowNotification(this,getString(R.string.hotshot_data_corrupt));
			return;
		}
		
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);

		String regId = GCMRegistrar.getRegistrationId(this);

		if (regId != null && regId.length() > 0)
		{
			hotshot.setDevice_id(regId);
			uploadHotshot();
		}
	}
	
	/**
	 * Contact loading needs the network; when offline this only shows a prompt and the list stays
	 * unset.
	 */
	private void sendGetContacts()
	{
	    if(!Utility.isNetworkOnline(getApplicationContext()))
	    {
	    	Utility.ShowNotification(this,getString(R.string.hotshot_networking_prompt));
	    	return;
	    }
	    
		new HotshotsContactManager(this, this).execute();
	}
	
	/**
	 * Copies the user mappings into a fresh aList and binds a new adapter to that same list, so
	 * row toggles and the adapter always act on one list. It then reports newly linked contacts
	 * and records in preferences that a sync has completed.
	 */
	private void setContactList(final ContactDataSyncResponse mContactResponse) 
	{
		aList=new ArrayList<SynchronisedContact>();
		aList.addAll(mContactResponse.getUserMappings());
		contactAdapter=new ContactAdapter(getApplicationContext(), aList);
		contact_list.setAdapter(contactAdapter);
		contactAdapter.notifyDataSetChanged();
		notifyNewContacts(mContactResponse.getLinkedContacts());
		setContactsSynchronised();
	}

	private void setContactsSynchronised() 
	{
		//mark contacts as synchronised
		SharedPreferences.Editor mPrefEditor = getSharedPreferences("com.valmebex.hotshots.pref", Context.MODE_PRIVATE).edit();
		mPrefEditor.putBoolean("com.valmebex.hotshots.synchronised", true);
		mPrefEditor.apply();
	}
	
	/**
	 * Used when the sync matched no contacts. The send button is hidden and detached so it cannot
	 * be tapped, the back button takes its place, and the invite button opens ContactBuildActivity
	 * through onClick.
	 */
	private void setEmptyList()
	{
		if(backButton!= null)
		{
			//replace the send button with back button
			sendTo.setOnClickListener(null);
			sendTo.setVisibility(View.INVISIBLE);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(this);
		}
		
		LinearLayout emptyList 	= (LinearLayout) findViewById(R.id.llEmptyList);
		CustomButton inviteContactBtn 				= (CustomButton) emptyList.findViewById(R.id.inviteContacts); 
		
		emptyList.setVisibility(View.VISIBLE);
		contact_list.setEmptyView(emptyList); //sets the emptylist to be displayed when there are no contacts
		inviteContactBtn .setOnClickListener(this);
	}
	
	/**
	 * The hotshot's content picks the request code. A non-empty message wins and uses 27;
	 * otherwise an image name or path uses 14. updateUI only shows result messages for these two
	 * codes. If neither is present, the request still goes out, with code 0 and no progress
	 * dialog.
	 */
	private void uploadHotshot()
	{
	    if(!Utility.isNetworkOnline(getApplicationContext()))
	    {
	    	Utility.ShowNotification(this,getString(R.string.hotshot_networking_prompt));
	    	return;
	    }

	    if(hotshot!=null)
	    {
		    final Type responseType = new TypeToken<HotShotResponse>() {}.getType();
		    int requestCode			= 0;
		    if(!hotshot.getMessage().equals(""))
		    {
		    	requestCode = 27;
		    	showProgressDialog(getString(R.string.contact_sending_message));
		    }
		    else if(!hotshot.getOriginalImageName().equals("") || !hotshot.getOriginalImagePath().equals(""))
		    {
		    	requestCode = 14;
		    	showProgressDialog(getString(R.string.contact_sending_hotshot));
		    }
		    
		    sendRequest(requestCode, hotshot, responseType);			
	    }
	}

	/**
	 * Handler for the send button. For example, user ids 5, 8 and 9 with statuses 1, 0 and 1 give
	 * receiverId "5,9", because a comma is added only before the second and later ids. If nothing
	 * is selected, a prompt is shown and nothing is sent.
	 */
	public void buildReceiverList()
	{
		// aList is null until the contacts have loaded.
		if (aList == null || aList.size() == 0)
		{
			Utility.ShowNotification(this,getString(R.string.error_contact_list));
			return;
		}

		receiverId = "";
		for (int i = 0; i < aList.size(); i++)
		{
			if(aList.get(i).getStatus()==1)
			{
				String strToConcat = receiverId.length()==0? String.valueOf(aList.get(i).getUserId()):(","+String.valueOf(aList.get(i).getUserId()));
				receiverId+= strToConcat;
			}
		}
		if (receiverId.length() == 0)
		{
			Utility.ShowNotification(this,getString(R.string.select_contact));
			return;
		}

		populateHotshotsData();
	}
	
	/**
	 * The plural resource picks its wording from the count, which is also passed as the format
	 * argument; a count of 3 fills both. A count of zero shows nothing.
	 */
	public void notifyNewContacts(int contactMapped)
	{
		if(contactMapped!=0)
		{
			Utility.ShowNotification(this,getResources().getQuantityString(R.plurals.new_contacts, contactMapped, contactMapped));
		}
	}
	
	@Override
	public void onClick(View v)
	{
		try
		{
			Intent intent=null;
			switch(v.getId())
			{
				case R.id.sendTo:
					buildReceiverList();
					break;
				case R.id.settingBtn:
					intent=new Intent(this,InformationActivity.class);
					break;
				case R.id.inviteContacts://populates empty list with this button to add contacts
					intent=new Intent(this,ContactBuildActivity.class);
					break;
				case R.id.backButton://this shows up when there are no contacts
					// The back button is visible only after setEmptyList, and this check keeps a
					// hidden button from navigating.
					if(backButton.getVisibility() == View.VISIBLE)
					{
						intent=new Intent(this, MainActivity.class);
					    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					}
					break;
			}
			if(intent!=null)
			{
				startActivity(intent);
			}
		}
		catch(Exception e)
		{
			Utility.logException(e, TAG);
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Row positions match aList indices because the adapter shows aList in order. A status of
		// 1 becomes 0 and any other status becomes 1; the refresh then redraws the selection
		// image.
		int status=aList.get(position).getStatus();
		try
		{
			// toggle between 1 (selected to send to) and 0
			aList.get(position).setStatus(status==1?0:1);
			contactAdapter.notifyDataSetChanged();
		}
		catch(Exception e)
		{
			Utility.logException(e, TAG);
		}
	}
	
	private static class ViewHolder 
    {
    	private TextView mobile;
    	private TextView name;
    	private ImageView chkBox;
    }
	
    /**
     * Renders each SynchronisedContact as a name, a number and a selection image. It holds the
     * same list object as aList, so toggles made in onItemClick appear after notifyDataSetChanged.
     */
    private class ContactAdapter extends ArrayAdapter<SynchronisedContact> 
	{
	    private ArrayList<SynchronisedContact> contacts;
	    private final Context context;
	
	    ContactAdapter(Context ct, ArrayList<SynchronisedContact> aList) 
	    {
	    	super(ct, R.layout.contact_layout, aList);
	        context = ct;
	        contacts = aList;
	    }
	
	    @Override
		public int getCount() 
	    {
	    	return contacts.size();
	    }
	
	    @Override
		@NonNull 
		public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) 
	    {
			ViewHolder holder = new ViewHolder();
			try 
			{
		        int selected=contacts.get(position).getStatus();
		        
		        // A new row is inflated and its views are looked up; a recycled row reuses the
		        // holder stored in its tag. The tag is set again in both cases.
		        if (convertView == null) 
		        {
		        	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            convertView = inflater.inflate(R.layout.contact_layout, parent, false);
		        	holder.name = (CustomTextView) convertView.findViewById(R.id.name);
		        	holder.mobile = (TextView) convertView.findViewById(R.id.number);
		        	holder.chkBox = (ImageView) convertView.findViewById(R.id.trashBtn);
		        } 
		        else
		        {
		        	holder = (ViewHolder) convertView.getTag();
		        }
		        
		        convertView.setTag(holder); 
		        
		       	holder.name.setText(contacts.get(position).getName());
		       	holder.mobile.setText(contacts.get(position).getMobileNumber());
		       	
		       	// Status 0 shows the white image and any other status shows the yellow one,
		       	// matching the toggle in onItemClick.
		       	if(selected==0)
		       	{
		       		holder.chkBox.setImageResource(R.drawable.whitebutton);
		       	}
		       	else
		       	{
		       		holder.chkBox.setImageResource(R.drawable.yellow);
		       	}
		       	
		       	contactAdapter.notifyDataSetChanged();
			}
			catch(Exception e)
			{
				Utility.logException(e, TAG);
			}
	
	        return convertView;
	    }
	}
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) 
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults)
    {
    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	Utility.logMessage(TAG, "onRequestPermissionsResult fired!!!!!!");

    	// One slot per returned result; only slots for READ_CONTACTS or WRITE_CONTACTS can be set
    	// true.
    	boolean[] mRequestedPermissions = new boolean[grantResults.length];

        switch (requestCode) 
        {
	        case PermissionsData.READ_CONTACTS:
	        case PermissionsData.WRITE_CONTACTS:
	        case PermissionsData.SPECIAL_CASE_MULTIPLE_PERMISSIONS:
	        {
	        	Utility.logMessage(TAG, "onRequestPermissionsResult Entered CASE STATEMENT!!!");
	        	
	        	int numPermissionsRequested  	= grantResults.length;
	        	// An empty result array means the request was cancelled, so the default is denied.
	        	// The loop then overwrites this with each result in turn, leaving the last one.
	        	boolean bIsGranted				= numPermissionsRequested < 1 ? false : true;
	            
	            // if request is cancelled, the result arrays are empty.
	            for (int i = 0; i < numPermissionsRequested; i++)
	            {
	            	Utility.logMessage(TAG, "Permission: " + permissions[i] + " is " + grantResults[i]);
	            	
	            	bIsGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED ? true : false;
	            	
	            	if(mRuntimePerms != null)
	            	{
	            		mRuntimePerms.setHasPermission(permissions[i], bIsGranted);
	            	}
	            	if(permissions[i].equals(Manifest.permission.READ_CONTACTS) || permissions[i].equals(Manifest.permission.WRITE_CONTACTS))
	            	{
	            		mRequestedPermissions[i]	= grantResults[i] == PackageManager.PERMISSION_GRANTED ? true : false;
	            	}
	            }
	            
	            // With two or more results, access counts as granted if any contact permission was
	            // granted; for example, results of denied then granted give true. With a single
	            // result, as for the READ_CONTACTS request from onCreate, the outcome is that
	            // result.
	            if(mRequestedPermissions.length > 1)
	            {
	            	for(int i = 0; i < numPermissionsRequested; i++)
		            {
	            		mIsGranted = !mIsGranted ? mRequestedPermissions[i] : true;
		            }
	            }
	            else
	            {
	            	mIsGranted = bIsGranted;
	            }
				
	            if(mIsGranted)
	            {
	            	sendGetContacts();
	            }
	            else
	            {
	            	Utility.ShowNotification(this, getString(R.string.permission_denied_generic));
	            }
	            
	            break;
	        }     
        }
    }
    
    /**
     * A null response is ignored. If zero contacts matched, the view switches to the empty layout
     * and the hotshot is dropped; otherwise the list is filled.
     */
    public void setContacts(ContactDataSyncResponse mContactResponse)
    {
		try 
		{
			if(mContactResponse != null)
			{
				if(mContactResponse.getMatchedContacts() == 0)
				{
					setEmptyList();						
					if(hotshot != null)
					{
						hotshot = null;
					}
				}
				else
				{
					setContactList(mContactResponse);
				}
			}
		} 
		catch (Exception ex) 
		{
			Utility.logException(ex, TAG);
		}
    }

	/**
	 * The progress dialog is dismissed first, whatever the outcome. Any success returns to
	 * MainActivity, with a message only for identifiers 27 and 14; an ApiErrorResponse shows its
	 * own text only when it carries an error number. Any other status shows an upload-failure
	 * notice and stays on this screen.
	 */
	@Override
	public void updateUI(int identifier, RestResponse.StatusCode status, int responseCode, Type response)
	{
		dismissDialog();
		
		if(status==RestResponse.StatusCode.SUCCESS)
		{
			if(identifier==27 || identifier==14)
			{
				if(response!=null)
				{
					if(response.getClass().equals(HotShotResponse.class))
					{
						Utility.ShowNotification(this,getString(R.string.message_sent));
					}
					else if(response instanceof ApiErrorResponse)
					{
						ApiErrorResponse apiError=(ApiErrorResponse)response;
						if(apiError.getError_no()!=null)
						{
							Utility.ShowNotification(this, apiError.getMessage());
						}
					}
				}
			}
				
			//reroute to main activity
			Intent mainActivity = new Intent(ContactActivity.this, MainActivity.class);
			mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			
			startActivity(mainActivity);
		}
		else 
		{
			Utility.ShowNotification(this,getString(R.string.error_failed_upload_hotshot));
		}
	}
}
