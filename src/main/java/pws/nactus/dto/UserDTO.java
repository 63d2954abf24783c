/*
 * The user's id, display name, username, role, role user type and mobile, read only through
 * getters; if nothing sets the id it keeps Java's default 0.
 */
package pws.nactus.dto;

/** The logged-in user; also kept as JSON in the session. */
public class UserDTO {
    private int id;
    private String name;
    private String username;
    private String role;
    private String role_user_type;
    private String mobile;

    public int getId() { return id; }
    public String getName() { return name; }
    public String getUsername() { return username; }
    public String getRole() { return role; }
    public String getRole_user_type() { return role_user_type; }
    public String getMobile() { return mobile; }
}
