package com.valmebex.hotshots;

import android.content.ContentProviderOperation;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valmebex.hotshots.contacts.contact;
import com.valmebex.hotshots.util.Utility;
import com.valmebex.hotshots.views.ActionEditText;
import com.valmebex.hotshots.views.CustomButton;

import java.util.ArrayList;

/**
 * Adds a contact to the device, under the app's account type, from a name and a mobile number.
 */
public class ContactBuildActivity extends RootActivity implements View.OnClickListener {

    private ActionEditText name;
    private ActionEditText number;
    private final String TAG = getClass().getSimpleName();

    /**
     * Inserts a raw contact with its name and mobile number in one batch; an empty field is
     * refused.
     */
    private void addContact() {
        // Trimmed first, so a field holding only spaces counts as empty below.
        String sName = name.getText().toString().trim();
        String sNumber = number.getText().toString().trim();

        if (sName.equals("") || sNumber.equals("")) {
            Utility.ShowNotification(this, getString(R.string.contact_fields_required));
            return;
        }

        // All three inserts go in one batch, so the data rows can refer to the raw contact created
        // in it.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, contact.ACCOUNT_TYPE)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, getString(R.string.app_name))
                .build());
        // The back reference to index 0 takes the id of the raw contact the first operation
        // inserts, so that insert must stay first.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, sName)
                .build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, sNumber)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());

        try {
            // Runs on the UI thread. On any exception the screen stays open with the entered text,
            // so the user can try again.
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            Utility.ShowNotification(this, getString(R.string.contact_added));
            finish();
        } catch (Exception e) {
            Utility.logException(e, TAG);
            Utility.ShowNotification(this, getString(R.string.contact_add_failed));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                addContact();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the typed contact out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // requestWindowFeature must run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_contact_build);

        name = (ActionEditText) findViewById(R.id.name);
        number = (ActionEditText) findViewById(R.id.number);
        ((CustomButton) findViewById(R.id.btnSubmit)).setOnClickListener(this);
        ((CustomButton) findViewById(R.id.back)).setOnClickListener(this);
    }
}
