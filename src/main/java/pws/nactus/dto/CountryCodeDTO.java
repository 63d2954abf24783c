/*
 * Reply holding a status flag and the CountryCode entries under list.
 */
package pws.nactus.dto;

import java.util.List;

public class CountryCodeDTO {
    private boolean status;
    private List<CountryCode> list;

    public boolean isStatus() { return status; }
    public List<CountryCode> getList() { return list; }
}
