/*
 * Drives the login screen. It restores saved credentials, then starts ApiUtils loading once the
 * first layout pass has been posted. On login, input is validated and a NEWDEVICE request
 * registers this device; its STATUS sets res, and user_check acts on that value. A FULL result
 * opens the device-list dialog. SUCCESS or AUTH sends FIRSTLOGIN and AUTH requests, and a
 * successful AUTH opens SplashScreenActivity. exitDialog and apiUtils exist only after the posted
 * runnables run, so back presses and login depend on that order.
 */
package com.ixmetec.dvpn.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.ixmetec.dvpn.R;
import com.ixmetec.dvpn.databinding.ActivityLoginBinding;
import com.ixmetec.dvpn.interfaces.ApiCallbacks;
import com.ixmetec.dvpn.model.Helper;
import com.ixmetec.dvpn.utils.ApiUtils;
import com.ixmetec.dvpn.utils.AppData;
import com.ixmetec.dvpn.utils.SharedPreference;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.util.Objects;

public class LoginActivity extends AppCompatActivity implements ApiCallbacks {

    /**
     * Static and public, so the value is shared across instances. It is set from the NEWDEVICE
     * STATUS: SUCCESS stays SUCCESS, ERROR becomes FULL, and anything else becomes AUTH.
     */
    public static String res = "";
    private static final Helper helper = new Helper();
    private ActivityLoginBinding loginBinding;
    private SharedPreferences settings_data;
    private SharedPreference preference;
    private ApiUtils apiUtils;
    /**
     * Built during field initialisation with this activity, and used only when the device list is
     * needed.
     */
    private DeviceList devicelist = new DeviceList(this);
    private DisconnectDialog disconnectDialog;
    private Boolean isPasswordVisible = false;
    private ExitDialog exitDialog;
    private String savedUsername = "";
    private String savedPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginBinding = DataBindingUtil.setContentView(LoginActivity.this, R.layout.activity_login);
        loginBinding.setActivityLogin(this);
        // class objects init
        preference = new SharedPreference(this);
        // This file holds SAVED_USERNAME, SAVED_PASSWORD and isFirstOpen, and is also read for
        // isExpired.
        settings_data = getSharedPreferences("settings_data", MODE_PRIVATE);
        // setup user info
        savedUsername = settings_data.getString("SAVED_USERNAME", "");
        savedPassword = settings_data.getString("SAVED_PASSWORD", "");
        // The fields are filled only when a username was saved; the password is restored with it.
        if (!savedUsername.isEmpty()) {
            loginBinding.laEtUsername.setText(savedUsername);
            loginBinding.laEtPassword.setText(savedPassword);
        }
        // init dialogs after view loaded
        new Handler().post(() -> {
            exitDialog = new ExitDialog(LoginActivity.this);
            disconnectDialog = new DisconnectDialog(LoginActivity.this);
        });
        // apiUtils is null until this runs, and loginOnClick needs it for getUniqueKey. An intent
        // with action FROM_DISCONNECT_BTN loads the saved details; any other action, or an
        // exception, falls back to ApiHandler.
        new Handler().post(() -> {
            apiUtils = new ApiUtils(this, this);
            try {
                if (Objects.equals(getIntent().getAction(), "FROM_DISCONNECT_BTN")) {
                    apiUtils.loadAllDetailsFromSave();
                } else {
                    apiUtils.ApiHandler();
                }
            } catch (Exception e) {
                apiUtils.ApiHandler();
            }
        });
    }

    public void freeAcOnClick() {
        // The URL is opened only when Telegram_Support_Id lacks "-1"; if no app can handle the
        // intent, the exception is logged.
        if (!AppData.Telegram_Support_Id.contains("-1")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppData.Test_Acc_Url));
                startActivity(intent);
            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }
        }
    }

    public void buyAcOnClick() {
        // The same guard and logging apply to the purchase URL.
        if (!AppData.Telegram_Support_Id.contains("-1")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppData.Buy_Acc_Url));
                startActivity(intent);
            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }
        }
    }

    public void showPassOnClick() {
        isPasswordVisible = !isPasswordVisible;
        // A null transformation shows the password as plain text, and the icon switches to match.
        loginBinding.laEtPassword.setTransformationMethod(isPasswordVisible ? null : PasswordTransformationMethod.getInstance());
        loginBinding.passwordVisibilityImageView.setImageResource(isPasswordVisible ? R.drawable.hide_password : R.drawable.show_password);
    }

    @Override
    public void onBackPressed() {
        // Depends on exitDialog having been created by the posted runnable in onCreate.
        exitDialog.showExitDialog();
    }

    @Override
    public void onApiStateChanged(int state) {

    }

    @Override
    public void onApiJobFinished() {

    }

    public void loginOnClick() {
        savedUsername = loginBinding.laEtUsername.getText().toString();
        savedPassword = loginBinding.laEtPassword.getText().toString();
        // The credentials are saved before validation, so even empty or rejected input is stored.
        settings_data.edit().putString("SAVED_USERNAME", savedUsername).apply();
        settings_data.edit().putString("SAVED_PASSWORD", savedPassword).apply();
        // loading
        final ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this, R.style.darkDialogs);
        progressDialog.setMessage(getString(R.string.loading));
        // Not cancelable; every branch below and each response path dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // user & password validation
        if (loginBinding.laEtUsername.getText().toString().matches("")) {
            helper.showSnackbar(findViewById(android.R.id.content), "نام کاربری نباید خالی باشد!");
            progressDialog.dismiss();
        } else if (loginBinding.laEtPassword.getText().toString().matches("")) {
            helper.showSnackbar(findViewById(android.R.id.content), "رمز عبور نباید خالی باشد!");
            progressDialog.dismiss();
        } else if (!loginBinding.laEtUsername.getText().toString().matches("[a-zA-Z0-9]+")) {
            helper.showSnackbar(findViewById(android.R.id.content), "نام کاربری یا رمز عبور اشتباه میباشد.");
            progressDialog.dismiss();
        } else {
            // register this device
            RequestQueue queue = Volley.newRequestQueue(this);
            // The username is appended unencoded, which the check above limits to letters and
            // digits; the password and the device key are Uri.encode'd.
            StringRequest newDeviceRequest = new StringRequest(Request.Method.GET,
                    AppData.tmp_AppDetails_url + "NEWDEVICE" + "&user=" + loginBinding.laEtUsername.getText().toString() + "&pass=" + Uri.encode(loginBinding.laEtPassword.getText().toString()) + "&device=" + Uri.encode(apiUtils.getUniqueKey()),
                    response -> {
                        try {
                            JSONObject data = new JSONObject(response);
                            // All three statuses go on to user_check; only the value stored in res
                            // differs.
                            if (data.getString("STATUS").equals("SUCCESS")) {
                                res = "SUCCESS";
                                user_check(loginBinding.laEtUsername.getText().toString(), loginBinding.laEtPassword.getText().toString(), progressDialog);
                            } else if (data.getString("STATUS").equals("ERROR")) {
                                res = "FULL";
                                user_check(loginBinding.laEtUsername.getText().toString(), loginBinding.laEtPassword.getText().toString(), progressDialog);
                            } else {
                                res = "AUTH";
                                user_check(loginBinding.laEtUsername.getText().toString(), loginBinding.laEtPassword.getText().toString(), progressDialog);
                            }
                        } catch (Exception e) {
                            Log.e("NET_PROBLEM_LOGIN", e.toString());
                            progressDialog.dismiss();
                            helper.showSnackbar(findViewById(android.R.id.content), "مشکل شبکه یا سرور وجود دارد");
                        }
                    },
                    error -> {
                        Log.e("AppDetailsVolleyError", error.toString());
                        progressDialog.dismiss();
                        helper.showSnackbar(findViewById(android.R.id.content), "مشکل شبکه یا سرور وجود دارد");
                    });
            queue.add(newDeviceRequest);
        }
    }

    /**
     * SUCCESS and AUTH both go on to the requests below. FULL dismisses the progress dialog and
     * opens the device list so the user can remove a device.
     */
    private void user_check(String username, String password, ProgressDialog progressDialog) {
        if (res != "SUCCESS" && res != "AUTH") {
            if (res == "FULL") {
                progressDialog.dismiss();
                helper.showSnackbar(findViewById(android.R.id.content), "ظرفیت کاربر های شما تمام شده است");
                devicelist.showDialog(username, password);
            } else if (res == "ERROR") {
                progressDialog.dismiss();
                helper.showSnackbar(findViewById(android.R.id.content), "خطای سرور، لطفا نرم افزار را ببندید و مجدد باز کنید");
            }
        } else {
            // First login log
            RequestQueue queue = Volley.newRequestQueue(this);
            try {
                // FIRSTLOGIN only logs its outcome and does not affect the login result.
                StringRequest request = new StringRequest(Request.Method.GET,
                        AppData.tmp_AppDetails_url + "FIRSTLOGIN" + "&user=" + username,
                        response -> Log.d("FIRST_LOGIN", "DONE"),
                        error -> Log.e("FIRST_LOGIN", "PROBLEM"));
                request.setRetryPolicy(new DefaultRetryPolicy(6000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(request);
            } catch (Exception e) {
                Log.d("FIRST_LOGIN_FAILED", e.toString());
            }

            StringRequest authRequest = new StringRequest(Request.Method.GET,
                    AppData.tmp_AppDetails_url + "AUTH" + "&user=" + username + "&pass=" + Uri.encode(password) + "&device=" + Uri.encode(apiUtils.getUniqueKey()),
                    response -> {
                        progressDialog.dismiss();
                        try {
                            JSONObject data = new JSONObject(response);
                            // setUserDetails decides the result from the AUTH JSON. On true,
                            // isFirstOpen is cleared and, after 1000 ms, SplashScreenActivity
                            // starts and this activity finishes.
                            if (apiUtils.setUserDetails(data, username, password)) {
                                // user logged in
                                helper.showSnackbar(findViewById(android.R.id.content), "این دستگاه به لیست کاربران اضافه شد");
                                settings_data.edit().putBoolean("isFirstOpen", false).apply();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent i = new Intent(LoginActivity.this, SplashScreenActivity.class);
                                        startActivity(i);
                                        finish();
                                    }
                                }, 1000);
                            } else {
                                // On failure, a stored isExpired flag shows the expiry dialog;
                                // otherwise a wrong-credentials message is shown.
                                if (settings_data.getBoolean("isExpired", false)) {
                                    apiUtils.expiredDialog();
                                } else {
                                    helper.showSnackbar(findViewById(android.R.id.content), "نام کاربری یا رمز عبور اشتباه میباشد.");
                                }
                            }
                        } catch (Exception e) {
                            Log.e("NET_PROBLEM_USER_CHECK", e.toString());
                            helper.showSnackbar(findViewById(android.R.id.content), "مشکل شبکه یا سرور وجود دارد");
                        }
                    },
                    error -> {
                        Log.e("AppDetailsVolleyError", error.toString());
                        progressDialog.dismiss();
                        helper.showSnackbar(findViewById(android.R.id.content), "مشکل شبکه یا سرور وجود دارد");
                    });
            // Same 6000 ms timeout and default retries as the other requests.
            authRequest.setRetryPolicy(new DefaultRetryPolicy(6000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(authRequest);
        }
    }

}
