package pws.nactus.dto;

/** A named filter entry the user can tick. */
public interface CheckItem {
    String getName();

    boolean isSelected();

    void setSelected(boolean selected);
}
