/*
 * A sibling account's id and first name; Serializable, so it can go in a Bundle or Intent extra.
 */
package pws.nactus.dto;

import java.io.Serializable;

public class SiblingData implements Serializable {
    private String id;
    private String first_name;

    public String getId() { return id; }
    public String getFirst_name() { return first_name; }
}
