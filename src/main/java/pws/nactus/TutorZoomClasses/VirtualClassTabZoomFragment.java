/*
 * Shows one class's virtual classes to a tutor or a student in three tabs (today's schedule,
 * running and completed), and lets list rows start, join, check or end a class through server
 * requests. Each request goes through RequestCall with this fragment as listener and a request
 * code. onTaskComplete then dispatches on that code: 1 loads the lists, 3 answers a start, 4
 * answers an end and 15 answers a join check. The three btnClicked flags are the shared state that
 * decides which tab a reload shows, and the tab buttons do nothing until a load has filled the
 * arrays. joinClass and validateUrl store the URL to open in a field before sending, because the
 * handlers for codes 3 and 15 read it from there.
 */
package pws.nactus.TutorZoomClasses;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pws.rest.RequestCall;
import com.pws.rest.listener.AsyncTaskCompleteListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pws.nactus.MyTextView;
import pws.nactus.R;
import pws.nactus.dto.SubjectItem;
import pws.nactus.dto.SubjectListDTO;
import pws.nactus.dto.TodayClassScheduleItem;
import pws.nactus.dto.UserDTO;
import pws.nactus.dto.VirtualClassCItem;
import pws.nactus.dto.VirtualClassListDTO;
import pws.nactus.util.CommonUtil;
import pws.nactus.util.SessionManager;

public class VirtualClassTabZoomFragment extends Fragment implements AsyncTaskCompleteListener<String> {

    private SubjectListDTO subjectListDTO;
    String class_id;
    private String subject_id = "-1";
    private MyTextView tvNoData, tvNoData1, tvClassName, tvLicencedStudent, tvRemainingMintues;
    private ArrayAdapter<SubjectItem> adapter;
    private SessionManager sessionManager;
    private String class_name;
    /**
     * Filled from the last successful list response and null before that, which keeps the
     * Completed tab button inert until the first load.
     */
    private ArrayList<VirtualClassCItem> completedArray;
    /**
     * An empty running list makes the Running tab show llLiveClass instead of rows, and makes
     * startLiveClass true for the today adapter.
     */
    private ArrayList<VirtualClassCItem> runningArray;
    private RecyclerView recyclerView;
    private FragmentActivity activity;
    /**
     * All three adapters are rebuilt on every successful load, so the tab buttons always attach
     * the ones built from the latest response.
     */
    VirtualClassListZoomAdapter runningAdapter, completedAdapter;
    TodayVirtualClassListZoomAdapter todayAdapter;

    private Dialog dialog;
    /**
     * True exactly when the last load returned no running classes; only passed on to the today
     * adapter.
     */
    boolean startLiveClass = false;
    /**
     * At most one flag is true after any assignment in this class, and Today is the starting tab;
     * after a reload, onTaskComplete reads them to decide which list to attach.
     */
    boolean btnClickedToday = true, btnClickedRunning = false, btnClickedCompleted = false;
    private View viewRunning, viewCompleted, viewToday;
    /**
     * Raw text from the license info, kept as "0" until a load provides it; passed unchanged to
     * the today adapter even when it cannot be parsed.
     */
    String remaining_minutes = "0";
    private ArrayList<TodayClassScheduleItem> todayArray;
    /**
     * Set to true once a license block parses, and never set back to false by a later load.
     */
    boolean isLicenceInfo = false;
    /**
     * "0", empty or null means no license id, and saveApiCall then leaves vc_license_id out of the
     * start request.
     */
    String vcLicenceId = "0";

    /**
     * Holds the URL between a validateUrl call and the code 15 response, which opens it only if
     * the server reports success.
     */
    String validateUrl;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * mZoomProfile is set by joinClass and opened after a successful code 3 response; tutorId
     * comes from the arguments and is sent only by the student list request.
     */
    String mZoomProfile, tutorId;
    private LinearLayout llLiveClass;


