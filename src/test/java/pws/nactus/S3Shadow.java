package pws.nactus;

import com.amazonaws.http.HttpRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;

/**
 * Sends the AWS SDK's requests to the S3 stand-in (stubs.s3.S3Server) on 127.0.0.1:target as
 * /<original host><path>; with target 0 they go where the SDK meant. The SDK's UrlHttpClient opens
 * request.getUri().toURL(), so this one method is enough. Use with
 * {@code @Config(shadows = S3Shadow.class, instrumentedPackages = "com.amazonaws.http")}.
 */
@Implements(HttpRequest.class)
public class S3Shadow {
    public static volatile int target;
    /** While not 0, the GETs (the transfers) go to this port instead. */
    public static volatile int getTarget;

    @RealObject
    private HttpRequest real;

    @Implementation
    protected URI getUri() {
        URI u = ReflectionHelpers.getField(real, "uri");
        if (target == 0) return u;
        String q = u.getRawQuery();
        int port = getTarget != 0 && "GET".equals(real.getMethod()) ? getTarget : target;
        return URI.create("http://127.0.0.1:" + port + "/" + u.getHost() + u.getRawPath() + (q == null ? "" : "?" + q));
    }
}
