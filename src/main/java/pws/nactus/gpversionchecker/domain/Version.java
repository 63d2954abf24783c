/*
 * Holds one immutable flag telling whether an update is needed, set at construction.
 */
package pws.nactus.gpversionchecker.domain;

public class Version {
    private final boolean needToUpdate;

    public Version(boolean needToUpdate) {
        this.needToUpdate = needToUpdate;
    }

    public boolean isNeedToUpdate() {
        return needToUpdate;
    }
}
