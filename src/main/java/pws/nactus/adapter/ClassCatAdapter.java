/*
 * CheckItemAdapter fixed to TeacherProfile, whose type bound requires TeacherProfile to implement
 * CheckItem.
 */
package pws.nactus.adapter;

import android.content.Context;

import java.util.List;

import pws.nactus.dto.TeacherProfile;

/** Class categories to filter by. */
public class ClassCatAdapter extends CheckItemAdapter<TeacherProfile> {
    public ClassCatAdapter(Context context, List<TeacherProfile> list) {
        super(context, list);
    }
}
