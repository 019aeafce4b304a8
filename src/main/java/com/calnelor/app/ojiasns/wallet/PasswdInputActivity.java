/*
 * Runs a payment-password entry screen in one of three modes held in type: 1 changes the password,
 * while 2 and 3 set a new one using the code passed in vCode. setupInput sets the title and label
 * and reacts to each completed entry in the grid view. In mode 1 the first entry is the old
 * password, which is checked on the server first. After that a new password is entered twice and,
 * if both entries match, it is encrypted and sent to the modify or reset endpoint. oldPassword,
 * newPassword and confirmPassword carry the progress between entries, and showError and
 * resetInputs roll it back. Once the success view is visible, Back can open the caller-supplied
 * returnUri.
 */
package com.calnelor.app.ojiasns.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.model2.StateModel;
import com.calnelor.app.ojiasns.rsa.RsaEncryptor;
import com.jungly.gridpasswordview.GridPasswordView;
import com.brilavia.android.base.ApiHost;

import java.net.URISyntaxException;

public class PasswdInputActivity extends BaseToolBarActivity {
	TextView errorLabel;

	GridPasswordView passwordView;

	TableLayout keyboard;

	TextView label;

	View successView;

	int type;

	String returnUri;

	private String oldPassword;
	private String newPassword;
	private String confirmPassword;

	String vCode;

	InputMethodManager inputMethodManager;

	public static void start(Context context, int type, String vCode, String returnUri) {
		// Targets PasswdInputActivity_, which reads these extras back into type, vCode and
		// returnUri. vCode is sent only by the reset request used in modes 2 and 3.
		Intent intent = new Intent(context, PasswdInputActivity_.class);
		intent.putExtra("type", type);
		intent.putExtra("vCode", vCode);
		intent.putExtra("returnUri", returnUri);
		context.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// This branch needs both a visible success view and a non-empty returnUri. In every case
		// super.onBackPressed still runs afterwards.
		if (successView.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(returnUri)) {
			try {
				Intent returnIntent = Intent.parseUri(returnUri, 0);
				// The selector and all four URI-grant flags are removed from the parsed intent, so
				// the launched intent has no selector and asks for no URI permission grants from
				// this activity.
				returnIntent.setSelector(null);
				returnIntent.setFlags(returnIntent.getFlags()
						& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
						| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
						| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
				startActivity(returnIntent);
			} catch (URISyntaxException e) {
				// A malformed returnUri is only logged, and Back then proceeds as usual.
				e.printStackTrace();
			}
		}

		super.onBackPressed();
	}

	void setupInput() {
		// A type outside 1 to 3 leaves the title and label unchanged.
		switch (type) {
		case 1:
			setToolbarTitle("修改支付密码");
			label.setText("请输入旧的示例支付密码");
			break;
		case 2:
			setToolbarTitle("忘记支付密码");
			label.setText("请设置新的示例支付密码");
			break;
		case 3:
			setToolbarTitle("设置支付密码");
			label.setText("请设置新的示例支付密码");
			break;
		}
		passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

			// When modifying, the old password is verified first; then the new one is entered twice
			@Override
			public void onInputFinish(String psw) {
				// In mode 1, an empty oldPassword means the old password has not been entered yet.
				// Setting it here sends every later entry to the new-password branch, unless
				// onRequestError clears it again.
				if (type == 1 && TextUtils.isEmpty(oldPassword)) {
					oldPassword = new String(psw);
					verifyOldPassword(oldPassword);
				} else {
					// The first new entry is stored and the grid is cleared for the repeat. For
					// example, 123456 followed by 123456 submits, while 123456 followed by 654321
					// shows an error, and resetInputs then starts the new password over.
					if (TextUtils.isEmpty(newPassword)) {
						newPassword = new String(psw);
						label.setText("请再输一次新的支付密码");
						passwordView.clearPassword();
					} else {
						confirmPassword = new String(psw);
						if (confirmPassword.equals(newPassword))
							submitPasswordChange();
						else
							showError("两次输入的密码不一样", true);
					}
				}
			}

			@Override
			public void onTextChanged(String psw) {
				// Typing again hides any error that is showing. INVISIBLE keeps the label's space
				// in the layout, so the views around it do not shift.
				if (errorLabel.getVisibility() == View.VISIBLE)
					errorLabel.setVisibility(View.INVISIBLE);
			}
		});

