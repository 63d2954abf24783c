/*
 * One study material with its file, subject, class, author and publishing details, all strings
 * except three booleans; Serializable, so a whole item can go into an Intent or Bundle extra.
 */
package pws.nactus.dto;

import java.io.Serializable;

public class StudyMaterialItem implements Serializable {
    /**
     * A String id, unlike ClassDTO's int ids.
     */
    private String id;
    private String title;
    private String description;
    // "0" file, "1" video, "2" link, "3" YouTube
    private String type;
    // "0" unpublished, "1" published, "2" blocked, "3" in progress
    private String status;
    private String file_name;
    private String file_url;
    private String file_extension;
    private String subject_name;
    private String class_name;
    private String class_category_name;
    private String created_by;
    private String created;
    private String publish_end_date;
    private String tags_name;
    private String topics_name;
    private String assign_students;
    private String job_id;
    private String tutor_name;
    private boolean is_download;
    private boolean is_valid_date;
    private boolean license_status;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    /**
     * Returns the code as text, so compare with equals: "1".equals(getType()) is true for a video.
     */
    public String getType() { return type; }
    /**
     * Returns the status code string, not a boolean; e.g. "1".equals(isStatus()) means published.
     */
    public String isStatus() { return status; }
    public String getFile_name() { return file_name; }
    public String getFile_url() { return file_url; }
    public String getFile_extension() { return file_extension; }
    public String getSubject_name() { return subject_name; }
    public String getClass_name() { return class_name; }
    public String getClass_category_name() { return class_category_name; }
    public String getCreated_by() { return created_by; }
    public String getCreated() { return created; }
    public String getPublish_end_date() { return publish_end_date; }
    public String getTags_name() { return tags_name; }
    public String getTopics_name() { return topics_name; }
    public String getAssign_students() { return assign_students; }
    public String getJob_id() { return job_id; }
    public String getTutor_name() { return tutor_name; }
    public boolean getIs_download() { return is_download; }
    public boolean isIs_valid_date() { return is_valid_date; }
    public boolean isLicense_status() { return license_status; }
}
