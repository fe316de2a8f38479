/*
 * Lets the user link an account, either with a Facebook LoginButton or by opening LoginActivity
 * for an email login. Login results and profile changes all lead to updateUI, which copies the
 * current token and profile into Config, or clears the stored user name and id. When a Facebook
 * auth success is reported, onLogin copies those Config values into the GrowthSystem user and
 * fetches the profile picture. It then queries the server on a background task while holding the
 * BlankLock class lock, marks the user logged in or resets it, and shows the outcome.
 */
package com.dravinex.zqWeatherEn.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.login.widget.ProfilePictureView;
import com.dravinex.zqUtil.tools.IWbCallback;
import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.BlankLock;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.UmengCustomEvent;
import com.dravinex.zqWeatherEn.dialog.Toast;
import com.dravinex.zqWeatherEn.dialog.WaitingDialog;
import com.dravinex.zqWeatherEn.growUp.GrowthSystem;
import com.dravinex.zqWeatherEn.growUp.User;
import com.dravinex.zqWeatherEn.growUp.UserReg;

import java.io.File;

public class BindingActivity extends ShareBaseActivity implements View.OnClickListener,IWbCallback{
	/**
	 * Request code that onActivityResult uses to recognise the LoginActivity result.
	 */
	private static final int REQUEST_EMAIL = 3;
	private CallbackManager callbackManager;
	private ProfilePictureView profilePictureView;
    private TextView greeting;
    private ProfileTracker profileTracker;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding);
		findViewById(R.id.binding_back).setOnClickListener(this);
		findViewById(R.id.binding_qq).setOnClickListener(this);
		findViewById(R.id.binding_sina).setOnClickListener(this);
		findViewById(R.id.binding_email).setOnClickListener(this);
        
        LoginButton loginButton = (LoginButton) findViewById(R.id.login_button);
        loginButton.setReadPermissions("user_friends");
        profilePictureView = (ProfilePictureView)findViewById(R.id.profilePicture);
        greeting = (TextView)findViewById(R.id.greeting);
        
        
        callbackManager = CallbackManager.Factory.create();
        // Success, cancel and error all reread the SDK's current token and profile, so the screen
        // and Config follow the actual login state rather than the callback's argument.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                updateUI();
                
            }

            @Override
            public void onCancel() {
                updateUI();
            }

            @Override
            public void onError(FacebookException exception) {
                updateUI();
            }
        });
        // Created in onCreate and stopped in onDestroy. The profile can load after the token
        // arrives, and this callback refreshes the greeting when it does.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(
                    Profile oldProfile,
                    Profile currentProfile) {
                updateUI();
            }
        };

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes on every resume, so logins or logouts made while another screen was in front
		// are shown.
		updateUI();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		profileTracker.stopTracking();
	}

	private void updateUI() {
		// Logged-in state needs both a token and a loaded profile. A token whose profile hasn't
		// loaded yet takes the else branch and clears the stored name and id.
		boolean enableButtons = AccessToken.getCurrentAccessToken() != null;
        Profile profile = Profile.getCurrentProfile();
        if (enableButtons && profile != null) {
        	Log.i("he-profile",profile.getId()+"");
        	Log.i("he-profile",profile.getName()+"");
        	Log.i("he-profile",profile.getFirstName()+"");
        	Log.i("he-profile",profile.getMiddleName()+"");
        	Log.i("he-profile",profile.getLastName()+"");
        	
            profilePictureView.setProfileId(profile.getId());
            greeting.setText(getString(R.string.hello_user, profile.getFirstName()));
            Config.getConfig().setPrefUserName(profile.getName());
            Config.getConfig().setPrefUserId(profile.getId());
            // The activity is passed as the callback for this send.
            Config.getConfig().sendUserInfo(profile.getId(),profile.getName(),profile.getFirstName(),
            		profile.getMiddleName(),profile.getLastName(),this);
        } else {
        	Config.getConfig().setPrefUserName(null);
            Config.getConfig().setPrefUserId(null);
            Config.getConfig().setSendUserInfo(false);
            profilePictureView.setProfileId(null);
            greeting.setText(null);
        }
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			// The transition override must come after finish() to replace the default exit
			// animation.
			overridePendingTransition(R.anim.activity_null,R.anim.activity_left_exit);
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	public void onClick(View v){
		switch(v.getId()){
		case R.id.binding_back:
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK);
			onKeyDown(KeyEvent.KEYCODE_BACK, event);
			break;
		case R.id.binding_email:
			startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_EMAIL);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// After a successful email login, users are recorded and the screen closes the same way as
		// the back key.
		if(requestCode == REQUEST_EMAIL && resultCode == RESULT_OK){
			UserReg.autoRecordUsers(App.getContext());
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK);
			onKeyDown(KeyEvent.KEYCODE_BACK, event);
		}
		// Every result is forwarded, including ones not started by this class, so the
		// LoginButton's FacebookCallback can run.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAuthSuccess(final int type) {
		switch(type){
		case TYPE_FACEBOOK:
			onLogin(User.PLATFORM_FACEBOOK);
			UserReg.autoRecordUsers(App.getContext());
			break;
		}
		 
	}
	
	private void onLogin(final int mark){
		// The shared GrowthSystem user is changed on the calling thread before the task starts.
		// The failure branch in doInBackground undoes those fields.
		final User user = GrowthSystem.getInstance().getUser();
		switch(mark){
		case User.PLATFORM_FACEBOOK:
			user.platform = User.PLATFORM_FACEBOOK;
			user.account = Config.getConfig().getPrefUserId();
			user.nickname = Config.getConfig().getPrefUserName();
			break;
		}
		
		final WaitingDialog wd = UserReg.showProgressDialog(this, R.string.binding_logining);
		final AsyncTask<?, ?, ?> at = new AsyncTask<String, Integer, Integer>(){

			@Override
			protected Integer doInBackground(String... params) {
				// Holding the BlankLock class lock serialises this work with any other code that
				// synchronises on the same class.
				synchronized(BlankLock.class){
					switch(mark){
					case User.PLATFORM_FACEBOOK:
						File headFile = new File(App.getContext().getFilesDir(), User.FILENAME_FACEBOOK);
						user.headFileName = User.FILENAME_FACEBOOK;
						// The picture is downloaded only when it isn't already stored in files dir
						// and a non-empty user id is saved.
						if(!headFile.exists()){
							if(Config.getConfig().getPrefUserId() != null && !"".equals(Config.getConfig().getPrefUserId())){
								UserReg.downHead(App.getContext(), "http://graph.facebook.com/"+Config.getConfig().getPrefUserId()+"/picture?type=large", User.FILENAME_FACEBOOK);
							}
						}
						break;
					}
					// Trace of the result. A getUserInfo result of 0 or 1 moves on to
					// getFlowerData, and a 0 from that becomes 1 after recordUsers. For example, 1
					// then 0 gives 1, which means logged in. A getUserInfo result of -2 skips the
					// flower fetch and ends with the user reset and the network-error toast.
					int result = UserReg.getUserInfo();
					System.out.println("result: ----------"+result);
					if(result == 0 || result == 1){
						result = UserReg.getFlowerData();
						System.out.println("result: ----------"+result);
						if(result == 0){
							result = 1;
							UserReg.recordUsers();
						}
					}
					System.out.println("result: ----------"+result);
					if(result==1 || result ==0){
						GrowthSystem.getInstance().getUser().login=true;
						GrowthSystem.getInstance().saveData();
						GrowthSystem.getInstance().getUser().save();
					}else{
						// Resets the user's platform, account, password and login flag in memory.
						// Nothing is saved on this path.
						User outUser = GrowthSystem.getInstance().getUser();
						outUser.platform = User.PLATFORM_NULL;
						outUser.account = null;
						outUser.password = null;
						outUser.login = false;
					}
					return result;
				}
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				// 0 or 1 means success: it shows a toast, logs the login method and closes. -2
				// means a network error, and any other value means a generic failure.
				wd.dismiss();
				if(result==1 || result==0){
					Toast.makeText(BindingActivity.this, R.string.binding_success, Toast.LENGTH_SHORT).show();
					UmengCustomEvent.loginWay(BindingActivity.this, mark);
					BindingActivity.this.finish();
				}else if(result == -2){
					Toast.makeText(BindingActivity.this, R.string.binding_net_error, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(BindingActivity.this, R.string.binding_failure, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
		// Cancelling the dialog calls cancel(true) on the task. AsyncTask then skips
		// onPostExecute, so no result toast appears.
		wd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				at.cancel(true);
			}
		});
	}
}