		passwordView.forceInputViewGetFocus();
	}

	@Override
	public void onPause() {
		super.onPause();

		if (inputMethodManager != null) {
			// The soft keyboard is hidden whenever the screen goes to the background.
			// inputMethodManager is null-checked because a subclass assigns it.
			inputMethodManager.hideSoftInputFromWindow(passwordView.getWindowToken(), 0);
		}
	}

	void resetInputs() {
		// Only the new-password progress is cleared. oldPassword is kept, so in mode 1 an old
		// password that was already verified is not asked for again.
		label.setText("请设置新的示例支付密码");
		confirmPassword = null;
		newPassword = null;
	}

	private void verifyOldPassword(String psw) {
		ApiRequest request = new ApiRequest(ApiHost.getApiUrl() + "/wallet/account/checkinputpwd.do");
		// The password is encrypted with RsaEncryptor before it is sent as the inputpwd parameter.
		request.addParam("inputpwd", RsaEncryptor.encrypt(this, psw));

		request.enableDialogWithTheme(this, R.string.dialog_wait);
		request.execute(new BaseJsonListener<StateModel>() {

			@Override
			public void onResult(int resultCode, StateModel data) {
				// Only resultCode 0 moves on to the new-password step: the label changes, the grid
				// is cleared, and input focus is requested again 400 ms later.
				if (resultCode == 0) {
					label.setText("请设置新的示例支付密码");

					passwordView.clearPassword();

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							passwordView.forceInputViewGetFocus();
						}
					}, 400);
				}
			}

			@Override
			public void onRequestError(int resultCode, VolleyError error) {
				super.onRequestError(resultCode, error);

				// A failed check clears oldPassword, so the next completed entry is treated as the
				// old password again. The new-password state is left alone because resetInputs is
				// false.
				passwordView.clearPassword();
				oldPassword = null;
				showError(error.getMessage(), false);
			}
		});
	}

	private void submitPasswordChange() {
		// Mode 1 sends the old and new passwords to modify.do. Modes 2 and 3 send vCode and the
		// new password to reset.do. Any other type sends nothing.
		if (type == 1) {
			ApiRequest request = new ApiRequest(ApiHost.getApiUrl() + "/wallet/account/modify.do");
			request.addParam("oldpwd", RsaEncryptor.encrypt(this, oldPassword));
			request.addParam("newpwd", RsaEncryptor.encrypt(this, newPassword));

			request.enableDialogWithTheme(this, R.string.dialog_wait);
			request.execute(new BaseJsonListener<StateModel>() {
				@Override
				public void onResult(int resultCode, StateModel data) {
					if (resultCode == 0) {
						showSuccess();
					}
				}

				@Override
				public void onFailure(int errorCode, VolleyError error) {
					super.onFailure(errorCode, error);
					// A failed request clears the grid and the stored new password, so both
					// new-password entries must be made again, while oldPassword is kept.
					showError(error.getMessage(), true);
				}
			});
		} else if (type == 2 || type == 3) {
			ApiRequest request = new ApiRequest(ApiHost.getApiUrl() + "/wallet/account/reset.do");
			request.addParam("vCode", vCode);
			request.addParam("newpwd", RsaEncryptor.encrypt(this, newPassword));

			request.enableDialogWithTheme(this, R.string.dialog_wait);
			request.execute(new BaseJsonListener<StateModel>() {

				@Override
				public void onResult(int resultCode, StateModel data) {
					if (resultCode == 0) {
						showSuccess();
					}
				}

				@Override
				public void onFailure(int errorCode, VolleyError error) {
					super.onFailure(errorCode, error);
					showError(error.getMessage(), true);
				}

			});
		}
	}

	private void showError(String message, boolean resetInputs) {
		errorLabel.setText(message);
		errorLabel.setVisibility(View.VISIBLE);

		// The grid is cleared on every error. Passing true for resetInputs also discards the
		// stored new and confirm passwords and restores the prompt.
		passwordView.clearPassword();

		if (resetInputs)
			resetInputs();
	}

	private void showSuccess() {
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(passwordView.getWindowToken(), 0);
		}

		// A visible successView is also the condition onBackPressed checks before it opens
		// returnUri.
		successView.setVisibility(View.VISIBLE);
	}

}
