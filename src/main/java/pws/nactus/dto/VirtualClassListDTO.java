/*
 * A reply whose single data object holds completed, running and today's scheduled classes, licence
 * details and a recording setting, reached through nested getters such as
 * getData().getRunning_arr().
 */
package pws.nactus.dto;

import java.util.ArrayList;

/** Reply of zoom_classes / st_zoom_classes. */
public class VirtualClassListDTO {
    private Data data;

    public Data getData() { return data; }

    /**
     * Static nested, so it can be created without an enclosing VirtualClassListDTO instance.
     */
    public static class Data {
        /**
         * No list is initialised here, so one that is never set stays null.
         */
        private ArrayList<VirtualClassCItem> completed_arr;
        private ArrayList<VirtualClassCItem> running_arr;
        private ArrayList<TodayClassScheduleItem> today_schedules;
        private LicenseInfo license_info;
        private String vc_license_id;
        private String vc_ilcensed_count;
        private String allow_vc_recording;

        public ArrayList<VirtualClassCItem> getCompleted_arr() { return completed_arr; }
        public ArrayList<VirtualClassCItem> getRunning_arr() { return running_arr; }
        public ArrayList<TodayClassScheduleItem> getToday_schedules() { return today_schedules; }
        public LicenseInfo getLicense_info() { return license_info; }
        public String getVc_license_id() { return vc_license_id; }
        public String getVc_ilcensed_count() { return vc_ilcensed_count; }
        public String isAllow_vc_recording() { return allow_vc_recording; }
    }

    public static class LicenseInfo {
        private String remaining_minutes;

        public String getRemaining_minutes() { return remaining_minutes; }
    }
}
