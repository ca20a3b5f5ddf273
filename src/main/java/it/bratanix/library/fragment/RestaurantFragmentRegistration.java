/*
 * Drives a sign-up screen that also serves as an account editor when the "edit" argument is true.
 * onCreateView reads the phone prefix for the device's country, wires the SMS, register and save
 * buttons, and in edit mode asks RestaurantDAO for the stored account. Each request passes this
 * fragment as the callback, so every reply comes back through onDataFetched, which picks a branch
 * by the request's webservice id. Successful registration or edit stores the name and password
 * both in RestaurantApplication and in the helper's editor before a confirmation dialog is shown.
 */
package it.bratanix.library.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import it.bratanix.library.DAO.RestaurantDAO;
import it.bratanix.library.R;
import it.bratanix.library.RestaurantApplication;
import it.bratanix.library.http.RestaurantConnParams;
import it.bratanix.library.http.RestaurantHttpDataFetecher;
import it.bratanix.library.interfaces.RestaurantFragmentsInterface;
import it.bratanix.library.widget.RestaurantAppHelper;
import it.bratanix.library.widget.RestaurantCreateDialogClass;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RestaurantFragmentRegistration extends SherlockFragment implements RestaurantHttpDataFetecher {

	private ImageButton btnRegister;
	private Button btnSave;
	/**
	 * Assigned in onCreateView only when the hosting activity implements the interface; the title
	 * call at the end of onCreateView uses it.
	 */
	private RestaurantFragmentsInterface listener;

	private EditText boxPhone;
	private EditText boxEmail;
	private EditText boxPass;
	private EditText boxConfPass;
	private EditText boxSmsCode;
	private EditText boxNewUsername;

	private Button btnSms;

	private TextView tvPrefix;
	private TextView tvConfirmPass;

	private AlertDialog alert;

	/**
	 * Filled once per view creation from getPhoneCode; prepended to outgoing numbers and stripped
	 * from the fetched account phone.
	 */
	private String phoneCountryCode;
	/**
	 * Account name as returned by the account fetch; sent to editAccount as the name being
	 * changed, separately from the new name in boxNewUsername.
	 */
	private String userName;

	/**
	 * Chooses the edit variant: shows the save button and new-name box, relabels the second
	 * password box, and changes which checks checkBoxes applies.
	 */
	private boolean editFlag = false;

	private RestaurantAppHelper ah;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Walks every element of the codes.xml asset and, for a tag whose name matches the default
	 * locale's country ignoring case, keeps that tag's first attribute value, so a later match
	 * overwrites an earlier one. Any failure, such as a missing asset or a parse error, is printed
	 * and the empty string is returned.
	 */
	private String getPhoneCode() {

		String ret = "";
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			InputStream is = getResources().getAssets().open("codes.xml");

			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new InputStreamReader(is));

			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xpp.getEventType() == XmlPullParser.START_TAG) {
					if (xpp.getName().equalsIgnoreCase(Locale.getDefault().getCountry())) {
						ret = xpp.getAttributeValue(0);
					}
				}
				xpp.next();
			}
			is.close();

		} catch (Throwable t) {
			t.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns true after showing a dialog for the first failing check and false only when all
	 * checks pass, so callers proceed on false. The phone must have at least 8 characters, so
	 * "1234567" fails.
	 */
	private boolean checkBoxes() {

		boolean ret = true;

		if (editFlag && boxNewUsername.getText().toString().equals("")) {
			showOkButtonDialog(getString(R.string.dialog_missing_new_user_field));
		} else if (boxPhone.getText().toString().equals("")) {
			showOkButtonDialog(getString(R.string.dialog_missing_phone_field));
		} else if (boxPhone.getText().toString().length() < 8) {
			showOkButtonDialog(getString(R.string.dialog_phone_too_short));
		} else if (boxEmail.getText().toString().equals("")) {
			showOkButtonDialog(getString(R.string.dialog_missing_email_field));
		} else if (boxPass.getText().toString().equals("")) {
			showOkButtonDialog(getString(R.string.dialog_missing_pass_field));
		} else if (!editFlag && !boxPass.getText().toString().equals(boxConfPass.getText().toString())) {
			showOkButtonDialog(getString(R.string.dialog_invalid_confirm_pass));
		} else if (boxSmsCode.getText().toString().equals("")) {
			showOkButtonDialog(getString(R.string.dialog_missing_sms_field));
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Shows a dialog for each known error status; "ok" and any unknown status show nothing. A
	 * reply without "status" throws JSONException, which is only printed.
	 */
	private void checkResponseStatus(JSONObject json) {

		try {
			if (json.getString("status").equals("invalid-code")) {
				showOkButtonDialog(getString(R.string.dialog_invalid_sms_code));
			} else if (json.getString("status").equals("non-unique")) {
				showOkButtonDialog(getString(R.string.dialog_non_unique_name));
			} else if (json.getString("status").equals("illegal-username")) {
				showOkButtonDialog(getString(R.string.dialog_illegal_username));
			} else if (json.getString("status").equals("illegal_password")) {
				showOkButtonDialog(getString(R.string.dialog_illegal_password));
			} else if (json.getString("status").equals("unauthorized")) {
				showOkButtonDialog(getString(R.string.dialog_unauthorized));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the stored alert with a new one on each call.
	 */
	public void showOkButtonDialog(String message) {

		alert = RestaurantCreateDialogClass.createDialog(getSherlockActivity(), message);
		RestaurantCreateDialogClass.setSimpleOkButton(getSherlockActivity(), alert);
		alert.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_registration, container, false);

		if (getSherlockActivity() instanceof RestaurantFragmentsInterface) {
			listener = (RestaurantFragmentsInterface) getSherlockActivity();
		}

		// Built before the listeners, because the register and edit replies write the credentials
		// through it.
		ah = new RestaurantAppHelper((RestaurantApplication) getSherlockActivity().getApplication());

		phoneCountryCode = getPhoneCode();

		tvPrefix = (TextView) v.findViewById(R.id.tv_prefix);
		// The prefix label is set before the arguments are read, so it appears in both modes.
		tvPrefix.setText("+" + phoneCountryCode);

		Bundle arg = getArguments();
		if (arg != null) {
			editFlag = arg.getBoolean("edit");
		}

		boxNewUsername = (EditText) v.findViewById(R.id.confirm_name_box);

		boxPhone = (EditText) v.findViewById(R.id.phone_box);
		boxEmail = (EditText) v.findViewById(R.id.email_box);

		boxPass = (EditText) v.findViewById(R.id.pass_box);
		boxConfPass = (EditText) v.findViewById(R.id.confirm_pass_box);
		boxSmsCode = (EditText) v.findViewById(R.id.sms_box);

		btnSms = (Button) v.findViewById(R.id.sms_button);
		btnRegister = (ImageButton) v.findViewById(R.id.register_button);
		btnSave = (Button) v.findViewById(R.id.edit_button);

		tvConfirmPass = (TextView) v.findViewById(R.id.confirm_pass);

		if (editFlag) {
			btnSave.setVisibility(View.VISIBLE);
			btnRegister.setVisibility(View.GONE);
			boxNewUsername.setVisibility(View.VISIBLE);
			tvConfirmPass.setText(getString(R.string.registration_new_pass_box));

			String username = RestaurantApplication.getClientName();

			// The account is fetched only when both a stored name and a stored password exist; its
			// reply fills the boxes through the GET_ACC branch of onDataFetched.
			if (!username.equals("") && !RestaurantApplication.getClientPass().equals("")) {

				RestaurantDAO.getAccount(this, username, RestaurantApplication.getClientPass(),
						(RestaurantApplication) getSherlockActivity().getApplication());
			}
			
		} else {
			btnSave.setVisibility(View.GONE);
			btnRegister.setVisibility(View.VISIBLE);
			tvConfirmPass.setText(getString(R.string.registration_confirm_pass_box));
		}

		btnSms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String item = boxPhone.getText().toString();
				String requestingPhone = "";

				if (item.equals("")) {
					showOkButtonDialog(getString(R.string.dialog_empty_phone_box));
				} else if (item.length() < 8) {
					showOkButtonDialog(getString(R.string.dialog_phone_too_short));
				} else {

					// Adds the prefix only when missing: with code "12", input "34567890" becomes
					// "1234567890", while "1234567890" is sent unchanged.
					if (!item.startsWith(phoneCountryCode)) {
						requestingPhone = phoneCountryCode + item;
					} else {
						requestingPhone = item;
					}

					RestaurantDAO.getSMSCode(RestaurantFragmentRegistration.this, requestingPhone.trim(),
							(RestaurantApplication) getSherlockActivity().getApplication());
				}
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!checkBoxes()) {
					// the phone goes out with its country code, as on registration
					String phoneSend = boxPhone.getText().toString().trim();
					if (!phoneSend.startsWith(phoneCountryCode))
						phoneSend = phoneCountryCode + phoneSend;
					RestaurantDAO.editAccount(RestaurantFragmentRegistration.this, userName, boxNewUsername
							.getText().toString(), boxPass.getText().toString(), boxConfPass.getText().toString(),
							phoneSend, boxEmail.getText().toString(), boxSmsCode.getText()
									.toString(), (RestaurantApplication) getSherlockActivity().getApplication());
				}
			}

		});

		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same prefix rule as the SMS button; every field is trimmed before createAccount.
				if (!checkBoxes()) {

					String phoneSend = "";

					String cleanedStr = boxPhone.getText().toString().trim();
					if (!cleanedStr.startsWith(phoneCountryCode)) {
						phoneSend = phoneCountryCode + cleanedStr;
					} else {
						phoneSend = cleanedStr;
					}

					RestaurantDAO.createAccount(RestaurantFragmentRegistration.this, boxNewUsername
							.getText().toString().trim(), boxPass.getText().toString().trim(), phoneSend.trim(),
							boxEmail.getText().toString().trim(), boxSmsCode.getText().toString().trim(),
							(RestaurantApplication) getSherlockActivity().getApplication());

				}
			}

		});

		// Unlike the other listener uses, this call is not guarded by the instanceof check above.
		if (editFlag)
			listener.setActionBarTitle(getString(R.string.actionbar_edit_title), false, false);
		else
			listener.setActionBarTitle(getString(R.string.actionbar_registration_title), false, false);

		return v;
	}

	@Override
	public void onDataFetched(String data, RestaurantConnParams p) {

		JSONObject json;
		try {
			json = new JSONObject(data);

			// The id is compared with enum ordinals, so each branch relies on RestaurantDAO
			// tagging its request with the matching constant's ordinal.
			if (p.getWebserviceId() == RestaurantDAO.WEBSRVID.GET_CODE.ordinal()) {
				if (json.getString("status").equals("ok")) {
					showOkButtonDialog(getString(R.string.dialog_sms_sent));
				} else if (json.getString("status").equals("sms-limit-reached")) {
					showOkButtonDialog(getString(R.string.dialog_sms_limit));
				}

			} else if (p.getWebserviceId() == RestaurantDAO.WEBSRVID.GET_ACC.ordinal()) {

				boxNewUsername.setText(json.getString("username"));
				// Kept separately because the user can change the name in the box before saving.
				userName = json.getString("username");
				String phone = json.getString("phone");
				if (phone.startsWith(phoneCountryCode)) {
					// strip only the leading country code
					phone = phone.substring(phoneCountryCode.length());
				}

				boxPhone.setText(phone);

				boxEmail.setText(json.getString("email"));

			} else if (p.getWebserviceId() == RestaurantDAO.WEBSRVID.REGISTER_ACCOUNT.ordinal()) {

				checkResponseStatus(json);

				// checkResponseStatus has already covered the error statuses; only "ok" reaches
				// the credential update.
				if (json.getString("status").equals("ok")) {
					RestaurantApplication.setClientName(boxNewUsername.getText().toString());
					RestaurantApplication.setClientPass(boxPass.getText().toString());

					ah.getEdit().putString("client_name", boxNewUsername.getText().toString());
					ah.getEdit().putString("client_pass", boxPass.getText().toString());
					ah.getEdit().commit();

					String body = getString(R.string.dialog_registration_complete);
					RestaurantCreateDialogClass.showRegisteredDialog(RestaurantFragmentRegistration.this, body);
				}
			} else if (p.getWebserviceId() == RestaurantDAO.WEBSRVID.EDIT_ACC.ordinal()) {

				checkResponseStatus(json);

				if (json.getString("status").equals("ok")) {
					// the backend now holds the new password, when one was typed
					String pass = boxConfPass.getText().toString().equals("") ? boxPass.getText().toString() : boxConfPass.getText().toString();
					RestaurantApplication.setClientName(boxNewUsername.getText().toString());
					RestaurantApplication.setClientPass(pass);

					ah.getEdit().putString("client_name", boxNewUsername.getText().toString());
					ah.getEdit().putString("client_pass", pass);
					ah.getEdit().commit();

					String body = "successfully edited!";
					RestaurantCreateDialogClass.showRegisteredDialog(RestaurantFragmentRegistration.this, body);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDataFetchFailed(Throwable error, RestaurantConnParams p) {

	}

	@Override
	public Handler getHandler() {
		// The data fetcher interface asks for this handler.
		return handler;
	}

}
