/*
 * CheckItemAdapter fixed to SubjectItem, which the type bound requires to implement CheckItem.
 */
package pws.nactus.adapter;

import android.content.Context;

import java.util.List;

import pws.nactus.dto.SubjectItem;

/** Subjects to filter by. */
public class SubjectCourseAdapter extends CheckItemAdapter<SubjectItem> {
    public SubjectCourseAdapter(Context context, List<SubjectItem> list) {
        super(context, list);
    }
}
