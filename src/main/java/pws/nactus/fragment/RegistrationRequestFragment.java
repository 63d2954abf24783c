/*
 * Builds a bare RecyclerView in code and gives it an adapter that starts with an empty list, the
 * signed-in user's id and the application's default tracker, then starts that adapter's load
 * request. While the screen is showing it sets the Home toolbar's title, and when it stops it asks
 * Home to restore the toolbar.
 */
package pws.nactus.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import pws.nactus.Home;
import pws.nactus.MyApplication;
import pws.nactus.R;
import pws.nactus.adapter.RegistrationStudentAdapter;
import pws.nactus.dto.RegistrationDTO;
import pws.nactus.dto.UserDTO;
import pws.nactus.util.CommonUtil;
import pws.nactus.util.SessionManager;

/** The tutor's pending registration requests; the adapter loads and handles them. */
public class RegistrationRequestFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Parses the user JSON saved at sign-in to get the numeric id the adapter needs.
        UserDTO userDTO = CommonUtil.getGson().fromJson(new SessionManager(getActivity()).getUserIngo(), UserDTO.class);
        RegistrationStudentAdapter adapter = new RegistrationStudentAdapter(getActivity(), new ArrayList<RegistrationDTO>(),
                userDTO.getId(), ((MyApplication) getActivity().getApplication()).getDefaultTracker());
        recyclerView.setAdapter(adapter);
        adapter.getStudentListRequest();
        return recyclerView;
    }

    @Override
    public void onResume() {
        // Runs on every resume, not only on creation, so coming back to this screen puts its title
        // back.
        super.onResume();
        ((Home) getActivity()).setToolbarTile(getString(R.string.screens_registration_requests));
    }

    /**
     * Both toolbar calls cast the host, so this fragment must live inside Home.
     */
    @Override
    public void onStop() {
        super.onStop();
        ((Home) getActivity()).refreshToolbar();
    }
}
