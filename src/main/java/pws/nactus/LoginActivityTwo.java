/*
 * Collects a mobile number and a country, checks them with the server, and hands a successful
 * reply to the OTP screen. onCreate starts the countries_list request and wires up the country
 * picker dialog and the submit button. Both server replies come back through onTaskComplete,
 * routed by the request code each call passed to RequestCall. The country list lands in
 * arrCountry, the same list object every picker dialog's adapter is given. A pick arrives through
 * countryCodeChange, which sets countryCodeId for the next validate_mobile call, and a local
 * broadcast named event-login-success closes this screen.
 */
package pws.nactus;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pws.rest.RequestCall;
import com.pws.rest.listener.AsyncTaskCompleteListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pws.nactus.adapter.CountryCodeAdapter;
import pws.nactus.dto.CountryCode;
import pws.nactus.dto.CountryCodeDTO;
import pws.nactus.listener.OnCountryCodeChange;
import pws.nactus.util.CommonUtil;

public class LoginActivityTwo extends AppCompatActivity implements AsyncTaskCompleteListener<String>,
        OnCountryCodeChange {

    private EditText et_user;
    private TextView tvCountryCode;
    private Button btn_submit;
    private Toolbar toolbar;
    private ImageView ivImage;

    /**
     * Shared with every CountryCodeAdapter the picker builds and filled in place by the
     * countries_list reply, so a dialog opened before that reply shows whatever the list held
     * then, which starts out empty.
     */
    ArrayList<CountryCode> arrCountry;

    /**
     * Country id sent with validate_mobile and passed on to the OTP screen; it stays at "1" until
     * the user picks a country in the dialog.
     */
    private String countryCodeId = "1";

    private CountryCodeDTO countryCodeDTO;
    /**
     * Dialing code without its first character, set by countryCodeChange; for example "+91"
     * becomes "91".
     */
    private String selectedCountryCode;
    /**
     * Forwarded to the OTP screen, where it decides whether a login without an ERP licence closes
     * the flow by broadcast or opens the home screen.
     */
    private boolean isPurchasing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_way_two);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ivImage = (ImageView) findViewById(R.id.ivImage);
        ivImage.setImageResource(R.drawable.logo);

        toolbar.setLogo(R.drawable.top_logo);

        toolbar.setTitle("");

        // Only the presence of the extra is tested, so the flag becomes true even when the extra
        // carries false.
        if (getIntent().hasExtra("isPurchasing")) {
            isPurchasing = true;
        }

        // Registered before any request starts, so the broadcast the OTP screen sends after a
        // purchase-time login also finishes this screen; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("event-login-success"));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        arrCountry = new ArrayList<CountryCode>();

        et_user = (EditText) findViewById(R.id.et_user);

        // Starts the country list request early; when there is no network nothing is sent and
        // arrCountry stays empty, with no message shown.
        callServiceForCountryCode();

        tvCountryCode = (TextView) findViewById(R.id.tvCountryCode);
        tvCountryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh dialog and adapter are built on every tap; the adapter gets this
                // activity, which implements OnCountryCodeChange, along with the dialog and the
                // shared arrCountry list.
                final Dialog countryDialog = new Dialog(LoginActivityTwo.this);

                countryDialog.setContentView(R.layout.dialog_country_code);

                final CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter(LoginActivityTwo.this, countryDialog, null,arrCountry);


                EditText inputSearch = (EditText) countryDialog.findViewById(R.id.inputSearch);
                // Each edit of the search box passes the whole current text to the adapter's
                // Filter, which narrows the rows the list shows.
                inputSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence text, int start, int before, int count) {
                        if (text != null) {
                            if (countryCodeAdapter != null) {
                                countryCodeAdapter.getFilter().filter(text);
                            }
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                RecyclerView recycler_view = (RecyclerView) countryDialog.findViewById(R.id.recyclerView);
                recycler_view.setLayoutManager(new LinearLayoutManager(LoginActivityTwo.this));
                recycler_view.getLayoutManager().setAutoMeasureEnabled(true);
                recycler_view.setNestedScrollingEnabled(true);
                recycler_view.setHasFixedSize(true);
                recycler_view.setAdapter(countryCodeAdapter);
                countryDialog.show();

            }
        });

        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field shows an alert and sends nothing; any non-empty text, digits or
                // not, goes to LoginApi.
                if (et_user.getText().toString().length() == 0) {
                    CommonUtil.errorAleart(LoginActivityTwo.this, "Nactus", getResources().getString(R.string.enter_mobile_username));
                } else {
                    LoginApi();
                }
            }
        });
    }

    /**
     * Sends validate_mobile with the current country id and the raw field text under request code
     * 10, the code onTaskComplete matches; when offline nothing is sent and no message appears.
     */
    private void LoginApi() {

        if (CommonUtil.isNetworkConnected(this)) {
            HashMap<String, String> params = new HashMap<>();

            params.put("action", "validate_mobile");
            params.put("country_id", countryCodeId);
            params.put("mobile", et_user.getText().toString());

            new RequestCall(this, params, null, this, 10, true);
        }
    }

    /**
     * Finishes this screen whenever event-login-success arrives; the extras of the intent are not
     * read.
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

    private void callServiceForCountryCode() {
        HashMap<String, String> params = new HashMap<>();

        params.put("action", "countries_list");

        if (CommonUtil.isNetworkConnected(this)) {
            // Request code 5000 is the value onTaskComplete matches to parse this reply as the
            // country list.
            new RequestCall(this, params, null, this, 5000, false);
        }
    }

    /**
     * Dispatches on the request code the originating RequestCall was given: 10 is the
     * validate_mobile reply and 5000 is the country list; a null or empty result is ignored in
     * each branch.
     */
    @Override
    public void onTaskComplete(String result, int requestCode) {


        if (requestCode == 20) {

            if (result != null) {

                if (result.length() != 0) {
                }
            }
        } else if (requestCode == 10) {

            if (result != null) {

                if (result.length() != 0) {

                    try {
                        // A reply that is not JSON or lacks status, request_id or message throws
                        // JSONException, which is only printed, so the user sees no change.
                        JSONObject jObj = new JSONObject(result);
                        boolean status = jObj.getBoolean("status");

                        if (status) {

                            // Success opens the OTP screen with the server's request_id; the
                            // mobile is read from the field again at this moment, and this screen
                            // stays behind it until the login broadcast or the up arrow closes it.
                            Intent intent = new Intent(LoginActivityTwo.this, OtpVerifyWayTwoActivity.class);
                            intent.putExtra("requestId", jObj.getString("request_id"));
                            intent.putExtra("mobile",et_user.getText().toString());
                            intent.putExtra("country_id", countryCodeId);
                            intent.putExtra("isPurchasing", isPurchasing);
                            startActivity(intent);
                        } else {
                            Toast.makeText(LoginActivityTwo.this, jObj.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 5000) {
            if (result != null) {
                if (result.length() != 0) {
                    // When status is false, or the reply is not the JSON expected, the previous list
                    // is kept; on success its contents are replaced in place, keeping the same list
                    // object.
                    try {
                        countryCodeDTO = new Gson().fromJson(result, CountryCodeDTO.class);
                        if (countryCodeDTO.isStatus()) {
                            arrCountry.clear();
                            arrCountry.addAll(countryCodeDTO.getList());
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void countryCodeChange(CountryCode countryCode) {

        // Called with the picked country; its id feeds later validate_mobile calls and its dialing
        // code replaces the text of tvCountryCode.
        countryCodeId = countryCode.getId();
        tvCountryCode.setText(countryCode.getDialing_code());
        // substring(1) drops the first character, so "+1" gives "1".
        selectedCountryCode = countryCode.getDialing_code().substring(1);
        Log.d("c_code", selectedCountryCode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen rather than navigating to a parent.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
