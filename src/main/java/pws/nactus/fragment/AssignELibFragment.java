package pws.nactus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.pws.rest.RequestCall;
import com.pws.rest.listener.AsyncTaskCompleteListener;

import java.util.HashMap;

import org.json.JSONObject;

import pws.nactus.R;
import pws.nactus.dto.UserDTO;
import pws.nactus.util.CommonUtil;
import pws.nactus.util.SessionManager;

/** Assigns the study material whose id is passed as "sId" to the classes the tutor types in. */
public class AssignELibFragment extends Fragment implements AsyncTaskCompleteListener<String> {

    private EditText etClassIds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screens_assign_elib, container, false);
        etClassIds = (EditText) view.findViewById(R.id.et_assign_class_ids);
        view.findViewById(R.id.btn_assign_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                assign();
            }
        });
        return view;
    }

    private void assign() {
        String classIds = etClassIds.getText().toString().replace(" ", "");
        if (classIds.isEmpty()) {
            Toast.makeText(getActivity(), "Please enter the class ids", Toast.LENGTH_LONG).show();
        } else if (CommonUtil.isNetworkConnected(getActivity())) {
            UserDTO userDTO = CommonUtil.getGson().fromJson(new SessionManager(getActivity()).getUserIngo(), UserDTO.class);
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "assign_study_material");
            params.put("id", getArguments().getString("sId"));
            params.put("user_id", String.valueOf(userDTO.getId()));
            params.put("class_ids", classIds);
            new RequestCall(getActivity(), params, null, this, 1);
        }
    }

    @Override
    public void onTaskComplete(String result, int code) {
        try {
            JSONObject json = new JSONObject(result);
            Toast.makeText(getActivity(), json.optString("message"), Toast.LENGTH_LONG).show();
            if (json.getBoolean("status")) {
                // the list shows how many students each material reaches
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("listRefresh"));
                getFragmentManager().popBackStack();
            }
        } catch (Exception e) {
            // no answer, or the screen was left before it came
            e.printStackTrace();
        }
    }
}
