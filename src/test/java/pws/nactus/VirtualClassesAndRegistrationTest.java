/*
 * Tests the virtual-class screens for tutor and student and the tutor's registration-request list,
 * each opened from a home screen's menu against the test server. Helpers open a screen by menu id,
 * run the main looper so fragment transactions finish, lay out RecyclerViews so their rows exist,
 * and answer dialogs through Robolectric's shadows. Server state carries over between steps within
 * a test: ending a class, mapping or rejecting a request changes what the next load returns. post
 * acts as another device by writing to the server directly, and pull starts a swipe refresh
 * without touch events.
 */
package pws.nactus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.gson.Gson;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import pws.nactus.TutorZoomClasses.TodayVirtualClassListZoomAdapter;
import pws.nactus.TutorZoomClasses.VirtualClassListZoomAdapter;
import pws.nactus.TutorZoomClasses.VirtualClassTabZoomFragment;
import pws.nactus.dto.VirtualClassCItem;
import pws.nactus.fragment.StudyMaterialListFragment;
import pws.nactus.util.Constants;

public class VirtualClassesAndRegistrationTest extends AppTestBase {
    /**
     * The meeting link the server hands out; tests compare opened intents against it and browser()
     * registers a handler for it.
     */
    private static final String LINK = "https://meet.school.example/j/4101";

    /**
     * Signing in first means the home screen reads a stored session for this user when it is
     * created.
     */
    private <T extends HomeMenuActivity> T home(Class<T> type, int userId) {
        signInAs(userId);
        return Robolectric.buildActivity(type).setup().get();
    }

    // Virtual classes from the home's menu: the chooser lists the user's classes, and the first is picked.
    private static VirtualClassTabZoomFragment classes(HomeMenuActivity home, String... titles) {
        // clickMenuItem sends the item through the activity's menu handling as a tap would; the
        // chooser only appears after the server answers, hence the wait.
        shadowOf(home).clickMenuItem(R.id.menu_virtual_classes);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The chooser is a support AlertDialog whose list rows hold the class titles, which must
        // match the expected ones in order.
        ListView list = v7().getListView();
        String[] shown = new String[list.getCount()];
        for (int i = 0; i < shown.length; i++) shown[i] = String.valueOf(list.getItemAtPosition(i));
        assertArrayEquals(titles, shown);
        // Clicking position 0 with a null view picks the first class.
        list.performItemClick(null, 0, 0);
        // Idling the main looper runs the queued fragment transaction, so the lookup below finds
        // the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return (VirtualClassTabZoomFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_home);
    }

    private static RecyclerView requests(Home home) {
        shadowOf(home).clickMenuItem(R.id.menu_registration_requests);
        shadowOf(Looper.getMainLooper()).idle();
        // The request list fragment's root view is the RecyclerView itself.
        return (RecyclerView) home.getSupportFragmentManager().findFragmentById(R.id.frame_home).getView();
    }

    // Lays the list out tall enough for every row.
    private static View row(RecyclerView rv, int i) {
        // EXACTLY specs of 1000 by 20000 pixels leave room for every row, so the RecyclerView
        // creates a child for each; at a smaller height, rows beyond the visible area would have
        // no view.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 20000);
        return rv.getChildAt(i);
    }

