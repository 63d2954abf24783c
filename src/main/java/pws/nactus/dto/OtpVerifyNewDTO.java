/*
 * Holds the user, an ERP licence flag and any sibling accounts.
 */
package pws.nactus.dto;

import java.util.ArrayList;

/** Reply of otp_verify, register_student and getlogin_sibling_detail. */
public class OtpVerifyNewDTO {
    private UserDTO user;
    private boolean erp_license_status;
    /**
     * SiblingData is Serializable, so the list can go into an Intent extra.
     */
    private ArrayList<SiblingData> sibling_users;

    public UserDTO getUser() { return user; }
    public boolean isErp_license_status() { return erp_license_status; }
    public ArrayList<SiblingData> getSibling_users() { return sibling_users; }
}
