/*
 * Runs a Facebook login asking only for public_profile, then registers the access token with an
 * account server and reports the outcome to the static loginCallback. A login cancel or error is
 * reported and finishes the activity at once. On success, a background thread POSTs a form body
 * built from the stored appid, the intent's client_id and the token. A 200 answer whose error_code
 * is "0" sends its data object, plus any Set-Cookie values, to onSuccess; every other outcome goes
 * to onError.
 */
package io.flutter.facade;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.i;
import com.facebook.login.f;
import com.facebook.login.g;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import unnamed.ExceptionLogger;
import unnamed.SdkCore;

public class FBLoginActivity extends BaseFacebookActivity {

    /**
     * Default base address, used when the property gives no other.
     */
    public static final String ACCOUNT_URL = "https://account.gamehub.example";
    /**
     * Set by the caller before launch. While null, every outcome is dropped silently. Registration
     * results arrive on the background thread, not the main thread.
     */
    public static LoginCallback loginCallback;

    public interface LoginCallback {
        void onSuccess(String res);

        void onError(String err);

        void onCancel();
    }

    /**
     * No result code is set here, unlike the share activity.
     */
    @Override
    protected void onFinishing() {

    }

    public void startRegistration(final String clientId, final AccessToken facebookToken) {
        // A new thread for each call, with the token's d() string sent as access_token.
        Thread registrationThread = new Thread(createRegisterTask(clientId, facebookToken.d()));
        registrationThread.start();
    }

    private Runnable createRegisterTask(final String clientId, final String facebookToken) {
        // Key account_url of alex.prop can point runs at another account server.
        final String fbUrl = SdkCore.getProp("alex.prop", "account_url", ACCOUNT_URL)
                + "/v2/user/register";
        return new Runnable() {
            @Override
            public void run() {
                HttpURLConnection httpURLConnection = null;
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    httpURLConnection = (HttpURLConnection) new URL(fbUrl).openConnection();
                    httpURLConnection.setInstanceFollowRedirects(true);
                    // This static setter affects every HttpURLConnection in the process.
                    HttpURLConnection.setFollowRedirects(true);
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setConnectTimeout(10000);
                    outputStream = httpURLConnection.getOutputStream();
                    if (outputStream != null) {
                        // Reads appid from private preferences named after the package plus
                        // ".v2.playerprefs". It falls back to "-1" when unset.
                        String appId = FBLoginActivity.this.getSharedPreferences(FBLoginActivity.this.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE).getString("appid", "-1");
                        Log.d("FBLoginActivity", "run: appId:" + appId);
                        String content = buildRequestBody(appId, clientId, facebookToken);
                        // Encoded with the platform default charset, which is UTF-8 on Android.
                        outputStream.write(content.getBytes());
                    }
                    // getOutputStream has already opened the connection, so this call adds
                    // nothing.
                    httpURLConnection.connect();
                    // Any status other than 200 ends in onError.
                    if (httpURLConnection.getResponseCode() == 200) {
                        inputStream = httpURLConnection.getInputStream();
                        byte[] bufferData = StreamUtils.readAll(inputStream);
                        String res = new String(bufferData);
                        // An empty body falls through to the fixed network error message.
                        if (!TextUtils.isEmpty(res)) {
                            JSONObject result = new JSONObject(res);
                            // A non-"0" error_code ends in onError with the answer; a missing
                            // error_code throws and ends in onError.
                            if ("0".equals(result.getString("error_code"))) {
                                // getJSONObject throws when data is missing or not an object,
                                // which lands in the catch.
                                JSONObject data = result.getJSONObject("data");
                                if (data == null) {
                                    if (loginCallback != null) {
                                        loginCallback.onError("返回的data为空");
                                    }
                                    return;
                                }
                                Map<String, List<String>> heads = httpURLConnection.getHeaderFields();
                                if (heads != null) {
                                    // Several cookies are joined with ";", so "a=1" and "b=2"
                                    // become "a=1;b=2".
                                    List<String> cookies = heads.get("Set-Cookie");
                                    if (cookies != null && !cookies.isEmpty()) {
                                        String allCookies = TextUtils.join(";", cookies);
                                        if (!TextUtils.isEmpty(allCookies)) {
                                            data.put("cookies", allCookies);
                                        }
                                    }
                                }
                                if (loginCallback != null) {
                                    loginCallback.onSuccess(data.toString());
                                }
                            } else if (loginCallback != null) {
                                loginCallback.onError(res);
                            }
                            // Returning still runs the finally block, so the activity finishes.
                            return;
                        }
                        if (loginCallback != null) {
                            loginCallback.onError("网络错误");
                        }
                        return;
                    }
                    if (loginCallback != null) {
                        loginCallback.onError("网络错误");
                    }
                } catch (Exception e) {
                    Log.e("FBLoginActivity", String.valueOf(e.getMessage()));
                    if (loginCallback != null) {
                        loginCallback.onError("网络错误");
                    }
                } finally {
                    // Stream close failures are only logged, and disconnect and finish still run
                    // afterwards.
                    try {
                        if (outputStream != null) {
                            outputStream.flush();
                            outputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        ExceptionLogger.log(e);
                    }
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                    // Every end of the registration finishes the activity.
                    FBLoginActivity.this.finish();
                }
            }
        };
    }

    /**
     * Values are joined as is. appId "-1" and clientId "c1" give
     * "account_type=3&app_id=-1&access_token=<token>&auth_code=''&key_need=0&cr=<cr>&client_id=c1".
     */
    private String buildRequestBody(String appId, String clientId, String facebookToken) {
        String cr = generateCrId();
        // The value is literally two single quotes.
        String auth_code = "''";

        return "account_type=3" + "&app_id=" +
                appId + "&access_token=" +
                facebookToken + "&auth_code=" + auth_code +
                "&key_need=0" + "&cr=" + cr + "&client_id=" + clientId;
    }

    // First three groups of a random UUID, without dashes.
    public static String generateCrId() {
        // For "123e4567-e89b-12d3-a456-426614174000" the result is "123e4567e89b12d3", always 16
        // hex characters.
        String id = UUID.randomUUID().toString();
        String[] str = id.split("-");
        String s = str[0] + str[1] + str[2];
        return s;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final f loginManager = f.a();
        loginManager.a(com.facebook.login.c.NATIVE_WITH_FALLBACK);
        // A missing extra gives null, which concatenation sends as the text "null".
        final String clientId = getIntent().getStringExtra("client_id");
        // Success starts registration, which finishes the activity when it ends; cancel and error
        // finish at once.
        loginManager.a(callbackManager, new com.facebook.f<g>() {
            @Override
            public void a(g result) {
                //登录成功
                FBLoginActivity.this.log("FBLoginActivity", "Facebook Login Success");
                // Registration runs in the background while the activity stays open.
                startRegistration(clientId, result.a());
            }

            @Override
            public void a() {
                FBLoginActivity.this.log("FBLoginActivity", "Facebook Login Cancel");
                //登录取消
                if (loginCallback != null) {
                    loginCallback.onCancel();
                }
                finish();
            }

            @Override
            public void a(i error) {
                //登录失败
                FBLoginActivity.this.log("FBLoginActivity", "Facebook Login error " + error.getMessage());
                if (loginCallback != null) {
                    // The error's toString, not only its message, goes to the caller.
                    loginCallback.onError(error.toString());
                }
                finish();
            }
        });
        // Only the public_profile permission is requested.
        loginManager.a(this, Collections.singletonList("public_profile"));
    }
}
