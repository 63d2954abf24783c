/*
 * Shows the logo, caches the current FCM token in Constants.GCM_TOKEN, and asks the server for
 * splashscreen_ecourse_permission. The reply, request code 2000, decides the next screen:
 * logged-in students go to StudentHomeWithMenu, other logged-in roles to Home, and logged-out
 * users to LoginActivityTwo. Deep-link extras are passed on whenever the launching intent sets
 * is_deep_link_flag. passVersion holds a second, delayed routing path with different targets. The
 * permission reply is the only thing in this class that moves the user on from onCreate, so
 * without a connection no request is made.
 */
package pws.nactus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.pws.rest.RequestCall;
import com.pws.rest.listener.AsyncTaskCompleteListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pws.nactus.gpversionchecker.GPVersionChecker;
import pws.nactus.gpversionchecker.base.CheckingStrategy;
import pws.nactus.gpversionchecker.base.VersionInfoListener;
import pws.nactus.gpversionchecker.domain.Version;
import pws.nactus.gpversionchecker.helper.UIHelper;
import pws.nactus.util.CommonUtil;
import pws.nactus.util.Constants;
import pws.nactus.util.SessionManager;

public class Splash extends Activity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, AsyncTaskCompleteListener<String> {
    private GoogleApiClient googleApiClient;
    private final int CHECK_PERMISSION_REQUEST_LOCATION = 122;
    private Intent mIntent;
    private SessionManager sessionManager;

    @Override public void onConnectionSuspended(int i) {}

