package com.valmebex.hotshots;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.valmebex.hotshots.http.RestResponse;
import com.valmebex.hotshots.http.UiUpdator;
import com.valmebex.hotshots.http.models.ApiErrorResponse;
import com.valmebex.hotshots.models.GetCountryCode;
import com.valmebex.hotshots.models.Registration;
import com.valmebex.hotshots.util.Utility;
import com.valmebex.hotshots.views.ActionEditText;
import com.valmebex.hotshots.views.CustomButton;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * Activity used for taking user input for registration fields such as name, mobile number.
 * After invoking registration API, it also takes user to MainActivity
 *
 */
public class RegistrationActivity extends RootActivity implements UiUpdator, View.OnClickListener {

	EditText nameText;
	EditText emailText;
	ActionEditText mobileText;
    ActionEditText prefixText;
	CustomButton btnRegister;
    ImageButton settingBtn;
	CheckBox chkTerms;
	TextView tvTerms;

	Boolean blnActiveRequest = false;
    protected boolean blnGUISetupDone = false;

    Registration regObj;
    String validatedFormattedNum;

	String regId;
    private String TAG = getClass().getName();
	
	/**
	 * Format a phone number to PhoneNumberFormat.E164, parsed against the device's current locale.
	 * @param e164Number - phone number which is usually formed with a user supplied country code followed by the user's mobile
	 * @return - E164 formatted number
	 */
	public static String e164FormatNumber(String e164Number) {
		// If parsing fails, the empty PhoneNumber built here is what gets formatted below, so the
		// caller receives whatever E164 gives for an unset number instead of an exception.
		Phonenumber.PhoneNumber phoneNumberProto = new Phonenumber.PhoneNumber();
		String formattedE164Num = "";
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance(); //google's phnumber handler
		String currentLocale = Locale.getDefault().getCountry();
		
		try {
			// Numbers starting with '+' carry their own country code, so the device country is
			// only used for numbers without one.
			phoneNumberProto = phoneUtil.parse(e164Number, currentLocale);
		} catch (NumberParseException e) {
            Utility.logException(e, "e164FormatNumber() Phone number is invalid: " +  phoneNumberProto.toString());
		}
		
		formattedE164Num = phoneUtil.format(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.E164);
        Utility.logMessage(RegistrationActivity.class.getSimpleName(), "e164FormatNumber(): " + phoneNumberProto.toString() +
				" Device Locale: " + currentLocale);
		return formattedE164Num;
	}
	
	/**
	 * Loads the plainold-java (gson) object or Registration bean in this case, with data from fields in the UI
	 */
	private void loadPOJOData(String registrationId)
	{
		try
		{
			regObj = new Registration();
		 	regObj.setName(nameText.getText().toString());
		 	regObj.setEmail(emailText.getText().toString());
			regObj.setMobile(validatedFormattedNum);
			regObj.setDeviceID(registrationId);
			regObj.setDeviceType("android");

		} catch (Exception e) {
            Utility.logException(e, TAG);
		}		 	
	}

    /**
     * Sends a registration request. Creates data POJO, sends request, shows the default progress dialog
     * @param registrationId  registration Id generated from GCM
     */
    private void sendRegistrationRequest(String registrationId)
	{
		loadPOJOData(registrationId);
        Utility.logMessage(TAG, "Sending Registration request");
		Type responseType = new TypeToken<RestResponse>(){}.getType();
		sendRequest(11, regObj, responseType);
		showProgressDialog(); //ProgressDialog from the base class. Displays Loading... with spinner
	}

    private boolean validatePhoneNumberFields(String e164Number) {
        Phonenumber.PhoneNumber phoneNumberProto = new Phonenumber.PhoneNumber();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance(); //google's phnumber handler
        String currentLocale = Locale.getDefault().getCountry();
        boolean result = false;

        try {
            phoneNumberProto = phoneUtil.parse(e164Number, currentLocale);
            result = phoneUtil.isValidNumber(phoneNumberProto);
        } catch (NumberParseException e) {
            Utility.logException(e, TAG + " validatePhoneNumberFields(): " +  "phoneNumberProto is null");
        }

        return result;
    }

