/*
 * Fills row_student_marks_class rows with each class's title; the adapter holds the caller's list
 * and handles no taps.
 */
package pws.nactus.MarksModule.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import pws.nactus.R;
import pws.nactus.dto.ClassDTO;

/** One row per class of the student, showing its title. */
public class StudentMarksClassListAdapter extends RecyclerView.Adapter<StudentMarksClassListAdapter.ViewHolder> {
    private Context context;
    /**
     * Kept by reference, so after changing it the caller must notify the adapter.
     */
    private List<ClassDTO> classes;

    public StudentMarksClassListAdapter(Context context, List<ClassDTO> classes) {
        this.context = context;
        this.classes = classes;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_student_marks_class, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvClassName.setText(classes.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView never asks onBindViewHolder for a row it
        // would have to read from null.
        return classes == null ? 0 : classes.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvClassName;

        public ViewHolder(View v) {
            super(v);
            // The view lookup runs once per created row and is reused on each rebind.
            tvClassName = (TextView) v.findViewById(R.id.tvClassName);
        }
    }
}
