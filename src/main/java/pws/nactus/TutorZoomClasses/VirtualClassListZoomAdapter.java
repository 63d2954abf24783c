/*
 * Binds virtual class sessions to list rows: the subject, who started the session, and the date
 * and time formatted from the actual start timestamp. The isCompleted flag given at construction
 * sets up each row's buttons. Completed sessions hide both buttons and the duration. Live sessions
 * show Join, and also End when the stored role is Tutor. Join opens the item's Zoom profile link
 * in any app that can resolve it. End passes the session's server id and meeting id to the
 * fragment's endClass. A row whose Zoom profile is missing never shows Join.
 */
package pws.nactus.TutorZoomClasses;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import pws.nactus.MyTextView;
import pws.nactus.R;
import pws.nactus.dto.UserDTO;
import pws.nactus.dto.VirtualClassCItem;
import pws.nactus.util.CommonUtil;
import pws.nactus.util.SessionManager;

public class VirtualClassListZoomAdapter extends RecyclerView.Adapter<VirtualClassListZoomAdapter.ItemRowHolder> {

    private ArrayList<VirtualClassCItem> dataList;
    private Context mContext;
    VirtualClassTabZoomFragment virtualClassTabFragment;
    boolean isCompleted;
    private final SessionManager sessionManager;
    private final UserDTO userDTO;

    public VirtualClassListZoomAdapter(FragmentActivity mContext, ArrayList<VirtualClassCItem> dataList, VirtualClassTabZoomFragment virtualClassTabFragment, boolean isCompleted, String role) {
        sessionManager = new SessionManager(mContext);
        // The user is read from the session once. Its role decides, row by row, whether End is
        // shown.
        userDTO = CommonUtil.getGson().fromJson(sessionManager.getUserIngo(), UserDTO.class);
        this.dataList = dataList;
        this.mContext = mContext;
        this.isCompleted = isCompleted;
        this.virtualClassTabFragment = virtualClassTabFragment;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_virtual_classes, parent, false);
        return new ItemRowHolder(v);
    }
    public void setList(ArrayList<VirtualClassCItem> dataList){
        this.dataList = dataList;
        notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(final ItemRowHolder holder, final int i) {



        // Uses the tutor name if it is non-null and non-empty, then the faculty name under the
        // same test. With neither, the label reads "Started By : " with no name.
        String who_started_meeting_by = dataList.get(i).getTutor_name() != null && !dataList.get(i).getTutor_name().isEmpty() ? dataList.get(i).getTutor_name() : dataList.get(i).getFaculty_name() != null && !dataList.get(i).getFaculty_name().isEmpty() ?dataList.get(i).getFaculty_name():"";
        String vclass_actual_start_datetime = dataList.get(i).getVclass_actual_start_datetime();
        // The timestamp is parsed as "yyyy-MM-dd HH:mm:ss" and shown as "dd MMM yyyy", with the
        // month name in the default locale.
        SimpleDateFormat input1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date mDate = input1.parse(vclass_actual_start_datetime);
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
            String date = formatter.format(mDate);
            System.out.println(date);
            holder.tvDate.setText("Date : "+date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The same timestamp is parsed again and shown as "hh:mm a": 14:05:00 becomes "02:05 PM"
        // in an English locale.
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date mDate = input.parse(vclass_actual_start_datetime);
            SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
            String date = formatter.format(mDate);
            System.out.println(date);
            holder.tvStartTime.setText("Start Time : "+date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.tvSubjectName.setText(dataList.get(i).getSubject_name());
        holder.tvClassStartedBy.setText("Started By : "+who_started_meeting_by);
        // The duration text is set even though the view stays hidden.
        if(isCompleted){
            holder.btnEndMetting.setVisibility(View.GONE);
            holder.btnJoinClass.setVisibility(View.GONE);
            holder.tvDuration.setVisibility(View.GONE);
            holder.tvDuration.setText("Duration (In Min.) : "+dataList.get(i).getActual_duration());
        } else{
            holder.tvDuration.setVisibility(View.GONE);
            holder.btnJoinClass.setVisibility(View.VISIBLE);
            // Only tutors get End. For other roles this branch leaves btnEndMetting as the layout
            // or an earlier binding of the recycled row set it.
            if(userDTO.getRole().equalsIgnoreCase("Tutor")){
                holder.btnEndMetting.setVisibility(View.VISIBLE);
            }

        }
        // This check runs last, so it overrides the VISIBLE set above whenever the Zoom profile is
        // null or empty.
        if(dataList.get(i).getFaculty_zoom_profile()==null || dataList.get(i).getFaculty_zoom_profile().isEmpty()){
            holder.btnJoinClass.setVisibility(View.GONE);
        }
    }
    @Override
    public int getItemCount() {
        return (null != dataList ?dataList.size():0);
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {
        protected MyTextView tvSubjectName,tvClassStartedBy,tvDate,tvStartTime,tvDuration;
        protected Button btnJoinClass,btnEndMetting;

        public ItemRowHolder(View view) {
            super(view);
            tvSubjectName = view.findViewById(R.id.tvSubjectName);
            tvClassStartedBy = view.findViewById(R.id.tvClassStartedBy);
            tvDate = view.findViewById(R.id.tvDate);
            tvStartTime = view.findViewById(R.id.tvStartTime);
            tvDuration = view.findViewById(R.id.tvDuration);
            btnJoinClass = view.findViewById(R.id.btnJoinClass);
            btnEndMetting = view.findViewById(R.id.btnEndMetting);

            btnEndMetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the item at the row's current position when clicked and passes its
                    // server id and meeting id to endClass.
                    virtualClassTabFragment.endClass(
                            dataList.get(getAdapterPosition()).getVc_server_id(),
                            dataList.get(getAdapterPosition()).getVclass_meeting_id());
                }
            });
            btnJoinClass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // The stored Zoom profile value is used directly as the link to open.
                        String link = dataList.get(getAdapterPosition()).getFaculty_zoom_profile();

                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        // If no installed app can resolve the link, the click does nothing and
                        // shows no message.
                        if (i.resolveActivity(mContext.getPackageManager()) != null) {
                            mContext.startActivity(i);
                        }
                }
            });
        }
    }
}
