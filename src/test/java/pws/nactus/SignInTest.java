/*
 * Drives the sign-in screens in Robolectric against the test server that AppTestBase provides,
 * from the splash screen's routing through mobile login, OTP checks, resend, registration and
 * sibling choice. Robolectric records the intents an activity starts but does not open them, so
 * each test takes the intent a screen started and builds the next activity from it by hand. Data
 * passes between steps through the server, which issues the OTP the test reads back, and through
 * the app's shared preferences, which the session assertions read after login. One test points the
 * static Constants.BASE_URL at its own local server, which changes where every later request in
 * that test goes.
 */
package pws.nactus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pws.nactus.dto.SiblingData;
import pws.nactus.dto.UserDTO;
import pws.nactus.util.CommonUtil;
import pws.nactus.util.Constants;
import pws.nactus.util.SessionManager;

/** Jobs 1 to 6: launch and route, mobile login, OTP, resend, registration, sibling choice. */
public class SignInTest extends AppTestBase {

    /**
     * setup() moves the activity through create, start, resume and visible, so its views exist and
     * any requests its onCreate begins are already under way when this returns.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Each call takes the oldest recorded intent off the queue, so a second call gives the next
     * one or null; asserting null here means the screen started nothing.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the activity to start another screen and returns its intent. */
    private static Intent awaitNext(Activity activity) {
        // A one-element array lets the lambda store the intent it found, since a lambda may only
        // capture effectively final locals; polling and storing in one step keeps the intent from
        // being consumed and lost.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = next(activity)) != null);
        return started[0];
    }

    /**
     * setText fires any TextWatcher on the field, as typing would.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Enters the mobile number on the login screen and returns the OTP screen it opens. */
    private OtpVerifyWayTwoActivity otpScreenFor(String mobile, Intent loginIntent) {
        LoginActivityTwo login = start(LoginActivityTwo.class, loginIntent);
        type(login, R.id.et_user, mobile);
        click(login.findViewById(R.id.btn_submit));
        return start(OtpVerifyWayTwoActivity.class, awaitNext(login));
    }

    /**
     * The code is read from what the server issued for this number, so the test never fixes its
     * value.
     */
    private Intent verify(OtpVerifyWayTwoActivity otp, String mobile) {
        type(otp, R.id.et_verification, server.lastOtp(mobile));
        click(otp.findViewById(R.id.btn_submit));
        return awaitNext(otp);
    }

    private Intent splashRoute(Intent launch) {
        Splash splash = start(Splash.class, launch);
        return awaitNext(splash);
    }

    @Test
    public void splashOfflineStaysOnItsScreen() {
        // With no active network the device looks offline, and the splash must stay put without
        // starting anything.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Splash offline = start(Splash.class, new Intent());
        assertNotNull(offline.findViewById(R.id.ivSplashLogo));
        assertNull(next(offline));
        assertFalse(offline.isFinishing());
    }

    @Test
    public void splashRoutesLoggedOutStudentAndTutor() {
        // The deep-link extras must survive whichever route the splash takes; the assertions below
        // check material_id "7" on both the login and the student home intents.
        Intent deepLink = new Intent().putExtra("is_deep_link_flag", true).putExtra("material_id", "7");
        Intent loggedOut = splashRoute(deepLink);
        assertEquals(LoginActivityTwo.class.getName(), loggedOut.getComponent().getClassName());
        assertEquals("7", loggedOut.getStringExtra("material_id"));

        // User 2 is a student account, so the same deep link must now lead to the student home.
        signInAs(2);
        Intent student = splashRoute(deepLink);
        assertEquals(StudentHomeWithMenu.class.getName(), student.getComponent().getClassName());
        assertEquals("7", student.getStringExtra("material_id"));

        // User 1 is a tutor account and is sent to Home.
        signInAs(1);
        Intent tutor = splashRoute(new Intent());
        assertEquals(Home.class.getName(), tutor.getComponent().getClassName());
    }

