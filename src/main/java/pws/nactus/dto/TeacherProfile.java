package pws.nactus.dto;

/** A class category (class_category_list); also a plain id/name holder. */
public class TeacherProfile implements CheckItem {
    private String id;
    private String name;
    // set by the filter list, not sent by the server
    private boolean selected;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
