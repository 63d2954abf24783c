/*
 * Declares string constants naming two custom permissions in the pws.nactus namespace.
 */
package pws.nactus;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "pws.nactus.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "pws.nactus.permission.MAPS_RECEIVE";
    }
}
