package pws.nactus.util;

public class Constants {
    /** The push token, cached by Splash and RegisterWayTwoActivity. */
    public static String GCM_TOKEN;

    /**
     * The API server every RequestCall posts to. A setting: it points at the stand-in server
     * (stubs/) on this machine; tests set it to the port they start it on.
     */
    public static String BASE_URL = "http://127.0.0.1:8080/api";
}
