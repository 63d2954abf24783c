/*
 * Binds today's scheduled periods to list rows, showing the period, timing, faculty and subject of
 * each. The Start button appears only when all of these hold: the stored role is Tutor, the item's
 * is_start is "1", the fragment passed startLiveClass as true, and the student count parses to
 * more than zero. Pressing Start passes the row's subject, Zoom profile, duration and faculty id
 * to the fragment's joinClass; if the item has no Zoom profile, a blocking alert is shown instead.
 * setList swaps in a new list and redraws every row.
 */
package pws.nactus.TutorZoomClasses;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

import pws.nactus.MyTextView;
import pws.nactus.R;
import pws.nactus.dto.TodayClassScheduleItem;
import pws.nactus.dto.UserDTO;
import pws.nactus.util.CommonUtil;
import pws.nactus.util.SessionManager;

public class TodayVirtualClassListZoomAdapter extends RecyclerView.Adapter<TodayVirtualClassListZoomAdapter.ItemRowHolder> {

    private ArrayList<TodayClassScheduleItem> dataList;
    private Context mContext;
    VirtualClassTabZoomFragment virtualClassTabFragment;
    boolean isCompleted,startLiveClass;
    /**
     * The user is read from the session once, when the adapter is built. A change of role needs a
     * new adapter to take effect.
     */
    private final SessionManager sessionManager;
    private final UserDTO userDTO;
    /**
     * studentCount must hold an integer, because onBindViewHolder passes it to Integer.parseInt
     * for tutors and non-numeric text there throws NumberFormatException.
     */
    String studentCount,remaining_minutes,allow_vc_recording;
    boolean isLicenceInfo;

    public TodayVirtualClassListZoomAdapter(FragmentActivity mContext, ArrayList<TodayClassScheduleItem> dataList, VirtualClassTabZoomFragment virtualClassTabFragment, boolean isCompleted, String role, boolean startLiveClass, String studentCount, String remaining_minutes,boolean isLicenceInfo,String allow_vc_recording) {
        sessionManager = new SessionManager(mContext);
        userDTO = CommonUtil.getGson().fromJson(sessionManager.getUserIngo(), UserDTO.class);
        this.isLicenceInfo = isLicenceInfo;
        this.dataList = dataList;
        this.mContext = mContext;
        this.isCompleted = isCompleted;
        this.virtualClassTabFragment = virtualClassTabFragment;
        this.startLiveClass = startLiveClass;
        this.studentCount = studentCount;
        this.remaining_minutes = remaining_minutes;
        this.allow_vc_recording = allow_vc_recording;
        // A null count becomes "0", which parses to 0 and keeps the Start button hidden.
        if(this.studentCount==null){
            this.studentCount = "0";
        }
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_today_virtual_class, parent, false);
        return new ItemRowHolder(v);
    }
    /**
     * Replaces the list reference and redraws every row.
     */
    public void setList(ArrayList<TodayClassScheduleItem> dataList){
        this.dataList = dataList;
        notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(final ItemRowHolder holder, final int i) {
        // The period id is shown after the word, so id 3 reads "Period 3".
        holder.tvPeriod.setText("Period "+dataList.get(i).getPeriod_id());
        holder.tvStartTime.setText("Timing :   "+dataList.get(i).getStart_time()+"-"+dataList.get(i).getEnd_time());
        holder.tvFacultyName.setText("Faculty : "+dataList.get(i).getFaculty_name());
        holder.tvSubjectName.setText("Subject : "+dataList.get(i).getSubject_name());
        if(userDTO.getRole().equalsIgnoreCase("Tutor")){
            // Example: with is_start "1", startLiveClass true and studentCount "12", Start is
            // shown. With studentCount "0", or is_start "0", it is hidden.
            if(dataList.get(i).getIs_start().equalsIgnoreCase("1")  && this.startLiveClass && Integer.parseInt(studentCount) > 0) {
                holder.btnStartClass.setVisibility(View.VISIBLE);
            } else{
                holder.btnStartClass.setVisibility(View.GONE);
            }
        } else {
            holder.btnStartClass.setVisibility(View.GONE);
        }
    }
    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return (null != dataList ?dataList.size():0);
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {
        protected MyTextView tvSubjectName,tvPeriod,tvFacultyName,tvStartTime,tvDuration;
        protected Button btnStartClass,btnUpcomingClass,btnJoinClass;

        public ItemRowHolder(View view) {
            super(view);
            tvSubjectName = view.findViewById(R.id.tvSubjectName);
            tvPeriod = view.findViewById(R.id.tvPeriod);
            tvFacultyName = view.findViewById(R.id.tvFacultyName);
            tvStartTime = view.findViewById(R.id.tvStartTime);
            btnStartClass = view.findViewById(R.id.btnStartClass);
            btnUpcomingClass = view.findViewById(R.id.btnUpcomingClass);

            // The listener is attached once per holder. getAdapterPosition reads the row's
            // position at click time, so it follows the list after it changes.
            btnStartClass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // joinClass is called only when the faculty Zoom profile is non-null and
                    // non-empty.
                    if(dataList.get(getAdapterPosition()).getFaculty_zoom_profile()!=null && !dataList.get(getAdapterPosition()).getFaculty_zoom_profile().isEmpty()){
                        virtualClassTabFragment.joinClass(
                                dataList.get(getAdapterPosition()).getSubject_id(),
                                dataList.get(getAdapterPosition()).getSubject_name(),
                                dataList.get(getAdapterPosition()).getFaculty_zoom_profile(),
                                dataList.get(getAdapterPosition()).getDuration(),
                                dataList.get(getAdapterPosition()).getFaculty_id()
                                );
                    } else {
                        // setCancelable(false) means only the OK button closes this alert, and OK
                        // does nothing beyond closing it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage("Your Zoom profile is not updated yet, please contact to admin to enable it")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();

                    }
                }
            });
        }
    }
}
