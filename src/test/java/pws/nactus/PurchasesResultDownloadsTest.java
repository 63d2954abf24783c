/*
 * Robolectric tests that drive the student home screen through its toolbar menu to reach the
 * purchases list, the offline downloads list and the result list, and that run the CSV download
 * task against the shadowed DownloadManager. Each test signs in a user and builds the home; menu()
 * taps an item; started() builds the screen that the home launched from the recorded intent.
 * rows() forces a layout so the RecyclerView creates its row views, which are then read by text
 * and clicked. The server fixture supplies the data, and the user id picks what each screen
 * receives.
 */
package pws.nactus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import pws.nactus.MarksModule.CsvDownloadTask;

public class PurchasesResultDownloadsTest extends AppTestBase {

    // A device's layout: public folders under the external storage root.
    @Before
    public void storage() {
        // Public folders then resolve under the same root where the tests create files, so the
        // expected Downloads destination in the CSV test matches the path the task builds.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    private StudentHomeWithMenu home(int userId) {
        // Sign-in happens before the activity is built so the home loads this user's data; idling
        // the main looper runs work posted during setup before any test reads the screen.
        signInAs(userId);
        StudentHomeWithMenu home = Robolectric.buildActivity(StudentHomeWithMenu.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    // Taps the item in the home's toolbar menu, as a user does.
    private static void menu(Activity a, int id) {
        // performIdentifierAction returns false when no item handles the id, so a missing or
        // ignored menu item fails here rather than later. Idling lets the item's action, such as
        // starting an activity, take effect.
        assertTrue(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Opens the screen the home started from its menu.
    private static <T extends Activity> T started(Activity home, Class<T> c) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one launch;
        // building from that same intent hands its extras to the new screen.
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static List<View> rows(RecyclerView rv) {
        // A detached RecyclerView has no children until it is measured and laid out. A 1080x1920
        // exact size leaves room for the few rows these tests expect, so the child count equals
        // the rows shown.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(rv.getChildAt(i));
        return out;
    }

    private MyPurchasesActivity purchases(int userId) {
        StudentHomeWithMenu home = home(userId);
        menu(home, R.id.menu_my_purchases);
        final MyPurchasesActivity a = started(home, MyPurchasesActivity.class);
        final RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler_view);
        // The wait ends on either outcome of loading: an adapter is set when there are purchases,
        // and tvNoData is shown when there are none.
        waitFor(() -> rv.getAdapter() != null || a.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        return a;
    }

    @Test
    public void myPurchasesListsTheStudentsPurchases() {
        // The first argument matches the user signed in by purchases(2), so both titles belong to
        // that student. The 499 price checked below is not set here.
        server.recordPurchase(2, "Physics crash course", "Maths Olympiad prep");
        MyPurchasesActivity a = purchases(2);
        List<View> rows = rows((RecyclerView) a.findViewById(R.id.recycler_view));
        assertEquals(2, rows.size());
        assertEquals("Physics crash course", text(rows.get(0), R.id.tvTitle));
        assertEquals("499", text(rows.get(0), R.id.tvPrice));
        assertEquals("Maths Olympiad prep", text(rows.get(1), R.id.tvTitle));
        assertEquals(View.GONE, a.findViewById(R.id.tvNoData).getVisibility());
    }

    @Test
    public void myPurchasesWithNoneShowsNoData() {
        // The purchase belongs to user 3 while user 2 is signed in. The screen therefore shows
        // tvNoData and leaves the adapter null instead of setting an empty one.
        server.recordPurchase(3, "Physics crash course");
        MyPurchasesActivity a = purchases(2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvNoData).getVisibility());
        assertNull(((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter());
    }

    private OfflineDownLoadActivity offline() {
        StudentHomeWithMenu home = home(2);
        menu(home, R.id.menu_offline_downloads);
        return started(home, OfflineDownLoadActivity.class);
    }

    @Test
    public void offlineDownloadsOpenTheFirstFileOfAFolder() throws Exception {
        // Each folder under Nactus becomes one row. Notes holds one file and Empty holds none, so
        // tapping Empty starts nothing, while tapping Notes opens algebra.pdf through a content
        // URI with read permission granted.
        File nactus = new File(Environment.getExternalStorageDirectory(), "Nactus");
        assertTrue(new File(nactus, "Notes").mkdirs());
        assertTrue(new File(nactus, "Notes/algebra.pdf").createNewFile());
        assertTrue(new File(nactus, "Empty").mkdirs());
        OfflineDownLoadActivity a = offline();
        List<View> rows = rows((RecyclerView) a.findViewById(R.id.recycler_view));
        assertEquals(2, rows.size());
        // Rows are matched by their names because the test does not assert their order.
        View notes = null, empty = null;
        for (View r : rows) {
            if (text(r, R.id.tv_class_name).equals("Notes")) notes = r;
            if (text(r, R.id.tv_class_name).equals("Empty")) empty = r;
        }
        click(empty);
        assertNull(shadowOf(a).getNextStartedActivity());
        click(notes);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("content://pws.nactus.provider/nactus/Notes/algebra.pdf"), view.getData());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void offlineDownloadsWithoutTheFolderListNothing() {
        OfflineDownLoadActivity a = offline();
        // Without a Nactus folder the adapter is still set, but it has no items, unlike the
        // purchases screen, which leaves its adapter null.
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void resultListsTheStudentsClassesAndTracksTheScreen() {
        StudentHomeWithMenu home = home(2);
        menu(home, R.id.menu_result);
        // The result list appears inside the home activity itself, so no started activity is read
        // here.
        final RecyclerView rv = (RecyclerView) home.findViewById(R.id.rv_tutor);
        waitFor(() -> rv.getAdapter() != null);
        List<View> rows = rows(rv);
        assertEquals(1, rows.size());
        assertEquals("Class 10 A", text(rows.get(0), R.id.tvClassName));
        assertEquals("Result", home.getSupportActionBar().getTitle());
        boolean hit = false;
        // Screen tracking is checked through the Analytics log tag: at least one entry must be a
        // screenview hit carrying this screen name.
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Analytics")) {
            hit |= l.msg.contains("t=screenview") && l.msg.contains("cd=Student Mark Class List");
        }
        assertTrue(hit);
        home.onBackPressed(); // the screen clears the menu, so back leaves it
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("e-Library", home.getSupportActionBar().getTitle());
    }

    @Test
    public void resultWithoutClassesShowsTheServersMessage() {
        // User 5 has no classes, so the dialog carries the server's message and the list gets no
        // adapter.
        StudentHomeWithMenu home = home(5);
        menu(home, R.id.menu_result);
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        assertEquals("No class assigned to you yet",
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        assertNull(((RecyclerView) home.findViewById(R.id.rv_tutor)).getAdapter());
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    // Runs the task from the home, as a caller does, until its dialog closes.
    private void download(Activity home, String url) {
        // The task shows this dialog as soon as execute returns and dismisses it when it finishes.
        // Waiting for the dismissal lets the callers assert on requests only after the task is
        // done.
        final ProgressDialog dialog = new ProgressDialog(home);
        new CsvDownloadTask(home, dialog, "marks", "csv").execute(url);
        assertTrue(dialog.isShowing());
        waitFor(() -> !dialog.isShowing());
    }

    private long onlyDownloadId() {
        // An empty Query matches every download, so with exactly one request the first row of the
        // cursor is that request.
        assertEquals(1, downloads().getRequestCount());
        Cursor c = ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        assertTrue(c.moveToFirst());
        return c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
    }

    private void complete(long id) {
        // Sends the completion broadcast the DownloadManager would send, then idles so the
        // registered receiver runs before the caller checks what opened.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void csvDownloadIsEnqueuedAndOpensWhenComplete() {
        StudentHomeWithMenu home = home(2);
        // The expected title and destination name, marks.csv, match both the last path segment of
        // this URL and the name and extension passed in download().
        String url = "http://127.0.0.1:" + server.port() + "/files/marks.csv";
        download(home, url);
        long id = onlyDownloadId();
        DownloadManager.Request r = downloads().getRequest(id);
        assertEquals(Uri.parse(url), shadowOf(r).getUri());
        assertEquals("marks.csv", shadowOf(r).getTitle().toString());
        File dest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "marks.csv");
        assertEquals(Uri.fromFile(dest), shadowOf(r).getDestination());

        complete(id); // still running: nothing opens
        assertNull(shadowOf(home).getNextStartedActivity());
        // The status is set on the shadow request so the next query reports success. The broadcast
        // that follows uses a different id, which shows the receiver only opens its own download.
        shadowOf(r).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        complete(id + 1); // unknown id: nothing opens
        assertNull(shadowOf(home).getNextStartedActivity());
        complete(id);
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is opened through the provider's downloads path, not a file URI, and read
        // permission is granted.
        assertEquals(Uri.parse("content://pws.nactus.provider/downloads/marks.csv"), view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("File downloaded.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void csvDownloadOfNullUrlOrWithoutStorageEnqueuesNothing() {
        StudentHomeWithMenu home = home(2);
        // A null URL adds no request. Then, with storage state unknown, the task shows the SD card
        // toast instead of enqueuing. In both cases download() still sees the dialog open and then
        // close.
        download(home, null);
        assertEquals(0, downloads().getRequestCount());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN); // no storage
        download(home, "http://127.0.0.1:" + server.port() + "/files/marks.csv");
        assertEquals(0, downloads().getRequestCount());
        assertEquals("Please insert an SD card to download file", ShadowToast.getTextOfLatestToast());
    }
}
