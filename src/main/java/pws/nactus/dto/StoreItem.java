/*
 * Title and price, both strings, which MyPurchasesAdapter shows as they are.
 */
package pws.nactus.dto;

/** A purchased e-course. */
public class StoreItem {
    private String title;
    private String price;

    public String getTitle() { return title; }
    public String getPrice() { return price; }
}
