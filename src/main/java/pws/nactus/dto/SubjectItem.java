package pws.nactus.dto;

public class SubjectItem implements CheckItem {
    private String id;
    private String name;
    // set by the filter list, not sent by the server
    private boolean selected;

    public String getId() { return id; }
    public String getName() { return name; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
