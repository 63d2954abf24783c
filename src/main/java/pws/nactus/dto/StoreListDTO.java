/*
 * Reply holding a status flag and the StoreItem entries under data.
 */
package pws.nactus.dto;

import java.util.List;

public class StoreListDTO {
    private boolean status;
    private List<StoreItem> data;

    public boolean isStatus() { return status; }
    public List<StoreItem> getData() { return data; }
}