	/**
	 * Validates user input from the form and creates e164 phone number string
	 * @return validation status to be used in further calls
	 */
	private Boolean verify() {
		String name = nameText.getText().toString().trim();
		String email = emailText.getText().toString().trim();
		String mobile = mobileText.getText().toString().trim();
        String prefix = prefixText.getText().toString().trim();

        //need to check for leading zero in mobile number before adding to CC
        String wholeNum = "";

        // The full number is assembled before the field checks. For example, prefix "+61" and
        // mobile "0412345678" drop the trunk zero and give "+61412345678".
        try {
            int charCnt = prefix.length();

            if(charCnt >= 1) {
                Utility.logMessage(TAG, "code length is " + charCnt + " code:" + prefix);
                if (mobile.startsWith("0")) {
                    Utility.logMessage(TAG, "Mob matches pattern!");
                    String mobileNoZero = mobile.substring(1); //strip 0
                    Utility.logMessage(TAG, "Mob substring: " + mobileNoZero);
                    wholeNum = prefix.concat(mobileNoZero);
                    Utility.logMessage(TAG, "Mob Wholenum: " + wholeNum);
                } else {
                    wholeNum = prefix.concat(mobile);
                    Utility.logMessage(TAG, "Mobile doesn't have a leading zero, wholeNum: " + wholeNum);
                }
            } else { //user didn't enter a country code, default to the AU prefix
                // With an empty prefix, au_prefix is prepended, but the prefix-length check below
                // still rejects the form.
                wholeNum = getString(R.string.au_prefix).concat(mobile);
            }

            // The name rules are: at least 5 characters, at least one space, and when the first
            // space is at index 0 to 2 there must be at least 2 characters from the space to the
            // end. For example, "Jo Smith" has its space at 2 and 8-2=6, so it passes.
            if (name.trim().length() == 0) {
                Utility.ShowNotification(this, "Please provide your name");
                return false;
            } else if (name.trim().length() < 5) {
                Utility.ShowNotification(this, "Please provide a valid name");
                return false;
            } else {
                int lenOfName = name.trim().length();
                int IndexOfSpace = name.indexOf(' ');
                if (IndexOfSpace == -1) {//has no ' '
                    Utility.ShowNotification(this, "Please enter name in format: first name surname.");
                    return false;
                } else if (IndexOfSpace <= 2) { //has ' ', but is not a valid surname
                    if (lenOfName - IndexOfSpace < 2) { //has 'x x'
                        Utility.ShowNotification(this, "Please enter name in format: first name surname.");
                        return false;
                    }
                }
            }

            // The email only needs to be over 7 characters and contain '@'; no further format is
            // checked.
            if (email.trim().length() <= 7) {
                Utility.ShowNotification(this, "Please enter a valid email.");
                return false;
            } else if (!email.contains("@")) {
                Utility.ShowNotification(this, "Please ensure your email is valid.");
                return false;
            }

            if (prefix.trim().length() < 2) {
                Utility.ShowNotification(this, "Please provide your Country Code");
                return false;
            } else if (mobile.trim().length() < 8) {
                Utility.ShowNotification(this, "Please provide a valid mobile number");
                return false;
            } else if (!validatePhoneNumberFields(wholeNum)) {
                Utility.ShowNotification(this, "Please provide a valid mobile number");
                return false;
            } else { //formatting
                // The number is formatted as validated above, so its prefix gives the country; the
                // device country is used only when it has no '+'.
                validatedFormattedNum = RegistrationActivity.e164FormatNumber(wholeNum);
            }

            // The terms check comes last, so the earlier errors are shown first.
            if (!chkTerms.isChecked() == true) {
                Utility.ShowNotification(this, "Please Accept the Terms And Condition");
                return false;
            }
        } catch (Exception e) {
            Utility.logException(e, TAG + "Exception raised in verify()");
        }

        return true;
	}

