package pws.nactus.dto;

import java.util.ArrayList;

/** Reply of studentclasslist (status, message, tutorclass) and, with id and title, one class in it. */
public class ClassDTO {
    private boolean status;
    private String message;
    private ArrayList<ClassDTO> tutorclass;
    private int id;
    private String title;

    public boolean isStatus() { return status; }
    public String getMessage() { return message; }
    public ArrayList<ClassDTO> getTutorclass() { return tutorclass; }
    public int getId() { return id; }
    public String getTitle() { return title; }
}
