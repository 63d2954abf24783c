/*
 * Checks the one-time code sent for a mobile login and routes the user by the server's answer.
 * onCreate reads requestId, mobile and country_id from the launching intent. The resend and submit
 * buttons send otp_resend and otp_verify requests, whose replies return through onTaskComplete
 * keyed by request codes 20 and 10. A verified reply opens registration, opens the sibling picker,
 * or stores the user in both SessionManager and OnlinePrepSessionManager and then either goes home
 * or, during a purchase, ends the login flow through the event-login-success broadcast. The same
 * broadcast closes this screen when another screen sends it.
 */
package pws.nactus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pws.onlineprep.utils.OnlinePrepSessionManager;
import com.pws.rest.RequestCall;
import com.pws.rest.listener.AsyncTaskCompleteListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pws.nactus.dto.OtpVerifyNewDTO;
import pws.nactus.util.CommonUtil;
import pws.nactus.util.Constants;
import pws.nactus.util.SessionManager;

public class OtpVerifyWayTwoActivity extends AppCompatActivity implements AsyncTaskCompleteListener<String> {

    private EditText et_verification;
    private Button btn_submit, btn_resend;
    /**
     * Copied from the intent in onCreate; requestId ties resend and verify to the earlier
     * validate_mobile request, while mobile and country_id are passed on to registration and to
     * the sibling picker.
     */
    private String requestId, mobile,country_id;
    private Toolbar toolbar;
    private ImageView ivImage;
    /**
     * Created only after a verified single-account login, when both session stores are written.
     */
    private OnlinePrepSessionManager onlineManager;
    SessionManager sessionManager;
    /**
     * Read with a false default; decides whether a login without an ERP licence ends with a
     * broadcast instead of opening home.
     */
    private boolean isPurchasing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verify_two);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(getIntent().hasExtra("isPurchasing")){
            isPurchasing = getIntent().getBooleanExtra("isPurchasing",false);
        }

        ivImage = (ImageView) findViewById(R.id.ivImage);
        ivImage.setImageResource(R.drawable.logo);

        toolbar.setLogo(R.drawable.top_logo);

        toolbar.setTitle("");

        // Registered early so this screen also finishes when event-login-success goes out,
        // including the broadcast this screen sends itself.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("event-login-success"));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        requestId = getIntent().getStringExtra("requestId");
        mobile = getIntent().getStringExtra("mobile");
        country_id = getIntent().getStringExtra("country_id");

        et_verification = (EditText) findViewById(R.id.et_verification);

        btn_submit = (Button) findViewById(R.id.btn_submit);

        btn_resend = (Button) findViewById(R.id.btn_resend);
        btn_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCurrentFocus() returns null when no view has focus; the exception that
                // follows is swallowed so the resend still goes out.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(OtpVerifyWayTwoActivity.this.getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {

                }
                otpResendApi();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(OtpVerifyWayTwoActivity.this.getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {

                }
                // Only emptiness is checked here; the length and content of the code are left for
                // the server to judge.
                if (et_verification.getText().toString().isEmpty()) {
                    Toast.makeText(OtpVerifyWayTwoActivity.this, "Please enter otp!", Toast.LENGTH_LONG).show();
                } else {
                    otpVerifyApi();
                }

            }
        });
    }

    /**
     * Asks the server to send the code again for the same requestId under request code 20; when
     * offline nothing happens.
     */
    private void otpResendApi() {

        if (CommonUtil.isNetworkConnected(this)) {
            HashMap<String, String> params = new HashMap<>();

            params.put("action", "otp_resend");
            params.put("request_id", requestId);

            new RequestCall(this, params, null, this, 20, true);
        }
    }

    /**
     * Sends the typed code with requestId and mobile under request code 10; when offline nothing
     * is sent and no message is shown.
     */
    private void otpVerifyApi() {

        if (CommonUtil.isNetworkConnected(this)) {
            HashMap<String, String> params = new HashMap<>();

            params.put("action", "otp_verify");
            params.put("request_id", requestId);
            params.put("mobile", mobile);
            params.put("user_response_otp", et_verification.getText().toString());

            new RequestCall(this, params, null, this, 10, true);
        }
    }

    @Override
    public void onTaskComplete(String result, int requestCode) {
        // Request code 10 is the otp_verify reply; a missing key anywhere in this branch throws
        // JSONException, which is only printed and leaves the user on this screen.
        if (requestCode == 10) {

            if (result != null) {

                if (result.length() != 0) {

                    try {
                        JSONObject jObj = new JSONObject(result);
                        boolean status = jObj.getBoolean("status");

                        if (status) {
                            // When isSignUp is true, registration opens with isSibling set to the
                            // string "0", and this screen stays on the back stack.
                            boolean isSignUp = jObj.getBoolean("isSignUp");
                            boolean erpLiceneceStatus = false;
                            if (isSignUp) {
                                Intent intent = new Intent(OtpVerifyWayTwoActivity.this, RegisterWayTwoActivity.class);
                                intent.putExtra("mobile", mobile);
                                intent.putExtra("isSibling", "0");
                                intent.putExtra("isPurchasing", isPurchasing);
                                intent.putExtra("country_id", country_id);
                                startActivity(intent);
                            } else {

                                // When is_sibling is 0, the user is saved and the app moves on;
                                // any other value sends the sibling list to the picker instead.
                                if (jObj.getInt("is_sibling") == 0) {
                                    erpLiceneceStatus = jObj.getBoolean("erp_license_status");
                                    OtpVerifyNewDTO otpVerifyNewDTO = new Gson().fromJson(result, OtpVerifyNewDTO.class);
                                    // Both session stores receive the same name, role, id, device
                                    // token, chat user name and user JSON; only SessionManager
                                    // also keeps the role user type, the ERP licence flag and the
                                    // mobile.
                                    sessionManager = new SessionManager(OtpVerifyWayTwoActivity.this);
                                    onlineManager = new OnlinePrepSessionManager(this);
                                    sessionManager.createLoginSession(otpVerifyNewDTO.getUser().getName(), otpVerifyNewDTO.getUser().getRole());
                                    onlineManager.createLoginSession(otpVerifyNewDTO.getUser().getName(), otpVerifyNewDTO.getUser().getRole());
                                    sessionManager.saveuserId(otpVerifyNewDTO.getUser().getId());

                                    // Skipped when the reply carries no role user type.
                                    if (otpVerifyNewDTO.getUser().getRole_user_type() != null) {
                                        sessionManager.saveRoleUserType(otpVerifyNewDTO.getUser().getRole_user_type());
                                    }
                                    sessionManager.saveErpLicence(otpVerifyNewDTO.isErp_license_status());

                                    onlineManager.saveuserId(otpVerifyNewDTO.getUser().getId());
                                    // save device token
                                    sessionManager.saveDeviceId(Constants.GCM_TOKEN);
                                    sessionManager.saveChatUserName(otpVerifyNewDTO.getUser().getUsername());
                                    sessionManager.saveUserInfo(CommonUtil.getGson().toJson(otpVerifyNewDTO.getUser()));

                                    // The token saved is whatever Constants.GCM_TOKEN holds at
                                    // this moment.
                                    onlineManager.saveDeviceId(Constants.GCM_TOKEN);
                                    onlineManager.saveChatUserName(otpVerifyNewDTO.getUser().getUsername());
                                    onlineManager.saveUserInfo(CommonUtil.getGson().toJson(otpVerifyNewDTO.getUser()));
                                    sessionManager.saveUserMobile(otpVerifyNewDTO.getUser().getMobile());

                                    // The licence flag read from the raw JSON is checked first,
                                    // and with it set, home opens and this screen finishes. For
                                    // example, erp_license_status false with isPurchasing true
                                    // takes the broadcast branch, and with isPurchasing false it
                                    // takes the last branch.
                                    if (erpLiceneceStatus) {
                                        Intent intent = new Intent(OtpVerifyWayTwoActivity.this, StudentHomeWithMenu.class);
                                        intent.putExtra("isPurchasing",isPurchasing);
                                        startActivity(intent);
                                        finish();
                                    } else if (isPurchasing) {
                                        // Finishing and then broadcasting closes this screen and
                                        // every registered receiver, such as LoginActivityTwo,
                                        // returning to whatever started the purchase-time login;
                                        // the message extra is not read by the receivers in either
                                        // screen.
                                        finish();
                                        Intent intent = new Intent("event-login-success");
                                        intent.putExtra("message", "This is my message!");
                                        LocalBroadcastManager.getInstance(OtpVerifyWayTwoActivity.this).sendBroadcast(intent);
                                    } else {
                                        Intent intent = new Intent(OtpVerifyWayTwoActivity.this, StudentHomeWithMenu.class);
                                        intent.putExtra("isPurchasing",isPurchasing);
                                        startActivity(intent);
                                        // finishAffinity clears the activities below this one in
                                        // the task that share its affinity, so pressing back from
                                        // home does not return to the login screens.
                                        ActivityCompat.finishAffinity(OtpVerifyWayTwoActivity.this);
                                        finish();
                                    }
                                } else {
                                    OtpVerifyNewDTO otpVerifyNewDTO = new Gson().fromJson(result, OtpVerifyNewDTO.class);
                                    Intent intent = new Intent(OtpVerifyWayTwoActivity.this, SelectSiblingActivity.class);
                                    Bundle bundle = new Bundle();
                                    intent.putExtra("isPurchasing",isPurchasing);
                                    // The sibling list travels in a nested bundle under the key
                                    // "BUNDLE". This screen stays open behind the picker.
                                    bundle.putSerializable("siblingArray", otpVerifyNewDTO.getSibling_users());
                                    intent.putExtra("BUNDLE", bundle);
                                    intent.putExtra("mobile", mobile);
                                    intent.putExtra("isPurchasing", isPurchasing);
                                    intent.putExtra("country_id", country_id);
                                    startActivity(intent);
                                }
                            }

                        } else {
                            // A false status shows the server's message and keeps this screen open
                            // for another try.
                            Toast.makeText(OtpVerifyWayTwoActivity.this, jObj.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 20) {

            // otp resend api
            if (result != null) {

                if (result.length() != 0) {
                    try {
                        JSONObject jObj = new JSONObject(result);
                        boolean status = jObj.getBoolean("status");

                        // The resend reply shows the server's message as a toast whether status is
                        // true or false.
                        if (status) {
                            Toast.makeText(OtpVerifyWayTwoActivity.this, jObj.getString("message"), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(OtpVerifyWayTwoActivity.this, jObj.getString("message"), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow just closes this screen, returning to the screen that launched it.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Finishes this screen on event-login-success whichever screen sent it; onDestroy unregisters
     * it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
}
