/*
 * Reply holding a status flag and the class categories as TeacherProfile entries.
 */
package pws.nactus.dto;

import java.util.List;

public class ClassCatDTO {
    private boolean status;
    private List<TeacherProfile> clsCatLists;

    public boolean isStatus() { return status; }
    public List<TeacherProfile> getClsCatLists() { return clsCatLists; }
}
