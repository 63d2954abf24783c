package pws.nactus.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.pws.rest.listener.AsyncTaskCompleteListener;

import org.json.JSONObject;

import pws.nactus.dto.UserDTO;
import pws.nactus.util.CommonUtil;
import pws.nactus.util.SessionManager;

/**
 * What the add/edit and assign screens share: the signed-in tutor's id for their one request, and
 * its answer: the server's message, then on success the e-Library list refreshes and the screen closes.
 */
public abstract class StudyMaterialRequestFragment extends Fragment implements AsyncTaskCompleteListener<String> {

    protected String userId() {
        UserDTO userDTO = CommonUtil.getGson().fromJson(new SessionManager(getActivity()).getUserIngo(), UserDTO.class);
        return String.valueOf(userDTO.getId());
    }

    @Override
    public void onTaskComplete(String result, int code) {
        try {
            JSONObject json = new JSONObject(result);
            Toast.makeText(getActivity(), json.optString("message"), Toast.LENGTH_LONG).show();
            if (json.getBoolean("status")) {
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("listRefresh"));
                getFragmentManager().popBackStack();
            }
        } catch (Exception e) {
            // no answer, or the screen was left before it came
            e.printStackTrace();
        }
    }
}
