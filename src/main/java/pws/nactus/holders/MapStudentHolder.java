/*
 * Looks up the student row's name, email, contact, class, image and container views once, when the
 * holder is built. The adapter can then fill these public fields on every bind without looking the
 * views up again.
 */
package pws.nactus.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pws.nactus.R;

/** A row of map_student_item_new. */
public class MapStudentHolder extends RecyclerView.ViewHolder {
    public TextView studentName, emailName, contactNo, className;
    public ImageView circularImageView;
    public LinearLayout main_layout;

    public MapStudentHolder(View v) {
        super(v);
        studentName = (TextView) v.findViewById(R.id.studentName);
        emailName = (TextView) v.findViewById(R.id.emailName);
        contactNo = (TextView) v.findViewById(R.id.contactNo);
        className = (TextView) v.findViewById(R.id.className);
        circularImageView = (ImageView) v.findViewById(R.id.circularImageView);
        main_layout = (LinearLayout) v.findViewById(R.id.main_layout);
    }
}
