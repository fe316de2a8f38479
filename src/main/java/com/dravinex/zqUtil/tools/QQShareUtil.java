/*
 * Handles QQ login, profile binding and sharing for one activity. The constructor restores a
 * saved, unexpired openid and token into the SDK client. login clears the stored profile and
 * token, then starts the SDK login. On success, AuthListener saves the new token and calls
 * getUserInfo. getUserInfo saves the nickname and avatar, then runs GetWeiboInfoAsyncTask to fetch
 * a display name before calling callback.onAuthSuccess(2). The share methods hand a Bundle to the
 * SDK with a ShareListener. The callback, waitingDialog and isCancel fields are shared across this
 * chain and are touched from main-thread callbacks.
 */
package com.dravinex.zqUtil.tools;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.Festival.Festivalhandler;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.UmengCustomEvent;
import com.dravinex.zqWeatherEn.WeatherData;
import com.dravinex.zqWeatherEn.activity.MainActivity;
import com.dravinex.zqWeatherEn.dialog.Toast;
import com.dravinex.zqWeatherEn.dialog.WaitingDialog;
import com.dravinex.zqWeatherEn.growUp.QQPref;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class QQShareUtil {
    private static final String TAG = "QQUtil";

    private Activity activity;

    public Tencent mTencent;

    private IWbCallback callback;
    private WaitingDialog waitingDialog;
    /**
     * Becomes true when the user cancels the waiting dialog. Only onPostExecute checks it, and
     * there it suppresses both the success callback and the failure toast, but the profile is
     * still saved.
     */
    private boolean isCancel;
    private QQPref.QQAccessToken mAccessToken;

    public QQShareUtil(Activity activity) {
        this.activity = activity;
        this.callback = null;
        QQPref.read(activity);
        if (mTencent == null) {
            mTencent = Tencent.createInstance(activity.getString(R.string.qqzone_appID), activity.getApplicationContext());
        }
        mAccessToken = QQPref.readAccessToken(activity);
        String openid = mAccessToken.getOpenid();
        String token = mAccessToken.getToken();
        // Remaining lifetime in whole seconds, truncated by integer division. For example, an
        // expiry 10,500 ms ahead gives 10, while 999 ms ahead gives 0, so that token is not
        // restored.
        long expiresIn = (mAccessToken.getExpiresTime() - System.currentTimeMillis()) / 1000;

        // The saved session is restored only if both ids exist and time remains. Otherwise the
        // client has no session and login must be called before getUserInfo can work.
        if (openid != null && token != null && expiresIn > 0) {
            mTencent.setOpenId(openid);
            mTencent.setAccessToken(token, String.valueOf(expiresIn));
        }
    }

    /**
     * Stored profile and token are wiped before the login attempt, so a failed or cancelled login
     * leaves nothing stale behind. The callback is kept until onPostExecute reports success.
     */
    public void login(IWbCallback callBack) {
        callback = callBack;
        QQPref.clear(activity);
        QQPref.clearAccessToken(activity);
        if (App.hasNetwork())
            mTencent.login(activity, "all", new AuthListener());
        else Toast.makeText(activity, R.string.binding_net_error, android.widget.Toast.LENGTH_SHORT).show();
    }

    public void shareToQQ() {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", activity.getString(R.string.app_name));
        params.putString("summary", getSharedText());
        params.putString("targetUrl", "http://www.weather-share.example");
        params.putString("appName", activity.getString(R.string.app_name));
        mTencent.shareToQQ(activity, params, new ShareListener());
    }

    public void shareToQQFestival(Festivalhandler.FestivalModel festivalModel) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", activity.getString(R.string.app_name));
        params.putString("summary", festivalModel.getsTitle());
        params.putString("targetUrl", festivalModel.getUrl());
        params.putString("imageUrl", festivalModel.getsCoverImg());
        params.putString("appName", activity.getString(R.string.app_name));
        mTencent.shareToQQ(activity, params, new ShareListener());
    }

    /**
     * Fills the share template with four values in order: city, formatted description, current
     * temperature and wind. With no weather data the unformatted template is returned as is.
     */
    private String getSharedText() {
        String text = activity.getString(R.string.main_share);
        WeatherData data = Config.getConfig().getWeatherData();
        if (data != null) {
            text = String.format(text, data.relCity, data.getFormatDescribe(), data.getCurrentTemperature(), data.getWindDescription());
        }
        return text;
    }

    /**
     * Reached only from AuthListener.onComplete, after the token is stored. It relies on mTencent
     * already holding that token and openid.
     */
    private void getUserInfo() {
        waitingDialog = WaitingDialog.createDialog(activity, R.style.Theme_dialog);
        waitingDialog.setMessage(activity.getString(R.string.boundle_waiting));
        waitingDialog.show();
        isCancel = false;
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                Log.e(TAG, "getUserInfo waitingDialog onCancel");
                isCancel = true;
            }
        });
        UserInfo info = new UserInfo(activity, mTencent.getQQToken());
        info.getUserInfo(new IUiListener() {

            @Override
            public void onComplete(Object response) {
                Log.i(TAG, "QQ getUserInfo onComplete:" + response.toString());
                String name;
                String nick;
                String head;
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // The openid is saved as the name for now. onPostExecute later replaces it
                    // with the name returned by the second request.
                    name = mTencent.getOpenId();
                    nick = jsonObject.getString("nickname");
                    head = jsonObject.getString("figureurl_qq_2");
                    QQPref.save(activity, name, nick, head);
                } catch (Exception e) {
                    Log.e(TAG, "onResult", e);
                    waitingDialog.dismiss();
                    Toast.makeText(activity, R.string.binding_failure, android.widget.Toast.LENGTH_SHORT).show();
                    return;
                }
                GetWeiboInfoAsyncTask getWeiboInfoAsyncTask = new GetWeiboInfoAsyncTask();
                // The access token, app id and openid are passed as query parameters of the second
                // request.
                getWeiboInfoAsyncTask.execute("https://graph.qq.com/user/get_info?access_token=" + mTencent.getAccessToken() + "&oauth_consumer_key=" + activity.getString(R.string.qqzone_appID)
                        + "&openid=" + mTencent.getOpenId());

            }

            @Override
            public void onCancel() {
                waitingDialog.dismiss();
                Log.v(TAG, "QQ getUserInfo onCancel");
                Toast.makeText(activity, R.string.binding_failure, android.widget.Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(UiError e) {
                waitingDialog.dismiss();
                Log.e(TAG, "QQ getUserInfo onError:" + e.errorMessage);
                Toast.makeText(activity, R.string.binding_failure, android.widget.Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Downloads the whole response body off the main thread. Any URL or IO failure returns null,
     * which onPostExecute treats as a failed binding.
     */
    class GetWeiboInfoAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            URL urlU = null;
            try {
                urlU = new URL(params[0]);
                URLConnection urlConnection = App.openConnection(urlU);
                InputStream is = urlConnection.getInputStream();
                StringBuffer baf = new StringBuffer();
                byte[] buffer = new byte[4096];
                int l = 0;
                try {
                    while ((l = is.read(buffer)) != -1) {
                        String k = new String(buffer, 0, l);
                        baf.append(k);
                    }
                } finally {
                    // The finally block closes the stream even when a read throws.
                    is.close();
                }
                return baf.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            boolean isSuccess = false;
            if (result != null) {
                System.out.println(result);
                isSuccess = true;

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Takes data.name and saves it together with the nickname and avatar already
                    // held in QQPref. A missing data object or name marks the binding as failed.
                    jsonObject = jsonObject.getJSONObject("data");
                    QQPref.name = jsonObject.getString("name");
                    QQPref.save(activity, QQPref.name, QQPref.nick, QQPref.head);
                } catch (JSONException e) {
                    e.printStackTrace();
                    isSuccess = false;
                }
            }
            // The dialog may already be gone after a user cancel. It is cleared so a later
            // getUserInfo creates a fresh one.
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
                waitingDialog = null;
            }
            if (!isCancel) {
                if (isSuccess) {
                    // Success reports code 2 to the callback; QQWbShareUtil reports 0 for its own
                    // flow.
                    if (callback != null) callback.onAuthSuccess(2);
                } else Toast.makeText(activity, R.string.binding_failure, android.widget.Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only a completed share is reported as a success; cancel and error are just logged.
     */
    class ShareListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            Log.i(TAG, "QQ Share onComplete:" + response.toString());
            MainActivity.shareSuccess(null);
            UmengCustomEvent.shareSuccess(App.getContext(), "QQ");
        }

        @Override
        public void onCancel() {
            Log.v(TAG, "QQ Share onCancel");
        }

        @Override
        public void onError(UiError e) {
            Log.e(TAG, "QQ Share onError:" + e.errorMessage);
        }
    }

    class AuthListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            // the response carries the access token, so it is not logged
            Log.i(TAG, "QQ Authorize onComplete");
            Toast.makeText(activity, R.string.auth_success, android.widget.Toast.LENGTH_SHORT).show();
            // The response is cast straight to JSONObject before the token is parsed and
            // persisted. The write must happen before getUserInfo so the stored token matches the
            // client's token.
            mAccessToken = QQPref.QQAccessToken.parseAccessToken((JSONObject) response);
            QQPref.writeAccessToken(activity, mAccessToken);
            getUserInfo();
        }

        @Override
        public void onCancel() {
            Log.v(TAG, "QQ Authorize onCancel");
            Toast.makeText(activity, R.string.auth_cancel, android.widget.Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError e) {
            Log.e(TAG, "QQ Authorize onError:" + e.errorMessage);
            Toast.makeText(activity, R.string.auth_failed, android.widget.Toast.LENGTH_SHORT).show();
        }
    }
}