	/**
	 * Save is called on Register button press
	 */
	public void Save()
	{
		if(verify())
		{
			try
			{
				// Before Save runs, initUI has set the flag to true and the button is enabled.
				// Flipping it here disables the button while GCM registration and the request run.
				// Every exit path below must flip it back exactly once, or the button stays in the
				// wrong state.
				blnActiveRequest = !blnActiveRequest;
				btnRegister.setEnabled(blnActiveRequest);
                //We do GcmRegistrar.register in the Registration Activity

                int iCount = 0;
                GCMRegistrar.checkDevice(this);
                GCMRegistrar.checkManifest(this);
                // register() is asynchronous, so the id may still be empty straight after this
                // call; the loop below polls for it again.
                GCMRegistrar.register(this, getString(R.string.reg_key));
                regId = GCMRegistrar.getRegistrationId(this);
                if (regId.trim().equals("")) {
                    while (regId.trim().equals("")) {
                        iCount++;
                        Utility.logMessage(TAG, "Registration Iteration: " + String.valueOf(iCount));
                        regId = GCMRegistrar.getRegistrationId(this);
                        if (iCount == 3) {
                            break;
                        }
                    }
                }

                // With no id after polling, the request is not sent; the user is told and the
                // button is turned back on so the user can retry.
                if (regId != null && regId.trim().length() > 0) {
                    sendRegistrationRequest(regId);
                } else {
                    Utility.ShowNotification(this, getString(R.string.error_failed_to_register));
                    blnActiveRequest = !blnActiveRequest;
                    btnRegister.setEnabled(blnActiveRequest);
                }
			} catch(Exception e){
				// This undoes the flip at the top if any GCM call throws, keeping the flag and the
				// enabled state paired.
				blnActiveRequest = !blnActiveRequest;
				btnRegister.setEnabled(blnActiveRequest);
	            Utility.logException(e, TAG);
			}
		}
	}

