/*
 * Collects a student's name and, for a non-sibling, a password, then posts a register_student
 * request with the mobile, country id and sibling flag passed in by the launching intent. The
 * reply, tagged with request code 10, returns through onTaskComplete. On success it parses the
 * reply, writes the user into both SessionManager and OnlinePrepSessionManager, and then branches
 * on the purchasing flag. The isSibling extra decides whether the password field is shown and
 * whether it is required. Constants.GCM_TOKEN is shared with other screens and is fetched here
 * only when it is still null.
 */
package pws.nactus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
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

/**
 * Receives the REST reply through AsyncTaskCompleteListener, so registerStudentApi and
 * onTaskComplete must agree on request code 10.
 */
public class RegisterWayTwoActivity extends AppCompatActivity implements AsyncTaskCompleteListener<String> {
    private Toolbar toolbar;
    /**
     * Holds the isSibling extra: "1" hides the password field, and "0" makes the password
     * mandatory on submit.
     */
    private String is_sibling;
    private String country_id, mobile;
    private boolean isPurchasing;
    private EditText et_user, et_password;
    SessionManager sessionManager;
    private OnlinePrepSessionManager onlineManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_two_way);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView ivImage = (ImageView) findViewById(R.id.ivImage);
        Button btnSubmit = (Button) findViewById(R.id.btn_submit);
        // The listener reads et_user and is_sibling, which are only assigned further down, so
        // clicks work only because they can arrive after onCreate has returned.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_user.getText().toString().isEmpty()) {
                    Toast.makeText(RegisterWayTwoActivity.this, "Please enter name!", Toast.LENGTH_LONG).show();
                } else if (is_sibling.equalsIgnoreCase("0") && et_password.getText().toString().isEmpty()) {
                    Toast.makeText(RegisterWayTwoActivity.this, "Please enter password!", Toast.LENGTH_LONG).show();
                } else {
                    registerStudentApi();
                }
            }
        });
        country_id = getIntent().getStringExtra("country_id");
        mobile = getIntent().getStringExtra("mobile");
        isPurchasing = getIntent().getBooleanExtra("isPurchasing", false);
        is_sibling = getIntent().getStringExtra("isSibling");
        et_user = (EditText) findViewById(R.id.et_user);
        et_password = (EditText) findViewById(R.id.et_password);
        // A sibling registers without a password, so the field is removed from the layout rather
        // than just disabled.
        if (is_sibling.equalsIgnoreCase("1")) {
            et_password.setVisibility(View.GONE);
        }
        ivImage.setImageResource(R.drawable.logo);
        toolbar.setLogo(R.drawable.top_logo);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void registerStudentApi() {
        // With no connection nothing is sent and this method shows no message, so the form simply
        // stays as it is.
        if (CommonUtil.isNetworkConnected(this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "register_student");
            params.put("first_name", et_user.getText().toString());
            // The password is sent even for siblings, where it is the text of the hidden field.
            params.put("password", et_password.getText().toString());
            params.put("mobile", mobile);
            params.put("country_id", country_id);
            params.put("sibling_flag", is_sibling);
            // Splash normally caches the FCM token at start-up; if it is still null it is fetched
            // here and cached, so the later saveDeviceId calls store the same value that was sent.
            if (Constants.GCM_TOKEN != null) {
                params.put("device_id", Constants.GCM_TOKEN);
            } else {
                String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                System.out.println("FCM refreshedToken" + refreshedToken);
                Constants.GCM_TOKEN = refreshedToken;
                params.put("device_id", Constants.GCM_TOKEN);
            }
            // Request code 10 is the value onTaskComplete checks to recognise this reply.
            new RequestCall(this, params, null, this, 10, true);
        }
    }

    @Override
    public void onTaskComplete(String result, int from) {
        // Replies with another request code, or null or empty replies, are ignored.
        if (from == 10 && result != null && result.length() != 0) {
            try {
                JSONObject jObj = new JSONObject(result);
                // A missing "status" key throws JSONException, which is only printed below, so the
                // user sees no message in that case.
                if (jObj.getBoolean("status")) {
                    // The same JSON text is parsed twice: once by JSONObject for status and
                    // message, and once by Gson into the DTO that holds the user.
                    OtpVerifyNewDTO otpVerifyNewDTO = new Gson().fromJson(result, OtpVerifyNewDTO.class);
                    sessionManager = new SessionManager(RegisterWayTwoActivity.this);
                    onlineManager = new OnlinePrepSessionManager(RegisterWayTwoActivity.this);
                    // Both session stores get the name, role, id, device id, chat user name and
                    // user-info JSON, but only SessionManager gets the role user type, ERP licence
                    // and mobile.
                    sessionManager.createLoginSession(otpVerifyNewDTO.getUser().getName(), otpVerifyNewDTO.getUser().getRole());
                    onlineManager.createLoginSession(otpVerifyNewDTO.getUser().getName(), otpVerifyNewDTO.getUser().getRole());
                    sessionManager.saveuserId(otpVerifyNewDTO.getUser().getId());
                    // When the role user type is null, no save call is made for it.
                    if (otpVerifyNewDTO.getUser().getRole_user_type() != null)
                        sessionManager.saveRoleUserType(otpVerifyNewDTO.getUser().getRole_user_type());
                    sessionManager.saveErpLicence(otpVerifyNewDTO.isErp_license_status());
                    onlineManager.saveuserId(otpVerifyNewDTO.getUser().getId());
                    sessionManager.saveDeviceId(Constants.GCM_TOKEN);
                    sessionManager.saveChatUserName(otpVerifyNewDTO.getUser().getUsername());
                    sessionManager.saveUserInfo(CommonUtil.getGson().toJson(otpVerifyNewDTO.getUser()));
                    onlineManager.saveDeviceId(Constants.GCM_TOKEN);
                    onlineManager.saveChatUserName(otpVerifyNewDTO.getUser().getUsername());
                    onlineManager.saveUserInfo(CommonUtil.getGson().toJson(otpVerifyNewDTO.getUser()));
                    sessionManager.saveUserMobile(otpVerifyNewDTO.getUser().getMobile());

                    // While purchasing, this screen closes and the "event-login-success" broadcast
                    // lets listening screens such as SelectSiblingActivity close too. Otherwise
                    // the student home opens and finishAffinity clears the activities beneath it
                    // in the task.
                    if (isPurchasing) {
                        finish();
                        Intent intent = new Intent("event-login-success");
                        intent.putExtra("message", "This is my message!");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    } else {
                        Intent i = new Intent(RegisterWayTwoActivity.this, StudentHomeWithMenu.class);
                        i.putExtra("isPurchasing", isPurchasing);

                        startActivity(i);
                        ActivityCompat.finishAffinity(this);
                        finish();
                    }
                    Toast.makeText(RegisterWayTwoActivity.this, jObj.getString("message"), Toast.LENGTH_LONG).show();
                    finish();
                    Intent intent = new Intent("event-login-success");
                    intent.putExtra("message", "This is my message!");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                } else {
                    // On failure the server's message is shown and the inputs stay filled, so the
                    // user can correct them and submit again.
                    Toast.makeText(RegisterWayTwoActivity.this, jObj.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow only closes this screen, returning to whichever activity launched
        // it.
        if (id == android.R.id.home) {
            this.finish();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }
}
