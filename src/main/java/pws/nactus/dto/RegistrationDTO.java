/*
 * Every field but dob has only a getter; the request id and the student's id are separate values.
 */
package pws.nactus.dto;

import java.util.ArrayList;

/** A pending registration request (tutorUnmapedStudent). */
public class RegistrationDTO {
    private int id;
    private int student_id;
    private String name;
    private String email;
    private String mobile;
    private String org_mobile;
    private String image;
    private String class_title;
    /**
     * Nested ClassDTO entries, each with id, title and tutor_id.
     */
    private ArrayList<ClassDTO> classes;
    // the app keeps the chosen class ids here
    private String dob;

    public int getId() { return id; }
    public int getStudent_id() { return student_id; }
    public String getName() { return name; }
    public String getEmail() { return email; }
    public String getMobile() { return mobile; }
    public String getOrg_mobile() { return org_mobile; }
    public String getImage() { return image; }
    public String getClass_title() { return class_title; }
    public ArrayList<ClassDTO> getClasses() { return classes; }
    public String getDob() { return dob; }
    /**
     * Overwrites dob in place; nothing else on the object changes.
     */
    public void setDob(String dob) { this.dob = dob; }
}
