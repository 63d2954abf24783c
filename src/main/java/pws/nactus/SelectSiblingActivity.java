/*
 * Shows a spinner that begins with a prompt entry and a "Register as new Student" entry, followed
 * by the first names of the students in the "siblingArray" bundle. Choosing a name posts
 * getlogin_sibling_detail with that student's id, and choosing register opens
 * RegisterWayTwoActivity with isSibling "1". The reply, request code 10, is written into both
 * session managers and routed by ERP licence and purchasing flag. From onCreate until onDestroy
 * the activity listens for local "event-login-success" broadcasts, so a purchase-time registration
 * finished in RegisterWayTwoActivity also closes this screen.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pws.onlineprep.utils.OnlinePrepSessionManager;
import com.pws.rest.RequestCall;
import com.pws.rest.listener.AsyncTaskCompleteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pws.nactus.dto.OtpVerifyNewDTO;
import pws.nactus.dto.SiblingData;
import pws.nactus.util.CommonUtil;
import pws.nactus.util.Constants;
import pws.nactus.util.SessionManager;

public class SelectSiblingActivity extends AppCompatActivity implements AsyncTaskCompleteListener<String> {
    private Toolbar toolbar;
    private String country_id, mobile;
    SessionManager sessionManager;
    private OnlinePrepSessionManager onlineManager;
    private boolean isPurchasing;
    /**
     * Closes this screen on "event-login-success"; it is registered in onCreate and unregistered
     * in onDestroy, and that pairing must be kept.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_sibling);
        // Registered first in onCreate, so broadcasts sent while a child screen is on top reach
        // this activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("event-login-success"));

        // getBundleExtra returns null when "BUNDLE" is absent, so a launcher must always supply it
        // with a "siblingArray" list, or the next line fails.
        Bundle b = getIntent().getBundleExtra("BUNDLE");
        // The cast is unchecked; the list must hold SiblingData items, or reading them later
        // throws ClassCastException.
        final List<SiblingData> listSibling = (List<SiblingData>) b.getSerializable("siblingArray");
        isPurchasing = getIntent().getBooleanExtra("isPurchasing", false);
        country_id = getIntent().getStringExtra("country_id");
        mobile = getIntent().getStringExtra("mobile");
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        ImageView ivImage = (ImageView) findViewById(R.id.ivImage);
        ivImage.setImageResource(R.drawable.logo);
        final Spinner spr_user = (Spinner) findViewById(R.id.spr_user);
        Button btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An adapter is always set before any click, so the spinner has a selected item,
                // at worst the prompt at position 0.
                String siblingName = spr_user.getSelectedItem().toString();
                if (siblingName.equalsIgnoreCase("--Select Student--")) {
                    Toast.makeText(SelectSiblingActivity.this, "Please choose sibling", Toast.LENGTH_LONG).show();
                } else if (siblingName.equalsIgnoreCase("Register as new Student")) {
                    Intent i = new Intent(SelectSiblingActivity.this, RegisterWayTwoActivity.class);
                    i.putExtra("mobile", mobile);
                    i.putExtra("isSibling", "1");
                    i.putExtra("isPurchasing", isPurchasing);
                    i.putExtra("country_id", country_id);
                    startActivity(i);
                } else {
                    String id = "";
                    // The sibling is the one at the chosen spinner position, so two siblings with
                    // the same first name can each be chosen.
                    for (int i = 0; i < listSibling.size(); i++) {
                        // Siblings start at spinner position 2 because of the two fixed entries;
                        // for example, choosing position 3 matches list index 1 and sends that
                        // sibling's id.
                        if (i == spr_user.getSelectedItemPosition() - 2) {
                            id = listSibling.get(i).getId();
                            break;
                        }
                    }
                    // Only the id goes to the server; the mobile and country id are not needed for
                    // a sibling login.
                    loginApiCall(id);
                }

            }
        });
        toolbar.setLogo(R.drawable.top_logo);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The two fixed entries must stay first and in this order, because the click handler
        // subtracts 2 from the position to find the sibling.
        ArrayList<String> list = new ArrayList<>();
        list.add("--Select Student--");
        list.add("Register as new Student");
        for (int i = 0; i < listSibling.size(); i++) {
            list.add(listSibling.get(i).getFirst_name());
        }
        // The closed spinner uses spinner_item_selected, while the open drop-down rows use
        // spinner_item.
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this, R.layout.spinner_item_selected, list);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        spr_user.setAdapter(spinnerArrayAdapter);

    }

    private void loginApiCall(String id) {
        if (CommonUtil.isNetworkConnected(this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "getlogin_sibling_detail");
            params.put("student_id", id);
            // Uses request code 10, the same value checked in onTaskComplete.
            new RequestCall(this, params, null, this, 10, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTaskComplete(String result, int from) {
        // Replies with other request codes, or null or empty replies, are skipped.
        if (from == 10 && result != null && result.length() != 0) {
            try {
                JSONObject jObj = new JSONObject(result);
                if (jObj.getBoolean("status")) {
                    // The licence is read straight from the JSON to choose the route, and is saved
                    // from the DTO's own field below; a missing key throws here before anything is
                    // stored.
                    boolean erp_license_status = jObj.getBoolean("erp_license_status");
                    final OtpVerifyNewDTO otpVerifyNewDTO = new Gson().fromJson(result, OtpVerifyNewDTO.class);
                    sessionManager = new SessionManager(SelectSiblingActivity.this);
                    onlineManager = new OnlinePrepSessionManager(SelectSiblingActivity.this);
                    sessionManager.createLoginSession(otpVerifyNewDTO.getUser().getName(), otpVerifyNewDTO.getUser().getRole());
                    onlineManager.createLoginSession(otpVerifyNewDTO.getUser().getName(), otpVerifyNewDTO.getUser().getRole());
                    sessionManager.saveuserId(otpVerifyNewDTO.getUser().getId());
                    if (otpVerifyNewDTO.getUser().getRole_user_type() !=null)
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
                    // An ERP licence wins over purchasing: with erp_license_status true and
                    // isPurchasing true, the student home opens and only this screen finishes.
                    // Without a licence, a purchase closes this screen and broadcasts the success
                    // event; otherwise the home opens and finishAffinity clears the task beneath
                    // it.
                    if (erp_license_status) {
                        Intent i = new Intent(SelectSiblingActivity.this, StudentHomeWithMenu.class);
                        i.putExtra("isPurchasing", isPurchasing);
                        startActivity(i);
                        finish();
                    } else if (isPurchasing) {
                        finish();
                        Intent intent = new Intent("event-login-success");
                        intent.putExtra("message", "This is my message!");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    } else {
                        Intent i = new Intent(SelectSiblingActivity.this, StudentHomeWithMenu.class);
                        i.putExtra("isPurchasing", isPurchasing);
                        startActivity(i);
                        ActivityCompat.finishAffinity(this);
                        finish();
                    }
                } else {
                    // A false status only shows the server's message, and the spinner keeps its
                    // selection for another try.
                    Toast.makeText(SelectSiblingActivity.this, jObj.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps the local broadcast manager from holding this
        // finished activity's receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
}
