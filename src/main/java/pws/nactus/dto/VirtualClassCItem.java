/*
 * One virtual class: server and meeting ids, subject, tutor and faculty names, the faculty's
 * profile, start time and duration, all strings read through getters only.
 */
package pws.nactus.dto;

/** A running or completed virtual class. */
public class VirtualClassCItem {
    private String vc_server_id;
    private String vclass_meeting_id;
    private String subject_name;
    private String tutor_name;
    private String faculty_name;
    private String faculty_zoom_profile;
    // "yyyy-MM-dd HH:mm:ss"
    private String vclass_actual_start_datetime;
    /**
     * The duration is kept as text; no unit or parsing applies here.
     */
    private String actual_duration;

    public String getVc_server_id() { return vc_server_id; }
    public String getVclass_meeting_id() { return vclass_meeting_id; }
    public String getSubject_name() { return subject_name; }
    public String getTutor_name() { return tutor_name; }
    public String getFaculty_name() { return faculty_name; }
    public String getFaculty_zoom_profile() { return faculty_zoom_profile; }
    public String getVclass_actual_start_datetime() { return vclass_actual_start_datetime; }
    public String getActual_duration() { return actual_duration; }
}