    /**
     * The keys put here must match the ones onCreate reads; a fragment created any other way has
     * no arguments, and onCreate would fail on them.
     */
    public static VirtualClassTabZoomFragment newInstance(String classId, String className, String tutorId) {
        VirtualClassTabZoomFragment fragmentFirst = new VirtualClassTabZoomFragment();
        Bundle args = new Bundle();
        args.putString("class_id", classId);
        args.putString("class_name", className);
        args.putString("tutorId", tutorId);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    private VirtualClassListDTO virtualClassListDTO;
    private UserDTO userDTO;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        class_id = getArguments().getString("class_id");
        class_name = getArguments().getString("class_name");
        tutorId = getArguments().getString("tutorId");
        sessionManager = new SessionManager(getActivity());
        activity = getActivity();
        // The user is rebuilt from the JSON stored in the session, and its role string chooses
        // between the student and tutor paths throughout the fragment.
        userDTO = CommonUtil.getGson().fromJson(sessionManager.getUserIngo(), UserDTO.class);
        // Needed for the framework to call onCreateOptionsMenu on this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_virtual_class_fragment, null, false);
        llLiveClass = (LinearLayout) view.findViewById(R.id.llLiveClass);
        tvClassName = (MyTextView) view.findViewById(R.id.tvClassName);
        tvRemainingMintues = (MyTextView) view.findViewById(R.id.tvRemainingMintues);
        tvClassName.setText("Class name : " + class_name);
        Button btnRunning = (Button) view.findViewById(R.id.btnRunning);
        Button btnCompleted = (Button) view.findViewById(R.id.btnCompleted);
        Button btnToday = (Button) view.findViewById(R.id.btnToday);
        tvLicencedStudent = (MyTextView) view.findViewById(R.id.tvLicencedStudent);
        // SwipeRefreshLayout
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

        // implement setOnRefreshListener event on SwipeRefreshLayout
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // cancel the Visual indication of a refresh
                mSwipeRefreshLayout.setRefreshing(false);
                // reload the class list for the current role
                if (userDTO.getRole().equalsIgnoreCase("Student")) {
                    getVirtualClassListForStudent();
                } else {
                    getVirtualClassList();
                }
            }
        });
        ImageView btnAddNew = (ImageView) view.findViewById(R.id.btn_add_new);
        viewRunning = view.findViewById(R.id.viewRunning);
        viewCompleted = view.findViewById(R.id.viewCompleted);
        viewToday = view.findViewById(R.id.viewToday);
        tvNoData = (MyTextView) view.findViewById(R.id.tvNoData);
        tvNoData1 = (MyTextView) view.findViewById(R.id.tvNoData1);
        btnAddNew.setVisibility(View.GONE);
        // For students the secondary empty text becomes a message about running classes.
        if (userDTO.getRole().equalsIgnoreCase("Student")) {
            tvNoData1.setText("No running class at this moment");
        }
        btnToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until a load sets todayArray; an empty list detaches the adapter so
                // rows from the previous tab do not remain visible.
                if (todayArray != null) {
                    btnClickedToday = true;
                    btnClickedRunning = false;
                    btnClickedCompleted = false;
                    viewToday.setVisibility(View.VISIBLE);
                    viewRunning.setVisibility(View.INVISIBLE);
                    viewCompleted.setVisibility(View.GONE);
                    llLiveClass.setVisibility(View.GONE);
                    if (todayArray.size() == 0) {
                        tvNoData.setVisibility(View.VISIBLE);
                        recyclerView.setAdapter(null);
                    } else {
                        tvNoData.setVisibility(View.GONE);
                        recyclerView.setAdapter(todayAdapter);
                    }
                }
            }
        });
        btnRunning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (runningArray != null) {
                    btnClickedToday = false;
                    btnClickedRunning = true;
                    btnClickedCompleted = false;
                    viewToday.setVisibility(View.INVISIBLE);
                    viewRunning.setVisibility(View.VISIBLE);
                    viewCompleted.setVisibility(View.GONE);
                    tvNoData.setVisibility(View.GONE);

                    // Unlike the other tabs, an empty running list shows llLiveClass rather than
                    // tvNoData.
                    if (runningArray.size() == 0) {
                        llLiveClass.setVisibility(View.VISIBLE);
                        recyclerView.setAdapter(null);
                    } else {
                        llLiveClass.setVisibility(View.GONE);
                        recyclerView.setAdapter(runningAdapter);
                    }


                }
            }
        });
        btnCompleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (completedArray != null) {
                    btnClickedToday = false;
                    btnClickedRunning = false;
                    btnClickedCompleted = true;
                    viewToday.setVisibility(View.INVISIBLE);
                    viewRunning.setVisibility(View.INVISIBLE);
                    viewCompleted.setVisibility(View.VISIBLE);
                    llLiveClass.setVisibility(View.GONE);
                    if (completedArray.size() == 0) {
                        tvNoData.setVisibility(View.VISIBLE);
                        recyclerView.setAdapter(null);
                    } else {
                        tvNoData.setVisibility(View.GONE);
                        recyclerView.setAdapter(completedAdapter);
                    }

                }
            }
        });

        // The click listeners above read recyclerView only when clicked, so binding it after them
        // is enough.
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new
                LinearLayoutManager(activity);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        return view;


    }

    /**
     * Uses request code 1, the same as the tutor load, so onTaskComplete parses both replies in
     * the same way. Does nothing when offline or detached.
     */
    private void getVirtualClassListForStudent() {
        if (activity != null && CommonUtil.isNetworkConnected(activity)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("action", "st_zoom_classes");
            params.put("tutor_id", tutorId);
            params.put("student_id", String.valueOf(userDTO.getId()));
            params.put("class_id", class_id);
            new RequestCall(activity, params, null, this, 1, true);
        }
    }

    /**
     * call_url is not put in the request; joinClass keeps it in mZoomProfile for the code 3
     * handler. Optional values are added only when present.
     */
    private void saveApiCall(String subject_id, String call_url, String duration, String vclass_session_creator_faculty_id) {
        if (activity != null) {

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("action", "start_zoom_class");
            params.put("tutor_id", String.valueOf(userDTO.getId()));

            params.put("subject_id", subject_id);
            params.put("class_id", class_id);
            params.put("virtual_resouces", "zoom");
            params.put("vclass_session_creator_faculty_id", vclass_session_creator_faculty_id);
            // vcLicenceId comes from the most recent list load, so a start before any load sends
            // no license id.
            if (vcLicenceId != null && !vcLicenceId.isEmpty() && !vcLicenceId.equalsIgnoreCase("0")) {
                params.put("vc_license_id", vcLicenceId);
            }
            if (duration != null && !duration.isEmpty()) {
                params.put("duration", duration);
            }
            params.put("allow_multiple_join", "1");
            params.put("allow_recording", "1");
            // When offline, nothing is sent and no message is shown; mZoomProfile stays set from
            // joinClass.
            if (CommonUtil.isNetworkConnected(activity)) {

                new RequestCall(activity, params, null, this, 3, true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes. Students are always moved to the Running tab
        // first, so their reply fills that tab, while tutors keep whichever tab was selected.
        if (userDTO != null) {
            if (userDTO.getRole().equalsIgnoreCase("Student")) {
                btnClickedToday = false;
                btnClickedRunning = true;
                btnClickedCompleted = false;
                viewToday.setVisibility(View.INVISIBLE);
                viewRunning.setVisibility(View.VISIBLE);
                viewCompleted.setVisibility(View.GONE);
                tvNoData.setVisibility(View.GONE);
                getVirtualClassListForStudent();
            } else {
                getVirtualClassList();
            }
        }
    }


    /**
     * Sends the signed-in user's own id as tutor_id, not the tutorId argument.
     */
    public void getVirtualClassList() {
        if (activity != null && CommonUtil.isNetworkConnected(activity)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("action", "zoom_classes");
            params.put("tutor_id", String.valueOf(userDTO.getId()));
            params.put("class_id", class_id);
            new RequestCall(activity, params, null, this, 1, true);
        }
    }

    /**
     * The jwtUrl is stored before the network check, so it is overwritten even when nothing is
     * sent. id is sent as server_id and meetingNumber as meeting_id.
     */
    public void validateUrl(String jwtUrl, String id, String meetingNumber) {
        validateUrl = jwtUrl;
        if (activity != null && CommonUtil.isNetworkConnected(activity)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("action", "check_vc_class");
            params.put("meeting_id", meetingNumber);
            params.put("server_id", id);
            params.put("student_id", String.valueOf(userDTO.getId()));
            new RequestCall(activity, params, null, this, 15, true);
        }
    }

    /**
     * Identifies the class only by meeting, server and class ids; the reply arrives as request
     * code 4.
     */
    public void endClass(String id, String meetingNumber) {
        if (activity != null && CommonUtil.isNetworkConnected(activity)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("action", "end_zoom_class");

            params.put("meeting_id", meetingNumber);
            params.put("server_id", id);
            params.put("class_id", class_id);
            new RequestCall(activity, params, null, this, 4, true);
        }
    }

    /**
     * Dispatches on the request code given to RequestCall. JSON parse errors are only logged, so
     * the screen keeps its previous state except where a branch changed it before parsing.
     */
    @Override
    public void onTaskComplete(String response, int requestCode) {
        if (requestCode == 1) {
            // Skips the reply when the fragment was detached while the request ran, because the
            // views and adapters below need an attached fragment.
            if (activity != null && isAdded()) {
                try {
                    // Cleared before parsing, so a failed or malformed reply, or a selected tab
                    // whose list is empty, leaves no stale rows on screen.
                    recyclerView.setAdapter(null);
                    JSONObject json = new JSONObject(response);
                    Gson gson = new Gson();
                    // The reply is read twice: a JSONObject for the status flag and Gson for the
                    // typed lists.
                    virtualClassListDTO = gson.fromJson(response, VirtualClassListDTO.class);
                    boolean status = json.getBoolean("status");
                    if (status) {
                        completedArray = virtualClassListDTO.getData().getCompleted_arr();
                        runningArray = virtualClassListDTO.getData().getRunning_arr();
                        try {

                            // Example: "125" gives 125 / 60 = 2 hours and 125 % 60 = 5, shown as
                            // "Remaining Time 2h  5m". A non-numeric value or missing license info
                            // is caught, and the label then stays as it was.
                            remaining_minutes = virtualClassListDTO.getData().getLicense_info().getRemaining_minutes();
                            int remainingMinutes = Integer.parseInt(remaining_minutes);
                            int hh = remainingMinutes / 60;
                            int mm = remainingMinutes % 60;
                            // Zero or negative totals show 0h 0m; for example, "-30" would
                            // otherwise give 0 hours and -30 minutes.
                            if (remainingMinutes < 1) {
                                hh = 0;
                                mm = 0;
                            }
                            tvRemainingMintues.setVisibility(View.VISIBLE);
                            tvRemainingMintues.setText("Remaining Time " + hh + "h  " + mm + "m");

                            isLicenceInfo = true;
                        } catch (Exception e) {
                        }
                        try {
                            // Read separately so that a failure here does not undo the license
                            // values set above.
                            vcLicenceId = virtualClassListDTO.getData().getVc_license_id();
                        } catch (Exception e) {
                        }
                        todayArray = virtualClassListDTO.getData().getToday_schedules();

                        completedAdapter = new VirtualClassListZoomAdapter(activity, completedArray, this, true, userDTO.getRole());
                        runningAdapter = new VirtualClassListZoomAdapter(activity, runningArray, this, false, userDTO.getRole());
                        if (userDTO.getRole().equalsIgnoreCase("Tutor")) {
                            tvLicencedStudent.setVisibility(View.VISIBLE);
                            tvLicencedStudent.setText("Licensed Students: #" + virtualClassListDTO.getData().getVc_ilcensed_count());
                        } else {
                            tvLicencedStudent.setVisibility(View.GONE);
                        }
                        // Empty running list means startLiveClass = true, for example 0 running
                        // rows gives true and 2 running rows gives false.
                        if (runningArray.size() > 0) {
                            startLiveClass = false;
                        } else {
                            startLiveClass = true;
                        }
                        todayAdapter = new TodayVirtualClassListZoomAdapter(activity, todayArray, this, true, userDTO.getRole(), startLiveClass, virtualClassListDTO.getData().getVc_ilcensed_count()
                                , remaining_minutes, isLicenceInfo, virtualClassListDTO.getData().isAllow_vc_recording());
                        // Only the selected tab is attached. When its list is empty, the recycler
                        // stays cleared from the start of this branch and the empty view is shown
                        // instead.
                        if (btnClickedToday) {
                            llLiveClass.setVisibility(View.GONE);
                            if (todayArray.size() == 0) {
                                tvNoData.setVisibility(View.VISIBLE);
                            } else {
                                tvNoData.setVisibility(View.GONE);
                                recyclerView.setAdapter(todayAdapter);
                            }
                        } else if (btnClickedRunning) {
                            tvNoData.setVisibility(View.GONE);
                            if (runningArray.size() == 0) {
                                llLiveClass.setVisibility(View.VISIBLE);
                            } else {
                                llLiveClass.setVisibility(View.GONE);
                                recyclerView.setAdapter(runningAdapter);
                            }

                        } else if (btnClickedCompleted) {
                            llLiveClass.setVisibility(View.GONE);
                            if (completedArray.size() == 0) {
                                tvNoData.setVisibility(View.VISIBLE);
                            } else {
                                tvNoData.setVisibility(View.GONE);
                                recyclerView.setAdapter(completedAdapter);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        } else if (requestCode == 3) {
            // Reply to saveApiCall. On success the URL that joinClass stored is opened; on failure
            // the server message is shown.
            try {
                JSONObject json = new JSONObject(response);
                boolean status = json.getBoolean("status");
                if (status) {
                    try {
                        // resolveActivity returns null when no app handles the URL, and nothing is
                        // opened then; any exception, such as one from a null mZoomProfile, is
                        // swallowed silently.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mZoomProfile));
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(intent);
                        }
                    } catch (Exception e) {

                    }
                } else {
                    Toast.makeText(activity, json.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (requestCode == 4 && isAdded()) {
            // Runs only while the fragment is still added, because both outcomes touch views and
            // start a reload.
            try {
                JSONObject json = new JSONObject(response);
                boolean status = json.getBoolean("status");
                // While the fragment is still added, both outcomes show the server message, return
                // to the Today tab and reload the list.
                if (status) {
                    Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_LONG).show();

                    btnClickedToday = true;
                    btnClickedRunning = false;
                    btnClickedCompleted = false;
                    viewToday.setVisibility(View.VISIBLE);
                    viewRunning.setVisibility(View.INVISIBLE);
                    viewCompleted.setVisibility(View.INVISIBLE);
                    llLiveClass.setVisibility(View.GONE);
                    // The reload goes through getVirtualClassList, the request that sends the
                    // current user's id as tutor_id, whatever the role.
                    getVirtualClassList();

                } else {
                    Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_LONG).show();

                    btnClickedToday = true;
                    btnClickedRunning = false;
                    btnClickedCompleted = false;
                    viewToday.setVisibility(View.VISIBLE);
                    viewRunning.setVisibility(View.INVISIBLE);
                    viewCompleted.setVisibility(View.INVISIBLE);
                    llLiveClass.setVisibility(View.GONE);
                    getVirtualClassList();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (requestCode == 15) {
            // Reply to validateUrl. Only a true status opens the stored URL; otherwise the server
            // message is shown.
            try {
                JSONObject json = new JSONObject(response);
                boolean status = json.getBoolean("status");
                if (status) {
                    Intent openURL = new Intent(Intent.ACTION_VIEW, Uri.parse(validateUrl));


                    // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
                    openURL.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        activity.startActivity(openURL);
                        // The tab switches to Running only if startActivity did not throw.
                        btnClickedToday = false;
                        btnClickedRunning = true;
                        btnClickedCompleted = false;
                        viewToday.setVisibility(View.INVISIBLE);
                        viewRunning.setVisibility(View.VISIBLE);
                        viewCompleted.setVisibility(View.INVISIBLE);
                        llLiveClass.setVisibility(View.GONE);
                    } catch (ActivityNotFoundException anfe) {
                        try {
                            // When no app can open the URL, the user is sent to a browser's store
                            // page, first through the market scheme and then through the web store
                            // page if that scheme has no handler either.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + "com.android.chrome")));
                        } catch (ActivityNotFoundException anfe2) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + "com.android.chrome")));
                        }
                    }
                } else {
                    Toast.makeText(activity, json.getString("message"), Toast.LENGTH_LONG).show();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Example: 3,723,000 ms gives 3723 % 60 = 3 seconds, 62 % 60 = 2 minutes and 1 % 24 = 1 hour,
     * so "01 : 02 : 03". Hours wrap at 24, so 25 hours shows as "01".
     */
    private String formatMilliSecondsToTime(long milliseconds) {

        // Convert total duration into time
        int seconds = (int) (milliseconds / 1000L) % 60;
        int minutes = (int) (milliseconds / 60000L % 60L);
        // return timer string
        return twoDigitString(milliseconds / 3600000L % 24L) + " : " + twoDigitString(minutes) + " : " + twoDigitString(seconds);
    }

    // Pads a number below ten with a leading zero
    private String twoDigitString(long number) {

        // Example: 0 gives "00", 7 gives "07" and 42 gives "42".
        if (number == 0) {
            return "00";
        }

        if (number / 10 == 0) {
            return "0" + number;
        }

        return String.valueOf(number);
    }

    /**
     * Stores call_url before sending because the code 3 handler opens it only after the server
     * accepts the start.
     */
    public void joinClass(String subject_id, String subject_name, String call_url, String duration, String vclass_session_creator_faculty_id) {
        mZoomProfile = call_url;
        saveApiCall(subject_id, call_url, duration, vclass_session_creator_faculty_id);

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the items already in the shared menu before calling super, so none of them appear
        // while this fragment supplies the options menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

}