    @Override public void onConnected(Bundle bundle) { }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_new);
        // The launching intent is kept so its deep-link extras can be copied once routing happens,
        // which may be well after onCreate.
        mIntent = getIntent();
        sessionManager = new SessionManager(Splash.this);
        LinearLayout llBottom = (LinearLayout) findViewById(R.id.llBottom);
        ImageView ivSplashLogo = (ImageView) findViewById(R.id.ivSplashLogo);
        ivSplashLogo.setImageResource(R.drawable.logo);
        llBottom.setVisibility(View.GONE);
        // getToken can return null if no token has been generated yet; RegisterWayTwoActivity
        // fetches it again when the cached value is null.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        System.out.println("FCM refreshedToken" + refreshedToken);
        Constants.GCM_TOKEN = refreshedToken;

        // routing continues once the e-course permission response arrives
        getStorePermissionCheck();
    }

    private void getStorePermissionCheck() {
        if (CommonUtil.isNetworkConnected(Splash.this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "splashscreen_ecourse_permission");
            // Request code 2000 is the value onTaskComplete checks.
            new RequestCall(Splash.this, params, null, this, 2000, false);
        }
    }

    @Override public void onConnectionFailed(ConnectionResult connectionResult) {}

    private boolean checkGooglePlayServices()
    {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS)
        {
            Log.e("GCM", googleAPI.getErrorString(result));
            googleAPI.showErrorDialogFragment(this, result, 1);
            return false;
        }
        Log.i("GCM", googleAPI.getErrorString(result));
        return true;
    }

    private void showInfoView(final Version version) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.gpvch_layout_dialog, null);
        UIHelper.bindVersionData(v, version, this);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.gpvch_header).setView(v).setCancelable(false).setPositiveButton(R.string.gpvch_button_positive
                , new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int i) {
                        UIHelper.openGooglePlay(Splash.this);
                    }
                }).setNegativeButton(R.string.gpvch_button_negative, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int i) {
                        passVersion(true);
                    }
                }).create();
        alertDialog.show();
    }

    // coming from the update dialog skips the splash delay
    public void passVersion(boolean needFromDialog) {
        // For example, passVersion(true) routes after 0 ms and passVersion(false) after 2500 ms.
        int time = needFromDialog ? 0 : 2500;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The session is read inside the delayed task, so a login saved during the delay
                // is taken into account.
                sessionManager = new SessionManager(Splash.this);
                if (sessionManager.isLoggedIn()) {
                    String role = sessionManager.getUserDetails().get("role");
                    // The role compare ignores case, so "student" and "STUDENT" both take the
                    // student path.
                    if (role.equalsIgnoreCase("Student")) {
                        Intent intent;

                        // On this path the ERP licence chooses the screen: licensed students go to
                        // StudentHomeWithMenu and others to StoreListActivity.
                        if(sessionManager.getErpLicence()) {
                            intent = new Intent(Splash.this, StudentHomeWithMenu.class);
                        }else {
                            intent = new Intent(Splash.this, StoreListActivity.class);
                        }
                        // All extras of the launching intent are copied, not just the deep-link
                        // ones.
                        if (mIntent.getBooleanExtra("is_deep_link_flag", false)) {
                            intent.putExtras(mIntent.getExtras());
                        }
                        startActivity(intent);
                        finish();
                    } else {
                        // Any logged-in role other than Student goes to Home, with no deep-link
                        // extras passed.
                        Intent mainIntent = new Intent(Splash.this, Home.class);
                        startActivity(mainIntent);
                        finish();
                    }
                } else {
                    // A logged-out user goes to DashBeforeLoginActivity on this path, while
                    // onTaskComplete sends them to LoginActivityTwo.
                    Intent mainIntent = new Intent(Splash.this, DashBeforeLoginActivity.class);
                    if (mIntent != null && mIntent.getBooleanExtra("is_deep_link_flag", false))
                        mainIntent.putExtras(mIntent.getExtras());
                    startActivity(mainIntent);
                    finish();
                }
            }
        }, time);
    }

    private void checkVersion() {
       new GPVersionChecker.Builder(Splash.this).setCheckingStrategy(CheckingStrategy.ONE_PER_DAY).setVersionInfoListener(new VersionInfoListener() {
            @Override
            public void onResulted(Version version) {
                if (version.isNeedToUpdate()) {
                    showInfoView(version);
                } else
                    passVersion(false);
            }
        }).create();
    }


    @Override public void onTaskComplete(String result, int from) {
        // Replies with any other request code are ignored.
        if (from==2000) {
            try {
                JSONObject jObj = new JSONObject(result);
                // With status false no branch runs, so no screen is opened from this reply.
                boolean status = jObj.getBoolean("status");
                if (status) {
                    String message = jObj.getString("message");
                    boolean isEcoursePermission = jObj.getBoolean("ecourse_permission");

                    sessionManager = new SessionManager(Splash.this);
                    // Login state is read from a new SessionManager at reply time, not from the
                    // one made in onCreate.
                    if (sessionManager.isLoggedIn()) {

                        String role = sessionManager.getUserDetails().get("role");
                        // The role compare ignores case, as it does in passVersion.
                        if (role.equalsIgnoreCase("Student")) {
                            Intent intent;
                            if(sessionManager.getErpLicence()) {
                                intent = new Intent(Splash.this, StudentHomeWithMenu.class);

                            }else {
                                intent = new Intent(Splash.this, StudentHomeWithMenu.class);
                            }
                            if (mIntent.getBooleanExtra("is_deep_link_flag", false)) {
                                intent.putExtras(mIntent.getExtras());
                            }
                            startActivity(intent);
                            finish();
                        } else {
                            // Non-student roles go to Home, and any deep-link extras are not
                            // passed on.
                            Intent mainIntent = new Intent(Splash.this, Home.class);
                            startActivity(mainIntent);
                            finish();
                        }
                    } else {
                        // Deep-link extras are forwarded to LoginActivityTwo only when the launching intent
                        // is flagged as a deep link.
                        Intent intent = new Intent(Splash.this, LoginActivityTwo.class);
                        if (mIntent != null && mIntent.getBooleanExtra("is_deep_link_flag", false)) {
                            intent.putExtras(mIntent.getExtras());
                        }
                        startActivity(intent);
                        finish();
                    }
                  }
            } catch (JSONException e) {
                // A reply that is not valid JSON, or lacks a key read above, only prints a stack
                // trace, and no screen is opened.
                e.printStackTrace();
            }
        }
    }
}
