/*
 * Collects a sign-up form, checks it on the device, and posts it to a registration endpoint.
 * onCreate binds the views and wires the listeners. Two eye icons toggle password masking, and the
 * model field opens a full-screen radio dialog that writes the chosen label back into it. The
 * register button runs its checks in order (required fields, email pattern, matching passwords)
 * before it shows the progress wheel and calls parsingforregister. A response with status "1" and
 * a user_id stores that id plus a started flag in the default SharedPreferences, opens
 * MainActivity and closes both this screen and the tutorial screen; any other status toasts the
 * server's "response" text.
 */
package com.Branomex.JACMotors.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.Branomex.JACMotors.R;
import com.Branomex.JACMotors.service.WebService;
import com.Branomex.JACMotors.view.ProgressWheel;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegisterActivity extends Activity {
	TextView register;
	EditText email, pass, lastname, firstname, model, confirmpass;
	ImageView showcnfrmpassimg, showpassimg;
	/**
	 * count and cnfrmcount hold the display state of the password and confirmation fields: 0 means
	 * masked and 1 means shown as plain text. Each eye icon flips only its own counter.
	 */
	int count = 0, cnfrmcount = 0;
	LinearLayout back;
	/**
	 * Shown just before the request and hidden in both the response and the error callback.
	 */
	public ProgressWheel pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Statusbar.setStatusBarColor(RegisterActivity.this, R.color.statusbar);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		register = findViewById(R.id.enter);

		model = findViewById(R.id.model);

		email = findViewById(R.id.email);
		pass = findViewById(R.id.pass);
		confirmpass = findViewById(R.id.confirmpass);
		lastname = findViewById(R.id.surname);
		firstname = findViewById(R.id.name);
		showpassimg = findViewById(R.id.imageView11);
		showcnfrmpassimg = findViewById(R.id.imageView12);
		// The networking library is initialised here with the application context, before
		// parsingforregister can build any request with it.
		AndroidNetworking.initialize(getApplicationContext());
		back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		pb = findViewById(R.id.pbd);
		// Making the model field clickable lets a tap open showModelDialog, where the model is
		// picked from a list.
		model.setClickable(true);
		model.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showModelDialog();

			}
		});
		showpassimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the first tap (count 0) the text is revealed and the icon changes; the next
				// tap masks it again and restores the icon, and so on alternately.
				if (count == 0) {
					count = 1;
					pass.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					showpassimg.setImageResource(R.drawable.invisible);
					// After the display mode changes, the cursor is placed at the end of the text.
					pass.setSelection(pass.length());
				}

				else {
					count = 0;
					showpassimg.setImageResource(R.drawable.showpass);
					pass.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					pass.setSelection(pass.length());
				}
			}
		});
		showcnfrmpassimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cnfrmcount == 0) {
					cnfrmcount = 1;
					showcnfrmpassimg.setImageResource(R.drawable.invisible);
					confirmpass
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					confirmpass.setSelection(confirmpass.length());

				}

				else {
					cnfrmcount = 0;
					showcnfrmpassimg.setImageResource(R.drawable.showpass);
					confirmpass
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					confirmpass.setSelection(confirmpass.length());
				}
			}
		});
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each required field is trimmed first, so a field holding only spaces counts as
				// empty. The model field is not checked here and may be sent empty.
				if (firstname.getText().toString().trim().equals("")
						|| lastname.getText().toString().trim().equals("")
						|| pass.getText().toString().trim().equals("")
						|| confirmpass.getText().toString().trim().equals("")
						|| email.getText().toString().trim().equals("")
				) {
					Toast.makeText(RegisterActivity.this,
							"Os campos obrigatórios estão faltando ....",
							Toast.LENGTH_SHORT).show();
				} else {
					if (isEmailValid(email.getText().toString().trim())) {

						// The two passwords are compared exactly as typed, before trimming, while
						// the values sent to the server are trimmed.
						if (pass.getText().toString()
								.equals(confirmpass.getText().toString())) {

							// The wheel is shown before the request starts and is hidden again in
							// both onResponse and onError.
							pb.setVisibility(View.VISIBLE);
							parsingforregister(firstname.getText().toString()
									.trim(), lastname.getText().toString()
									.trim(), email.getText().toString().trim(),
									pass.getText().toString().trim(),
									confirmpass.getText().toString().trim(),
									model.getText().toString().trim());
						}

						else {
							Toast.makeText(RegisterActivity.this,
									"As duas senhas não combinam!",
									Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(RegisterActivity.this,
								"E-mail inválido ....", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

		});

	}

	public static boolean isEmailValid(String email) {
		Pattern pattern = Pattern.compile("^[\\w\\.+-]+"
				+ "@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();

	}

	private void showModelDialog() {
		/****************** create dialog box for model selection ********************/
		final Dialog dialog = new Dialog(this);

		/*** Effacer la barre de titre par défaut ***/
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = dialog.getWindow();
		// Because the dialog is not cancelable, the back key and taps outside it do not close it;
		// only the back layout or a selection closes it.
		dialog.setCancelable(false);
		window.setGravity(Gravity.CENTER);
		// Vider la boîte de dialogue par défaut a des coins carrés noirs
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialogformodelselect);
		// The window is stretched to full screen only after the content view is set.
		dialog.getWindow().setLayout(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		dialog.show();
		LinearLayout cnsl = dialog.findViewById(R.id.back);
		cnsl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		RadioGroup radioGroup = (RadioGroup) dialog
				.findViewById(R.id.radiogroup);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// checkedId is the id of the newly checked button. It is looked up inside
						// the dialog, and its label is copied into the model field.
						RadioButton radioButton = (RadioButton) dialog
								.findViewById(checkedId);
						model.setText("" + radioButton.getText());
						// The dialog closes 1000 ms after a choice, through a Handler created on
						// the main thread inside this listener.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
							}
						}, 1000);

					}
				});
		dialog.show();

	}

	/****************** Making API call for registering ********************/
	private void parsingforregister(String name, String surname, String email,
			String pass, String confirmpass, String model) {

		// The form is posted as body parameters: the auth key and token, email, password, both
		// names, the confirmation, the model and device "Android", at medium priority. The reply
		// is parsed as a JSON object.
		AndroidNetworking
				.post(WebService.BASEPATH + WebService.register)
				.addBodyParameter(WebService.auth_key, WebService.auth_token)
				.addBodyParameter("email", email)
				.addBodyParameter("password", pass)
				.addBodyParameter("firstname", name)
				.addBodyParameter("lastname", surname)
				.addBodyParameter("confirmpassword", confirmpass)
				.addBodyParameter("model", model)
				.addBodyParameter("device", "Android")
				.setPriority(Priority.MEDIUM).build()
				.getAsJSONObject(new JSONObjectRequestListener() {

					@Override
					public void onResponse(JSONObject response) {
						Log.e("response", "" + response);

						pb.setVisibility(View.GONE);

						// optString returns "" when status is missing, so a reply without a status
						// takes the else branch and toasts the "response" text followed by "!".
						if (response.optString("status").equals("1")) {

							// user_id is searched for in the whole serialised reply. When status
							// is "1" but user_id is absent, the only visible effect is that the
							// wheel is hidden.
							if (response.toString().contains("user_id")) {

								JSONObject jsonacademyobject = response;

								try {

									SharedPreferences prefs = PreferenceManager
											.getDefaultSharedPreferences(RegisterActivity.this);

									SharedPreferences.Editor edit2 = prefs
											.edit();
									// pref_previously_started is the flag SplashScreen reads later
									// to open MainActivity instead of TutorialActivity.
									edit2.putBoolean(
											"pref_previously_started",
											Boolean.TRUE);

									edit2.putString("User_id", ""
											+ jsonacademyobject
													.optString("user_id"));
									// commit writes the preferences synchronously, so they are
									// stored before MainActivity starts.
									edit2.commit();

									Intent in = new Intent(
											RegisterActivity.this,
											MainActivity.class);
									startActivity(in);
									// Closes the activity held in TutorialActivity.tutorialact,
									// and then this one, so that MainActivity remains on top.
									TutorialActivity.tutorialact.finish();
									finish();

								} catch (Exception e) {

									Log.e("error", "" + e);
									e.printStackTrace();

								}

							}
						} else {

							Toast.makeText(RegisterActivity.this,
									response.optString("response") + "!",
									Toast.LENGTH_SHORT).show();

						}

					}

					@Override
					public void onError(ANError error) {
						// On failure the wheel is hidden and no message is shown.
						pb.setVisibility(View.GONE);
					}
				});

	}

	/**
	 * The rules are checked in order, and only the first failing one is reported as a toast; the
	 * result is true only when all of them pass. The rules are: at least 8 characters, a digit, an
	 * uppercase letter, a lowercase letter, and one character from !@#$%^&*+=?-. Example:
	 * "abcdefg1" passes the length and digit rules, fails the uppercase rule, shows that toast and
	 * returns false.
	 */
	public static boolean isPasswordValid(Context c, String pass) {

		boolean b = false;
		if (pass.length() < 8) {
			Toast.makeText(c,
					"Senha com pelo menos 8 dígitos", Toast.LENGTH_SHORT)
					.show();
		} else if (!pass.matches(".*\\d.*")) {
			Toast.makeText(c, "A senha deve conter números",
					Toast.LENGTH_SHORT).show();
		} else if (!pass.matches(".*[A-Z].*")) {
			Toast.makeText(c,
					"A senha deve conter caracteres em maiúsculas",
					Toast.LENGTH_SHORT).show();
		} else if (!pass.matches(".*[a-z].*")) {
			Toast.makeText(c,
					"A senha deve conter caracteres em minúsculas",
					Toast.LENGTH_SHORT).show();
		} else if (!pass.matches(".*[!@#$%^&*+=?-].*")) {
			Toast.makeText(c,
					"A senha deve conter caracteres especiais",
					Toast.LENGTH_SHORT).show();
		} else
		{
			b = true;
		}

		return b;

	}

}
