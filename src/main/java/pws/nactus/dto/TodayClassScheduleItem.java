/*
 * One scheduled period for today: its period id, start and end times, duration, subject, and the
 * faculty with the faculty's profile, read through getters only.
 */
package pws.nactus.dto;

public class TodayClassScheduleItem {
    /**
     * Every field is a String, so times and durations reach callers as text, with no parsing or
     * checking here.
     */
    private String period_id;
    private String start_time;
    private String end_time;
    private String duration;
    private String subject_id;
    private String subject_name;
    private String faculty_id;
    private String faculty_name;
    private String faculty_zoom_profile;
    // "1" when the class can be started now
    private String is_start;

    public String getPeriod_id() { return period_id; }
    public String getStart_time() { return start_time; }
    public String getEnd_time() { return end_time; }
    public String getDuration() { return duration; }
    public String getSubject_id() { return subject_id; }
    public String getSubject_name() { return subject_name; }
    public String getFaculty_id() { return faculty_id; }
    public String getFaculty_name() { return faculty_name; }
    public String getFaculty_zoom_profile() { return faculty_zoom_profile; }
    public String getIs_start() { return is_start; }
}
