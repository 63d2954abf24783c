/*
 * One country: id, name and dialing code, each kept as a string.
 */
package pws.nactus.dto;

public class CountryCode {
    private String id;
    private String name;
    private String dialing_code;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getDialing_code() { return dialing_code; }
}