    @Test
    public void loginScreenOutlivesACountryListThatIsNotJson() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        boolean[] served = new boolean[1];
        html.createContext("/", ex -> {
            // A 200 status with an HTML body makes the HTTP call succeed while the JSON parse of
            // the country list fails.
            byte[] page = "<html>Server error</html>".getBytes("UTF-8");
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
            served[0] = true;
        });
        html.start();
        // Only this test's requests should reach the HTML server, so the base URL is swapped
        // before the login screen starts its country request.
        Constants.BASE_URL = "http://127.0.0.1:" + html.getAddress().getPort() + "/api";
        LoginActivityTwo login = start(LoginActivityTwo.class, new Intent());
        // Knowing the page was served says nothing about when the screen handled it, so a fixed
        // 500 ms wait follows before checking.
        waitFor(() -> served[0]);
        long end = System.currentTimeMillis() + 500; // the answer reaches the screen
        waitFor(() -> System.currentTimeMillis() > end);
        html.stop(0);
        // The list stays empty and the activity is not finishing, which shows the bad reply
        // neither filled the list nor closed the screen.
        assertTrue(login.arrCountry.isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginPicksCountryFromFilteredListAndOpensOtpScreen() {
        LoginActivityTwo login = start(LoginActivityTwo.class, new Intent());
        // The country list arrives asynchronously after onCreate, and the picker is only useful
        // once it holds entries.
        waitFor(() -> !login.arrCountry.isEmpty());
        click(login.findViewById(R.id.tvCountryCode));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inputSearch)).setText("kingdom");
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.recyclerView);
        // The filter may apply after setText returns, so the test waits for the single row.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // A RecyclerView in a dialog that was never laid out has no child views; measure(0, 0)
        // passes UNSPECIFIED specs, and layout then gives it bounds so row 0 exists to click.
        list.measure(0, 0);
        list.layout(0, 0, 500, 1000);
        click(list.getChildAt(0));
        assertFalse(dialog.isShowing());
        assertEquals("+44", ((TextView) login.findViewById(R.id.tvCountryCode)).getText().toString());

        type(login, R.id.et_user, "7700900123");
        click(login.findViewById(R.id.btn_submit));
        Intent otp = awaitNext(login);
        assertEquals(OtpVerifyWayTwoActivity.class.getName(), otp.getComponent().getClassName());
        // The OTP intent carries the chosen country's id and the number as typed, and the server
        // has already issued an OTP for that number.
        assertEquals("2", otp.getStringExtra("country_id"));
        assertEquals("7700900123", otp.getStringExtra("mobile"));
        assertNotNull(server.lastOtp("7700900123"));
    }

    @Test
    public void loginRejectsEmptyNumberAndShowsServerMessage() {
        LoginActivityTwo login = start(LoginActivityTwo.class, new Intent());
        click(login.findViewById(R.id.btn_submit));
        // An empty number is caught on the device: the alert shows at once and no screen starts.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.enter_mobile_username), shadowOf(alert).getMessage().toString());
        assertNull(next(login));

        // "12" passes the local check but the server refuses it, so a toast appears, nothing
        // starts and the server holds no OTP for it.
        type(login, R.id.et_user, "12");
        click(login.findViewById(R.id.btn_submit));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(next(login));
        assertNull(server.lastOtp("12"));
    }

    @Test
    public void otpForSingleAccountSavesBothSessionsAndOpensStudentHome() {
        OtpVerifyWayTwoActivity otp = otpScreenFor("9000000002", new Intent());
        Intent home = verify(otp, "9000000002");
        assertEquals(StudentHomeWithMenu.class.getName(), home.getComponent().getClassName());
        SessionManager session = new SessionManager(app);
        assertTrue(session.isLoggedIn());
        assertEquals("Student", session.getUserDetails().get("role"));
        assertFalse(session.getErpLicence());
        // The full user record is stored as JSON in the session and is parsed back here to check
        // the id.
        assertEquals(2, CommonUtil.getGson().fromJson(session.getUserIngo(), UserDTO.class).getId());
        // The id must also land in the separate OnlinePrepPref preferences, which is the second
        // session the test name refers to.
        assertEquals(2, app.getSharedPreferences("OnlinePrepPref", Context.MODE_PRIVATE).getInt("userId", 0));
    }

    @Test
    public void otpWhilePurchasingClosesTheLoginScreens() {
        // With isPurchasing set, a successful OTP closes both login screens instead of opening a
        // home screen, so the OTP screen starts nothing.
        Intent purchasing = new Intent().putExtra("isPurchasing", true);
        LoginActivityTwo login = start(LoginActivityTwo.class, purchasing);
        type(login, R.id.et_user, "9000000002");
        click(login.findViewById(R.id.btn_submit));
        OtpVerifyWayTwoActivity otp = start(OtpVerifyWayTwoActivity.class, awaitNext(login));
        type(otp, R.id.et_verification, server.lastOtp("9000000002"));
        click(otp.findViewById(R.id.btn_submit));
        // The login screen finishing is the sign that the verify reply has been handled.
        waitFor(login::isFinishing);
        assertTrue(otp.isFinishing());
        assertNull(next(otp));
        assertTrue(new SessionManager(app).isLoggedIn());
    }

    @Test
    public void otpChecksEmptyAndWrongCodesAndResends() {
        OtpVerifyWayTwoActivity otp = otpScreenFor("9000000002", new Intent());
        click(otp.findViewById(R.id.btn_submit));
        // The empty-code check is local, so its toast is already showing after the click.
        assertEquals("Please enter otp!", ShadowToast.getTextOfLatestToast());

        String first = server.lastOtp("9000000002");
        // This picks a code that is sure to differ from the issued one: "1111" if the issued code
        // is "0000", otherwise "0000".
        type(otp, R.id.et_verification, first.equals("0000") ? "1111" : "0000");
        click(otp.findViewById(R.id.btn_submit));
        // The second toast is the server's refusal; the test waits on the count because it does
        // not fix that message's text.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertNull(next(otp));
        assertFalse(new SessionManager(app).isLoggedIn());

        click(otp.findViewById(R.id.btn_resend));
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        // Server log lines that mention the number must now total 2, which is how the test sees
        // that the resend reached the server.
        assertEquals(2, server.log().stream().filter(line -> line.contains("9000000002")).count());
        // verify reads the latest issued code, so after the resend the new code must be accepted.
        assertEquals(StudentHomeWithMenu.class.getName(), verify(otp, "9000000002").getComponent().getClassName());
    }

    @Test
    public void newNumberRegistersAfterCheckingNameAndPassword() {
        // 9000000077 has no account, so a correct OTP leads to registration with isSibling "0".
        OtpVerifyWayTwoActivity otp = otpScreenFor("9000000077", new Intent());
        Intent signUp = verify(otp, "9000000077");
        assertEquals("0", signUp.getStringExtra("isSibling"));
        RegisterWayTwoActivity register = start(RegisterWayTwoActivity.class, signUp);
        Button submit = register.findViewById(R.id.btn_submit);
        // The form checks the name before the password, and each empty field stops submission with
        // its own toast.
        click(submit);
        assertEquals("Please enter name!", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_user, "Lata");
        click(submit);
        assertEquals("Please enter password!", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_password, "secret");
        click(submit);
        Intent home = awaitNext(register);
        assertEquals(StudentHomeWithMenu.class.getName(), home.getComponent().getClassName());
        UserDTO user = CommonUtil.getGson().fromJson(new SessionManager(app).getUserIngo(), UserDTO.class);
        assertEquals("9000000077", user.getMobile());
    }

    @Test
    public void siblingChoiceRegistersOrLogsInTheChosenSibling() {
        // 9000000003 has two siblings, so a correct OTP leads to the sibling choice, which
        // receives them in a bundle.
        OtpVerifyWayTwoActivity otp = otpScreenFor("9000000003", new Intent());
        Intent choose = verify(otp, "9000000003");
        // The list comes back as a Serializable, so this cast is unchecked.
        List<SiblingData> siblings = (List<SiblingData>) choose.getBundleExtra("BUNDLE").getSerializable("siblingArray");
        assertEquals(2, siblings.size());
        SelectSiblingActivity select = start(SelectSiblingActivity.class, choose);
        Spinner spinner = select.findViewById(R.id.spr_user);
        Button submit = select.findViewById(R.id.btn_submit);

        // The spinner starts at position 0, which counts as no choice.
        click(submit);
        assertEquals("Please choose sibling", ShadowToast.getTextOfLatestToast());

        // Position 1 opens the registration form and position 3 logs in an existing sibling, so
        // the spinner holds more rows than the two siblings.
        spinner.setSelection(1);
        click(submit);
        // next, not awaitNext: the registration form starts at once, without a server call.
        Intent register = next(select);
        assertEquals("1", register.getStringExtra("isSibling"));
        RegisterWayTwoActivity siblingForm = start(RegisterWayTwoActivity.class, register);
        // When registering a sibling, the form hides the password field.
        assertEquals(android.view.View.GONE, siblingForm.findViewById(R.id.et_password).getVisibility());

        spinner.setSelection(3);
        click(submit);
        Intent home = awaitNext(select);
        assertEquals(StudentHomeWithMenu.class.getName(), home.getComponent().getClassName());
        assertEquals("Kiran Shah", new SessionManager(app).getUserDetails().get("name"));
    }
}