    private static boolean shown(View v, int id) {
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The cast fails if the latest dialog is not a support AlertDialog, which surfaces a wrong
     * dialog at once.
     */
    private static AlertDialog v7() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // Taps a request row and picks Map (0), Reject (1) or Call (2).
    private static void choose(View row, int item) {
        // The tap opens the action list; clickOnItem picks an entry and idling lets its handler
        // run.
        click(row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each performItemClick toggles a row in the multi-choice list, so listing the same index
     * twice would untick it; with no indexes only OK is pressed.
     */
    private static void tick(int... items) {
        AlertDialog d = v7();
        for (int i : items) d.getListView().performItemClick(null, i, i);
        click(d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void confirm(String message) {
        AlertDialog d = v7();
        // The message is read from the dialog's android.R.id.message view inside its window.
        assertEquals(message, text(d.getWindow().getDecorView(), android.R.id.message));
        click(d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    // Waits for the server's message in an alert (a request's loader is an alert too).
    private static void alertSays(String message) {
        // A request's loader is an alert too, so waiting only for an alert to exist would stop on
        // the loader; the wait holds until the message matches.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    private Intent lastMapped() {
        // Broadcasts are kept in send order, so the last entry is the latest one.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent b = sent.get(sent.size() - 1);
        assertEquals("ACTION_NEW_MAPED", b.getAction());
        return b;
    }

    // The device has a browser for the meeting link.
    private void browser() {
        // A ResolveInfo for the ACTION_VIEW intent on LINK means a package-manager query for that
        // intent finds an activity.
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "browser";
        ri.activityInfo.name = "browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)), ri);
    }

    // Another device (the tutor's) sends this request.
    private static void post(String body) throws Exception {
        // Writing straight to BASE_URL changes the server's state outside the app, as another
        // device would.
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.BASE_URL).openConnection();
        // setDoOutput turns the connection into a POST carrying the form body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // The delimiter \A matches only at the start of input, so next() returns the whole reply
        // as one token.
        assertTrue(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"status\":true"));
    }

    private static void pull(View screen) throws Exception {
        // mListener is private in SwipeRefreshLayout; reading it by reflection and calling
        // onRefresh starts a refresh without a pull gesture.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(screen.findViewById(R.id.swipe_container))).onRefresh();
    }

    @Test
    public void tutorSeesTabsIsRefusedStartJoinsAndEndsAClass() {
        Home home = home(Home.class, 1);
        VirtualClassTabZoomFragment f = classes(home, "Class 10 A", "Class 9 B", "Class 7 C");
        View v = f.getView();
        RecyclerView rv = (RecyclerView) v.findViewById(R.id.recyclerView);
        // The fragment fills the list asynchronously and switches adapters per tab, so the test
        // waits for the Today adapter.
        waitFor(() -> rv.getAdapter() instanceof TodayVirtualClassListZoomAdapter);
        assertEquals("Class name : Class 10 A", text(v, R.id.tvClassName));
        // the licence answer: 0 minutes remain, formatted as hours and minutes; no licensed students
        assertEquals("Remaining Time 0h  0m", text(v, R.id.tvRemainingMintues));
        assertEquals("Licensed Students: #0", text(v, R.id.tvLicencedStudent));
        assertEquals(2, rv.getAdapter().getItemCount());
        View today = row(rv, 0);
        assertEquals("Subject : Mathematics", text(today, R.id.tvSubjectName));
        assertEquals("Faculty : Asha Verma", text(today, R.id.tvFacultyName));
        // The Start button is hidden in this row, so the test calls joinClass directly with the
        // arguments Start would pass.
        assertFalse(shown(today, R.id.btnStartClass));
        // what Start would call: the server refuses, no link opens
        f.joinClass("1", "Mathematics", LINK, "45", "1");
        waitFor(() -> toast() != null);
        assertEquals("No virtual class licence: no minutes remain. Please contact the admin.", toast());
        ShadowActivity sa = shadowOf(home);
        // No started activity means no link was opened after the refusal.
        assertNull(sa.getNextStartedActivity());

        // Switching to Running swaps in the other adapter at once, with one running class.
        click(v.findViewById(R.id.btnRunning));
        assertEquals(1, rv.getAdapter().getItemCount());
        View running = row(rv, 0);
        assertEquals("Science", text(running, R.id.tvSubjectName));
        assertEquals("Started By : Asha Verma", text(running, R.id.tvClassStartedBy));
        assertTrue(shown(running, R.id.btnJoinClass) && shown(running, R.id.btnEndMetting));
        browser();
        // With a handler registered for LINK, Join opens the link in a viewing intent.
        click(running.findViewById(R.id.btnJoinClass));
        assertEquals(LINK, sa.getNextStartedActivity().getDataString());

        // Clearing the toasts ensures the one read next comes from ending the class.
        ShadowToast.reset();
        click(running.findViewById(R.id.btnEndMetting));
        // After ending, the screen returns to the Today tab, which is why the wait is on the Today
        // adapter.
        waitFor(() -> rv.getAdapter() instanceof TodayVirtualClassListZoomAdapter);
        assertEquals("Class ended", toast());
        assertTrue(shown(v, R.id.viewToday));
        // nothing runs now: the live-class panel instead of a list
        click(v.findViewById(R.id.btnRunning));
        // With nothing running, the list has no adapter and the live-class panel shows in its
        // place.
        assertNull(rv.getAdapter());
        assertTrue(shown(v, R.id.llLiveClass));
        click(v.findViewById(R.id.btnCompleted));
        assertFalse(shown(v, R.id.llLiveClass));
        // Completed rows, including the first, show neither Join nor End.
        assertEquals(3, rv.getAdapter().getItemCount());
        View done = row(rv, 0);
        assertEquals("Science", text(done, R.id.tvSubjectName));
        assertFalse(shown(done, R.id.btnJoinClass) || shown(done, R.id.btnEndMetting));
    }

    @Test
    public void aMeetingStartedAtNoonShowsNoon() {
        Home home = home(Home.class, 1);
        ArrayList<VirtualClassCItem> items = new ArrayList<>();
        // Gson's fromJson accepts single-quoted JSON; 12:30 is the case where a 12-hour clock must
        // show 12, not 0 or 00, and mark it PM.
        items.add(new Gson().fromJson("{'vclass_actual_start_datetime':'2026-12-17 12:30:00'}", VirtualClassCItem.class));
        VirtualClassListZoomAdapter adapter = new VirtualClassListZoomAdapter(home, items, null, true, "Tutor");
        // A FrameLayout parent gives the inflated row layout params to work with.
        VirtualClassListZoomAdapter.ItemRowHolder h = adapter.onCreateViewHolder(new FrameLayout(home), 0);
        adapter.onBindViewHolder(h, 0);
        assertEquals("Date : 17 Dec 2026", text(h.itemView, R.id.tvDate));
        assertEquals("Start Time : 12:30 PM", text(h.itemView, R.id.tvStartTime));
    }

    @Test
    public void endingAClassThenLeavingBeforeTheAnswer() {
        Home home = home(Home.class, 1);
        View v = classes(home, "Class 10 A", "Class 9 B", "Class 7 C").getView();
        RecyclerView rv = (RecyclerView) v.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter() instanceof TodayVirtualClassListZoomAdapter);
        click(v.findViewById(R.id.btnRunning));
        View running = row(rv, 0);
        Dialog loader;
        // While this block runs the test holds the server object's lock, so an answer sent under
        // that same lock can only come after back has been pressed and the screen left.
        synchronized (server) {
            click(running.findViewById(R.id.btnEndMetting));
            loader = ShadowDialog.getLatestDialog();
            home.onBackPressed();
        }
        // The loader must close even though its screen has been left.
        waitFor(() -> !loader.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        // Back from virtual classes shows the study-material list, so the late answer leaves the
        // home on that fragment.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_home) instanceof StudyMaterialListFragment);
    }

    @Test
    public void studentSeesRunningJoinsAfterTheCheckAndRefreshes() throws Exception {
        // User 2 is a student with one class.
        StudentHomeWithMenu home = home(StudentHomeWithMenu.class, 2);
        View v = classes(home, "Class 10 A").getView();
        RecyclerView rv = (RecyclerView) v.findViewById(R.id.recyclerView);
        // A student lands on the Running tab, and the licensed-students count is hidden.
        waitFor(() -> rv.getAdapter() instanceof VirtualClassListZoomAdapter);
        assertTrue(shown(v, R.id.viewRunning));
        assertFalse(shown(v, R.id.tvLicencedStudent));
        assertEquals("Remaining Time 0h  0m", text(v, R.id.tvRemainingMintues));
        View running = row(rv, 0);
        assertTrue(shown(running, R.id.btnJoinClass));
        assertFalse(shown(running, R.id.btnEndMetting));
        click(v.findViewById(R.id.btnToday));
        assertEquals(2, rv.getAdapter().getItemCount());
        assertFalse(shown(row(rv, 1), R.id.btnStartClass));

        VirtualClassTabZoomFragment f = (VirtualClassTabZoomFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_home);
        // Server and meeting ids 502 and 88002 name a class that has ended, so no link opens; 501
        // and 88001 name a running one, which opens LINK.
        f.validateUrl(LINK, "502", "88002");
        waitFor(() -> toast() != null);
        assertEquals("This class has ended", toast());
        ShadowActivity sa = shadowOf(home);
        assertNull(sa.getNextStartedActivity());
        f.validateUrl(LINK, "501", "88001");
        Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = sa.getNextStartedActivity()) != null);
        assertEquals(LINK, opened[0].getDataString());
        assertTrue(shown(v, R.id.viewRunning));

        // Ending meeting 501 from outside means the next refresh finds nothing running and shows
        // the empty panel.
        post("action=end_zoom_class&server_id=501&meeting_id=88001&class_id=1");
        pull(v);
        waitFor(() -> shown(v, R.id.llLiveClass));
        assertEquals("No running class at this moment", text(v, R.id.tvNoData1));
        assertNull(rv.getAdapter());
    }

    @Test
    public void studentWithNoClassGetsTheServersMessage() {
        // User 5 has no class, so the server's message shows in an alert and no class screen
        // opens.
        StudentHomeWithMenu home = home(StudentHomeWithMenu.class, 5);
        shadowOf(home).clickMenuItem(R.id.menu_virtual_classes);
        alertSays("No class assigned to you yet");
        assertFalse(home.getSupportFragmentManager().findFragmentById(R.id.frame_home) instanceof VirtualClassTabZoomFragment);
    }

    @Test
    public void tutorMapsOneChosenClassThenClearsEveryRequest() {
        Home home = home(Home.class, 1);
        RecyclerView rv = requests(home);
        // The test server holds two requests; Neha's lists two classes and Arjun's has no email,
        // shown as N/A.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        View neha = row(rv, 0), arjun = row(rv, 1);
        assertEquals("Neha Rao", text(neha, R.id.studentName));
        assertEquals("neha@school.example", text(neha, R.id.emailName));
        assertEquals("9000000005", text(neha, R.id.contactNo));
        assertEquals("Class 10 A, Class 9 B", text(neha, R.id.className));
        assertEquals("Arjun Das", text(arjun, R.id.studentName));
        assertEquals("N/A", text(arjun, R.id.emailName));

        // one of two classes: mapped, and the reloaded row keeps the other
        choose(neha, 0);
        // Ticking index 0, Class 10 A, maps Neha to that class and leaves Class 9 B in her
        // reloaded row.
        tick(0);
        confirm("Are you sure you want to connect this student in class?");
        waitFor(() -> "Class 9 B".equals(text(row(rv, 0), R.id.className)));
        assertEquals("Student mapped to the class", toast());
        assertEquals(2, rv.getAdapter().getItemCount());
        Intent b = lastMapped();
        // count matches the number of ticked classes, 1 here and 2 in the reject-all test.
        assertEquals(1, b.getIntExtra("count", 0));
        assertEquals(2, b.getIntExtra("class_size", 0));
        // Analytics hits are read back from the log under the tag Analytics.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.contains("Registration Approve")));

        // a single class: rejected, then mapped; each row goes without a reload
        choose(row(rv, 1), 1);
        confirm("Are you sure you want to reject this request from class?");
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Request rejected", toast());
        assertEquals("Neha Rao", text(row(rv, 0), R.id.studentName));
        // Neha is now down to one class, so Map also skips the list and removes her row.
        choose(row(rv, 0), 0);
        confirm("Are you sure you want to connect this student in class?");
        waitFor(() -> rv.getAdapter().getItemCount() == 0);
        assertEquals(1, lastMapped().getIntExtra("class_size", 0));

        // With no requests left, reopening the list shows the server's message instead.
        requests(home);
        alertSays("Registration request not available.");
    }

    @Test
    public void okWithNoClassTickedAsksForAClassFirst() {
        Home home = home(Home.class, 1);
        RecyclerView rv = requests(home);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        String[] asks = {"Are you sure you want to connect this student in class?", "Are you sure you want to reject this request from class?"};
        for (int item = 0; item < 2; item++) { // Map, then Reject
            choose(row(rv, 0), item);
            tick(0);
            click(v7().getButton(DialogInterface.BUTTON_NEGATIVE)); // No: that choice is dropped
            choose(row(rv, 0), item);
            // Pressing OK with nothing ticked still asks for confirmation, and only then does the
            // screen ask for a class.
            tick();
            ShadowToast.reset();
            confirm(asks[item]);
            assertEquals("Please select class first", toast());
        }
        // The row keeps both classes, so neither the dropped choice nor the empty one changed
        // anything.
        assertEquals("Class 10 A, Class 9 B", text(row(rv, 0), R.id.className));
    }

    @Test
    public void rejectingAllChosenClassesRemovesTheRowAndCallAsksPermissionFirst() {
        Home home = home(Home.class, 1);
        RecyclerView rv = requests(home);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        choose(row(rv, 0), 1);
        // Ticking both of Neha's classes rejects the whole request, so her row goes.
        tick(0, 1);
        confirm("Are you sure you want to reject this request from class?");
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Arjun Das", text(row(rv, 0), R.id.studentName));
        assertEquals(2, lastMapped().getIntExtra("count", 0));

        ShadowActivity sa = shadowOf(home);
        choose(row(rv, 0), 2);
        // Without the permission, Call asks for CALL_PHONE under request code 26.
        assertEquals(26, sa.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, sa.getLastRequestedPermission().requestedPermissions);
        // An intent is still started at this point, but not a call, and the null that follows
        // shows it is the only one.
        assertNotEquals(Intent.ACTION_CALL, sa.getNextStartedActivity().getAction());
        assertNull(sa.getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once the permission is granted, Call dials Arjun's number directly.
        choose(row(rv, 0), 2);
        Intent call = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9000000006", call.getDataString());
    }
}
