/*
 * A status flag and a subject list, read only through getters.
 */
package pws.nactus.dto;

import java.util.List;

public class SubjectListDTO {
    private boolean status;
    private List<SubjectItem> subectsList;

    public boolean isStatus() { return status; }
    public List<SubjectItem> getSubectsList() { return subectsList; }
}
