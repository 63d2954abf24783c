/*
 * Shows one fixed string resource in a TextView built in code, with no layout file and no other
 * behaviour.
 */
package pws.nactus.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pws.nactus.R;

/** Only StudentMarksClassList.onClick, which nothing registers, opens this: it only says so. */
public class FragmentCreateClass extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returned unattached; the fragment manager adds it to the container.
        TextView textView = new TextView(getActivity());
        textView.setText(R.string.screens_create_class);
        return textView;
    }
}
