/*
 * Lists the logged-in student's classes in the results section. onViewCreated reads the stored
 * user from the session and requests the class list only when a network is connected. RequestCall
 * delivers the response to onTaskComplete with service code 1. A successful response installs a
 * new adapter and layout manager on the RecyclerView; a failed one shows the server's message in
 * an alert. The fragment also empties the options menu, sets the host's toolbar title in onResume
 * and restores the toolbar in onStop, so its host activity must be StudentHomeWithMenu.
 */
package pws.nactus.MarksModule.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pws.rest.RequestCall;
import com.pws.rest.listener.AsyncTaskCompleteListener;

import java.util.ArrayList;
import java.util.HashMap;

import pws.nactus.MarksModule.adapters.StudentMarksClassListAdapter;
import pws.nactus.MyApplication;
import pws.nactus.R;
import pws.nactus.StudentHomeWithMenu;
import pws.nactus.dto.ClassDTO;
import pws.nactus.dto.UserDTO;
import pws.nactus.fragment.FragmentCreateClass;
import pws.nactus.interfaces.ActivityInterface;
import pws.nactus.util.CommonUtil;
import pws.nactus.util.SessionManager;

public class StudentMarksClassList extends Fragment implements AsyncTaskCompleteListener<String>, View.OnClickListener {
    private View root;
    private UserDTO userDTO;
    /**
     * Set in onCreate and used by every later callback, so those callbacks depend on onCreate
     * having run.
     */
    private Activity activity;
    private Tracker mTracker;
    private RecyclerView classes;
    private FloatingActionButton add_class;
    private ArrayList<ClassDTO> classList;
    private StudentMarksClassListAdapter adapter;

    /**
     * Stores the title under the "Title" argument key so it survives fragment re-creation.
     */
    public static StudentMarksClassList newInstance(String title) {
        StudentMarksClassList fragment = new StudentMarksClassList();
        Bundle args = new Bundle();
        args.putString("Title", title);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // The cast requires the application object to be MyApplication. The tracker is kept for
        // the screen-view hit sent in onResume.
        mTracker = ((MyApplication) activity.getApplication()).getDefaultTracker();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items added by the host or by earlier fragments, so this screen shows no menu
        // options.
        menu.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen view on every resume, including a return from another screen.
        mTracker.setScreenName("Student Mark Class List");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        ((StudentHomeWithMenu) activity).setToolbarTile("Result");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_student_class_list, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The user JSON saved in the session is parsed here. Its id must be available because
        // getStudentClass runs right after and reads it.
        userDTO = CommonUtil.getGson().fromJson(new SessionManager(activity).getUserIngo(),UserDTO.class);
        classList = new ArrayList<>();
        classes = (RecyclerView) view.findViewById(R.id.rv_tutor);
        add_class = (FloatingActionButton) view.findViewById(R.id.add_class);
        getStudentClass();
    }

    private void getStudentClass() {
        // When offline, no request is made and no message is shown, so the list stays empty.
        if (CommonUtil.isNetworkConnected(activity)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("action", "studentclasslist");
            map.put("student_id", String.valueOf(userDTO.getId()));
            map.put("applycls_is_delete","1");
            // The final argument, 1, is the service code that comes back to onTaskComplete and
            // selects the case there.
            new RequestCall(activity, map, null, this,1);
        }
    }

    @Override
    public void onTaskComplete(String result, int serviceCode) {
        switch (serviceCode) {
            case 1:
                System.out.println("TUTOR_CLASS" + result);
                // A null or empty response is ignored, and the list keeps its current state.
                if (result != null && result.length() != 0) {
                    ClassDTO classDTO = CommonUtil.getGson().fromJson(result, ClassDTO.class);

                    if (classDTO.isStatus()) {
                         // Each successful response creates a new adapter that replaces the
                         // previous one.
                         adapter = new StudentMarksClassListAdapter(activity, classDTO.getTutorclass());
                        classes.setAdapter(adapter);
                        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(activity);
                        classes.setLayoutManager(verticalLayoutManager);
                        classes.setItemAnimator(new DefaultItemAnimator());
                    } else {
                        // Shows the message returned by the server when its status is false.
                        CommonUtil.errorAleart(activity, "", classDTO.getMessage());
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        ((ActivityInterface) getActivity()).changeMainFragmentWithBack(new FragmentCreateClass());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onStop() {
        super.onStop();
        ((StudentHomeWithMenu) activity).refreshToolbar();
    }
}
