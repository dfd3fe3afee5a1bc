// Stand-in for the push SDK configuration (not the real native/outside library): app credentials and push server address.
package com.cloud.push.sdk;

/** Push settings the host app sets at run time. */
public class AppConfig {
    /** Property giving the default push server address. */
    public static final String PROP_SERVER_ADDRESS = "camerasdk.push.address";

    /** App key of the push account. */
    public static String APP_KEY;
    /** App secret of the push account. */
    public static String APP_SECRET;
    /** Base URL of the push server (e.g. "http://127.0.0.1:9090"); defaults to the property. */
    public static String SERVER_ADDRESS = System.getProperty(PROP_SERVER_ADDRESS);

    private AppConfig() {
    }
}
