package pws.nactus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import pws.nactus.util.Constants;
import pws.nactus.util.SessionManager;
import stubs.api.ApiServer;

/** Starts the stand-in API server for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ApiServer server;
    protected Application app;

    @Before
    public void startServer() {
        app = RuntimeEnvironment.getApplication();
        server = ApiServer.start(0);
        Constants.BASE_URL = "http://127.0.0.1:" + server.port() + "/api";
        Constants.GCM_TOKEN = null;
        // FileProvider caches its roots in a static, which would point at a former test's storage.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void stopServer() {
        server.stop();
        FirebaseApp.clearInstancesForTest();
    }

    /** Runs the main looper until the condition holds (requests finish on background threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves the session as a login would, for the seed user with this id. */
    protected void signInAs(int userId) {
        SessionManager session = new SessionManager(app);
        String userJson = server.userJson(userId);
        pws.nactus.dto.UserDTO user = pws.nactus.util.CommonUtil.getGson().fromJson(userJson, pws.nactus.dto.UserDTO.class);
        session.createLoginSession(user.getName(), user.getRole());
        session.saveuserId(user.getId());
        session.saveUserInfo(userJson);
    }
}
