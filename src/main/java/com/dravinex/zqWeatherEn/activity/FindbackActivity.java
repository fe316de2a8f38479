/*
 * Password-recovery screen. An entered email that passes LoginActivity.isEmail is sent to the
 * UserReg find-password URL on a background task, while a cancellable waiting dialog is shown. The
 * integer that UserReg.execute returns selects one of four toast messages.
 */
package com.dravinex.zqWeatherEn.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.dialog.Toast;
import com.dravinex.zqWeatherEn.dialog.WaitingDialog;
import com.dravinex.zqWeatherEn.growUp.UserReg;

public class FindbackActivity extends BaseActivity implements View.OnClickListener{

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findback);
		findViewById(R.id.findback_back).setOnClickListener(this);
		findViewById(R.id.findback_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.findback_back:
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK);
			onKeyDown(KeyEvent.KEYCODE_BACK, event);
			break;
		case R.id.findback_send:
			sendEmail();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.activity_null,R.anim.activity_left_exit);
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void sendEmail() {
		String email = ((EditText)findViewById(R.id.findback_email)).getText().toString();
		// getText().toString() never returns null, so this check only rejects an empty field.
		// Empty and malformed addresses get the same message.
		if(email != null && !email.equals("") && email.length()!=0){
			if(LoginActivity.isEmail(email)){
				final WaitingDialog pd = UserReg.showProgressDialog(this, R.string.findback_checking);
				final AsyncTask<?, ?, ?> at = new AsyncTask<String, Integer, Integer>(){
					@Override
					protected Integer doInBackground(String... params) {
						// params[0] is the email passed to execute(email). It is appended directly
						// after "name=" in the request URL.
						return UserReg.execute(UserReg.URL_FIND_PWD+"name="+params[0]);
					}
					
					@Override
					protected void onPostExecute(Integer result) {
						super.onPostExecute(result);
						pd.dismiss();
						// 1 means success, and 2 and 3 are two distinct failures. Any other code,
						// for example a network failure, shows the third failure message.
						if(result == 1){
							showToast(R.string.findback_success);
						}else if(result == 2){
							showToast(R.string.findback_failure1);
						}else if(result == 3){
							showToast(R.string.findback_failure2);
						}else{
							showToast(R.string.findback_failure3);
						}
					}
				}.execute(email);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// A cancelled task never reaches onPostExecute, so the dialog is dismissed
						// here instead.
						at.cancel(true);
						dialog.dismiss();
					}
					
				});
			}else{
				showToast(R.string.login_email_wrongful);
			}
		}else{
			showToast(R.string.login_email_wrongful);
		}
	}
	
	private void showToast(int stringId){
		Toast.makeText(this, stringId, Toast.LENGTH_SHORT).show();
	}
}
