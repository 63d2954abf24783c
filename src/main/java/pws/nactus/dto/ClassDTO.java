package pws.nactus.dto;

import java.util.ArrayList;

/** Reply of studentclasslist and tutorclasslist (status, message, tutorclass) and, with id, title and tutor_id, one class in it. */
public class ClassDTO {
    private boolean status;
    private String message;
    private ArrayList<ClassDTO> tutorclass;
    private int id;
    private String title;
    private int tutor_id;

    public boolean isStatus() { return status; }
    public String getMessage() { return message; }
    public ArrayList<ClassDTO> getTutorclass() { return tutorclass; }
    public int getId() { return id; }
    public String getTitle() { return title; }
    public int getTutor_id() { return tutor_id; }
}
