/*
 * Sends one assign_study_material request with the material id from the arguments, the signed-in
 * tutor's id and the typed class ids. The inherited onTaskComplete shows the reply and, on
 * success, refreshes the list and closes this screen.
 */
package pws.nactus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.pws.rest.RequestCall;

import java.util.HashMap;

import pws.nactus.R;
import pws.nactus.util.CommonUtil;

/** Assigns the study material whose id is passed as "sId" to the classes the tutor types in. */
public class AssignELibFragment extends StudyMaterialRequestFragment {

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
        // Only spaces are removed, so "2, 3" becomes "2,3"; input of nothing but spaces becomes
        // empty and is refused below.
        String classIds = etClassIds.getText().toString().replace(" ", "");
        if (classIds.isEmpty()) {
            Toast.makeText(getActivity(), "Please enter the class ids", Toast.LENGTH_LONG).show();
        } else if (CommonUtil.isNetworkConnected(getActivity())) {
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "assign_study_material");
            // Reads the material id from the "sId" argument, so this fragment must be created with
            // arguments.
            params.put("id", getArguments().getString("sId"));
            params.put("user_id", userId());
            params.put("class_ids", classIds);
            new RequestCall(getActivity(), params, null, this, 1);
        }
    }
}