    /**
     * Initializes UI fields with default values and saved user data.
     * Silently logs any exceptions.
     */
    public void initUI()
	{
		try
		{
            Utility.logMessage(TAG, "InitUI() in process");
            // The button starts disabled, and this first flip enables it. blnGUISetupDone stops
            // onCreate and onResume from flipping it again.
            blnActiveRequest = !blnActiveRequest;
            btnRegister.setEnabled(blnActiveRequest);
			blnGUISetupDone = true;

            //Load profile detail from the disk
            AppDelegate app = (AppDelegate)getApplicationContext();
            app.getFromMemory();

            if(!app.name.equals(""))
                nameText.setText(app.name);

            if(!app.email.equals(""))
                emailText.setText(app.email);

            if(!app.mobile.equals(""))
                mobileText.setText(app.mobile);

            // When no prefix is saved, the code is looked up from the device country. If that
            // lookup yields nothing, au_prefix is used.
            if(!app.prefix.equals("") ) {
                prefixText.setText(app.prefix);
            } else {
                String countryCode = "";
                Locale defaultLocale = Locale.getDefault();
                GetCountryCode getCountryCode = new GetCountryCode();
                countryCode = getCountryCode.getCode(defaultLocale.getCountry());
                if(countryCode != null && !countryCode.equals("")) {
                    prefixText.setText(countryCode);
                }

                if(countryCode == null || countryCode.equals("")) {
                    prefixText.setText(this.getString(R.string.au_prefix));
                }
            }
            Utility.logMessage(TAG, "InitUI() complete!");
        } catch(Exception e) {
            Utility.logException(e,TAG);
            Utility.logMessage(TAG, "InitUI() exception: " + e.getMessage());
		}
	}

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.register:
                    Save();
                    break;
                case R.id.settingBtn:
                    startActivity(new Intent(this, InformationActivity.class));
                    break;
                case R.id.tvTerms:
                    TermsDialog termsDialog = new TermsDialog(this, getString(R.string.terms));
                    termsDialog.show();
                    break;
                default:
                    Utility.logMessage(TAG, "Unknown View Click Event!");
                    break;
            }
        } catch (Exception e) {
            Utility.logException(e, TAG);
        }
    }

    //Activity control over the life cycle of Activity components


	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		// Window features must be requested before setContentView, so these calls stay above it.
		super.onCreate(savedInstanceState);

        //prevent screenshots of the form
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        //always portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_registration);

        nameText = (EditText) findViewById(R.id.nameText);
		emailText = (EditText) findViewById(R.id.emailText);
		mobileText = (ActionEditText) findViewById(R.id.mobileText);
		prefixText = (ActionEditText) findViewById(R.id.codePrefix);
        tvTerms = (TextView) findViewById(R.id.tvTerms);
        chkTerms = (CheckBox) findViewById(R.id.chkTerms);
		btnRegister = (CustomButton) findViewById(R.id.register);
        settingBtn = (ImageButton) findViewById(R.id.settingBtn);

        // The views may be missing from the layout, so listeners are attached only when they were
        // found.
        if (this.btnRegister != null) {
            this.btnRegister.setClickable(true);
            this.btnRegister.setOnClickListener(this);
        }

        if(this.tvTerms != null) {
            tvTerms.setClickable(true);
            tvTerms.setOnClickListener(this);
        }

        if(this.settingBtn != null) {
            settingBtn.setClickable(true);
            settingBtn.setOnClickListener(this);
        }

		// initUI also runs from onResume; the flag makes sure it runs only once per instance.
		if(!blnGUISetupDone)
			initUI();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		try
		{
 			AppDelegate app = (AppDelegate)getApplicationContext();

 			String uname = nameText.getText().toString().trim();
 			String email = emailText.getText().toString().trim();
 			String umobile = mobileText.getText().toString().trim();
            String prefix = prefixText.getText().toString().trim();

            //save state of button so it can be reinstated when returning from other activities
            app.regButtonState = blnActiveRequest;

 			// Only non-empty fields overwrite saved values, so clearing a field does not erase
 			// what was stored before.
 			if(!uname.equalsIgnoreCase(""))
 				app.name = uname;

 			if(!email.equalsIgnoreCase(""))
 				app.email = email;

 			if(!umobile.equalsIgnoreCase(""))
 				app.mobile = umobile;

            if(!prefix.equals(""))
                app.prefix = prefix;

 			app.setInMemory();
		}
		catch(Exception e)
		{
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume()
	{
		super.onResume();
        if(!blnGUISetupDone) //initUI has not run yet
            initUI();
	}

    //Inter-activity communication

    public void showMainActivity()
    {
        try
        {
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            Utility.logMessage(TAG, "Opening Main Activity");
            startActivity(i);
            // finish() removes this screen from the back stack, so Back from MainActivity does not
            // return to the registration form.
            finish();
        } catch(Exception exception) {
            Utility.logException(exception, TAG);
        }
    }


    /**
     * Called back with the result of a request sent through sendRequest().
     * @param requestID - the end-point api the request was sent to
     * @param responseCode - status of the call, used to establish whether the call was OK or not
     * @param responseMessage - message code coming back from the API
     * @param dataBeansType - the response object
     */
    @Override
    public void updateUI(int requestID, RestResponse.StatusCode responseCode, int responseMessage, Type dataBeansType) {

        try {
            if(responseCode == RestResponse.StatusCode.SUCCESS) {
                switch(requestID) {
                    // 11 is the request id passed to sendRequest in sendRegistrationRequest; the
                    // two values must match for the result to be handled here.
                    case 11:
                        if(dataBeansType instanceof RestResponse) {
                            RestResponse obj = (RestResponse) dataBeansType;
                            AppDelegate app = (AppDelegate)getApplicationContext();
                            app.name = nameText.getText().toString();
                            app.email = emailText.getText().toString();
                            // This stores the E164 number produced by verify, not the raw text
                            // typed in the mobile field.
                            app.mobile = this.validatedFormattedNum;

                            app.referredID = "";
                            app.isRegistered = 1;
                            // isRegistered and uid are persisted together with the profile, so a
                            // later launch can treat the user as registered.
                            app.uid = obj.getUserID();
                            app.setInMemory(); //saves it to preferences

                            //Then show main
                            showMainActivity();
                        } else if (dataBeansType instanceof ApiErrorResponse) {
                            String errorMsg = this.getString(R.string.error_failed_to_register);
                            Utility.ShowNotification(this, errorMsg);
                            AppDelegate app = (AppDelegate)getApplicationContext();
                            // A failed registration clears the profile data saved on disk.
                            app.flushFromMemory();
                        }
                        break;
                    default:
                        Utility.ShowNotification(this,this.getString(R.string.error_failed_to_register));
                        AppDelegate app = (AppDelegate)getApplicationContext();
                        app.flushFromMemory();
                        break;
                }
            } else {
                Utility.ShowNotification(this, this.getString(R.string.error_failed_to_register));
            }

            dismissDialog();
        } catch(Exception e) {
            Utility.logException(e, TAG);
        } finally {
			// This runs for every callback, success or failure, and turns the button back on after
			// the disable done in Save. The flag and setEnabled must stay in step with the toggles
			// in initUI and Save.
			blnActiveRequest = !blnActiveRequest;
			btnRegister.setEnabled(blnActiveRequest);
		}
    }
}
