/*
 * Reply for the study-material list: a status flag, the items under data, and an access key and
 * secret key returned with them.
 */
package pws.nactus.dto;

import java.util.List;

public class StudyMaterialListDTO {
    private boolean status;
    private String access_key;
    private String secret_key;
    private List<StudyMaterialItem> data;

    public boolean isStatus() { return status; }
    public String getAccess_key() { return access_key; }
    public String getSecret_key() { return secret_key; }
    public List<StudyMaterialItem> getData() { return data; }
}
