/*
 * Builds the material form from its layout and, when an item came in the arguments, fills every
 * field from it before the user edits. Save checks the two required fields, then puts the form's
 * values and the signed-in tutor's id into one add_study_material request. It hands that request
 * to RequestCall with this fragment as the listener, so the inherited onTaskComplete shows the
 * reply, refreshes the list and closes the form.
 */
package pws.nactus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.pws.rest.RequestCall;

import java.util.Arrays;
import java.util.HashMap;

import pws.nactus.R;
import pws.nactus.dto.StudyMaterialItem;
import pws.nactus.util.CommonUtil;

/**
 * Adds a study material, or edits the one passed under "studyMatData". The add button passes no
 * arguments at all.
 */
public class AddStudyMaterialFragment extends StudyMaterialRequestFragment {

    // The type code of each row of the type spinner.
    private static final String[] TYPES = {"0", "1", "2", "3"};

    /**
     * Null when adding; then nothing is prefilled and no id is sent.
     */
    private StudyMaterialItem item;
    private EditText etTitle, etDescription, etSubject, etClassCategory, etFileUrl;
    private Spinner spType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screens_add_study_material, container, false);
        etTitle = (EditText) view.findViewById(R.id.et_sm_title);
        etDescription = (EditText) view.findViewById(R.id.et_sm_description);
        etSubject = (EditText) view.findViewById(R.id.et_sm_subject);
        etClassCategory = (EditText) view.findViewById(R.id.et_sm_class_category);
        etFileUrl = (EditText) view.findViewById(R.id.et_sm_file_url);
        spType = (Spinner) view.findViewById(R.id.sp_sm_type);

        if (getArguments() != null) {
            item = (StudyMaterialItem) getArguments().getSerializable("studyMatData");
        }
        if (item != null) {
            etTitle.setText(item.getTitle());
            etDescription.setText(item.getDescription());
            etSubject.setText(item.getSubject_name());
            etClassCategory.setText(item.getClass_category_name());
            etFileUrl.setText(item.getFile_url());
            // Maps the stored type code to a spinner row through TYPES: code "2" gives row 2,
            // while a code not in TYPES, such as null, gives -1 and the spinner keeps its default
            // row.
            int type = Arrays.asList(TYPES).indexOf(item.getType());
            if (type >= 0) {
                spType.setSelection(type);
            }
        }

        view.findViewById(R.id.btn_sm_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return view;
    }

    private void save() {
        String title = etTitle.getText().toString().trim();
        String fileUrl = etFileUrl.getText().toString().trim();
        // Both values are trimmed first, so one of only spaces is refused too. When offline
        // neither branch runs and nothing is sent.
        if (title.isEmpty() || fileUrl.isEmpty()) {
            Toast.makeText(getActivity(), "Please enter the title and the file url", Toast.LENGTH_LONG).show();
        } else if (CommonUtil.isNetworkConnected(getActivity())) {
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "add_study_material");
            params.put("user_id", userId());
            // Only an edit carries the id; adding and editing use the same action name.
            if (item != null) {
                params.put("id", item.getId());
            }
            params.put("title", title);
            params.put("description", etDescription.getText().toString().trim());
            params.put("subject_name", etSubject.getText().toString().trim());
            params.put("class_category_name", etClassCategory.getText().toString().trim());
            // The reverse of the prefill mapping: spinner row n sends TYPES[n].
            params.put("type", TYPES[spType.getSelectedItemPosition()]);
            params.put("file_url", fileUrl);
            // The list picks a file's viewer by its extension.
            params.put("file_extension", MimeTypeMap.getFileExtensionFromUrl(fileUrl));
            // The extension sent above comes from the URL's last segment, so "notes.pdf" gives
            // "pdf" and a segment with no dot gives an empty string.
            new RequestCall(getActivity(), params, null, this, 1);
        }
    }
}
