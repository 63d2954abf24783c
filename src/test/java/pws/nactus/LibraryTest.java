/*
 * Drives the e-Library screens through Robolectric against the API server that the base class
 * starts for each test. It covers the student and tutor homes, paging, search, the category
 * filter, the viewers, publish and delete, the add, edit and assign forms, and downloads. Each
 * test signs in a seed user, builds a home activity and waits for its first page of ten rows.
 * Replies arrive on background threads, so checks poll the main looper one frame at a time.
 * Download tests also start an S3 server over a temporary folder and set S3Shadow's static ports
 * to it.
 */
package pws.nactus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import pws.nactus.MarksModule.fragments.StudentMarksClassList;
import pws.nactus.adapter.StudyMaterialListAdapter;
import pws.nactus.dto.StudyMaterialItem;
import pws.nactus.dto.UserDTO;
import pws.nactus.fragment.AddStudyMaterialFragment;
import pws.nactus.fragment.AssignELibFragment;
import pws.nactus.fragment.PDFViewActivity;
import pws.nactus.fragment.RegistrationRequestFragment;
import pws.nactus.fragment.StudyMaterialListFragment;
import pws.nactus.util.Constants;
import stubs.s3.S3Server;

public class LibraryTest extends AppTestBase {
    /**
     * The prefix the viewer cases expect in front of each stored file's name.
     */
    private static final String BUCKET = "https://nactusstudymaterial1.s3.amazonaws.com/";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set only by the download tests, so stopS3 must allow for null.
     */
    private S3Server s3;
    private AppCompatActivity a;

    /**
     * JUnit runs this before the base class's stopServer. The S3Shadow ports are static, so
     * setting them back to 0 keeps one test's routing out of the next.
     */
    @After
    public void stopS3() {
        S3Shadow.target = 0;
        S3Shadow.getTarget = 0;
        if (s3 != null) s3.stop();
    }

    /**
     * Signs in before building the activity, so the session is in place while the home screen
     * starts, then waits for the first page of 10 rows.
     */
    private void open(Class<? extends AppCompatActivity> home, int user) {
        signInAs(user);
        a = Robolectric.buildActivity(home).setup().get();
        frames(() -> count() == 10);
    }

    private RecyclerView rv() {
        return (RecyclerView) a.findViewById(R.id.recyclerView);
    }

    /**
     * Returns -1, not 0, while no adapter is set, so a wait for 0 rows cannot pass before the list
     * exists.
     */
    private int count() {
        return rv().getAdapter() == null ? -1 : rv().getAdapter().getItemCount();
    }

    // Waits, letting frames pass (layouts and menus need them).
    private static void frames(BooleanSupplier c) {
        // Each poll also moves the looper clock on by 20 ms, so posts delayed for layout or menus
        // get to run; waitFor on its own only runs what is already due.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return c.getAsBoolean();
        });
    }

    // The row at p, scrolled to as a finger would, once no page is loading.
    private View row(int p) {
        frames(() -> {
            // Not ready while the list has fewer than p+1 rows or its last row is not view type 0.
            // Type 1 is the loading row, as the paging test shows, so this waits out a page that
            // is still loading.
            if (count() <= p || rv().getAdapter().getItemViewType(count() - 1) != 0) return false;
            if (rv().findViewHolderForAdapterPosition(p) != null) return true;
            // Scrolls 100 px toward p, up when p is above the first visible row and down
            // otherwise, then tries again on the next frame; for p = 11 with row 6 first visible
            // it keeps scrolling down until holder 11 exists.
            int first = ((LinearLayoutManager) rv().getLayoutManager()).findFirstVisibleItemPosition();
            rv().scrollBy(0, p < first ? -100 : 100);
            return false;
        });
        return rv().findViewHolderForAdapterPosition(p).itemView;
    }

    private String textAt(int p, int id) {
        RecyclerView.ViewHolder h = rv().findViewHolderForAdapterPosition(p);
        // Null while row p is not laid out, so a wait built on it just polls again.
        return h == null ? null : text(h.itemView, id);
    }

    private void type(int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private Fragment screen() {
        return a.getSupportFragmentManager().findFragmentById(R.id.frame_home);
    }

    private MenuItem item(int id) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /**
     * Runs the item's action as a tap would, then lets a frame pass so the fragment swap and the
     * toolbar changes take effect.
     */
    private void menu(int id) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        frames(() -> true);
    }

    private String title() {
        return String.valueOf(a.getSupportActionBar().getTitle());
    }

    private static AlertDialog confirm(String message) {
        // Takes the newest alert dialog and checks its message, so each press lands on the
        // confirmation the test expects.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(d).getMessage().toString());
        return d;
    }

    private static void press(AlertDialog d, int which) {
        click(d.getButton(which));
    }

    // A port where nothing listens.
    private static int closedPort() throws IOException {
        // Port 0 asks the system for a free port; closing the socket at once leaves nothing
        // listening there, so connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            return closed.getLocalPort();
        }
    }

    private static void toastIs(String s) {
        // The toast appears only after the reply arrives, so this waits for its text instead of
        // reading it once.
        frames(() -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void studentHomeShowsTheirLibraryAndOpensTheMenuScreens() {
        signInAs(2);
        synchronized (server) { // the server answers nothing while this is held
            a = Robolectric.buildActivity(StudentHomeWithMenu.class).setup().get();
            // The activity is built while replies are held back, so its loading state can be seen:
            // the shimmer is visible and the skeleton holds several placeholder rows.
            assertEquals(View.VISIBLE, a.findViewById(R.id.shimmerSkeleton).getVisibility());
            assertTrue(((ViewGroup) a.findViewById(R.id.skeletonLayout)).getChildCount() > 1);
        }
        // Once the lock is released the first page arrives and takes the skeleton's place.
        frames(() -> count() == 10);
        assertEquals(View.GONE, a.findViewById(R.id.shimmerSkeleton).getVisibility());
        assertEquals("e-Library", title());
        assertTrue(item(R.id.action_search).isVisible());
        assertEquals(View.GONE, a.findViewById(R.id.btn_add_new).getVisibility());
        View r = row(0);
        assertEquals("Grammar revision", text(r, R.id.tvTitle));
        assertEquals("Provided by : Asha Verma", text(r, R.id.tvStatus));
        assertFalse(r.findViewById(R.id.btnShowContent).isEnabled()); // out of its dates
        // A student's row has no edit, publish or delete buttons.
        assertEquals(View.GONE, r.findViewById(R.id.llButtonsCRUD).getVisibility());

        // Result replaces the library and empties the toolbar menu; Back must restore the
        // library's title, its search item and its rows.
        menu(R.id.menu_result);
        assertTrue(screen() instanceof StudentMarksClassList);
        assertEquals("Result", title());
        assertEquals(0, ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().size()); // that screen clears it
        a.onBackPressed();
        frames(() -> screen() instanceof StudyMaterialListFragment);
        assertEquals("e-Library", title());
        assertTrue(item(R.id.action_search).isVisible());
        assertEquals("Grammar revision", text(row(0), R.id.tvTitle));
        // These two items start separate activities instead of swapping a fragment, so only the
        // next started intent is checked.
        menu(R.id.menu_my_purchases);
        assertEquals(MyPurchasesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        menu(R.id.menu_offline_downloads);
        assertEquals(OfflineDownLoadActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unlicensedStudentGetsTheToastAndDetailsToggle() {
        open(StudentHomeWithMenu.class, 2);
        View r = row(1);
        assertEquals("Human heart diagram", text(r, R.id.tvTitle));
        View details = r.findViewById(R.id.llDetail);
        // The arrow opens the detail block with the tags and topics, and a second tap hides it.
        click(r.findViewById(R.id.ivArrow));
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals("Tags : #biology", text(r, R.id.tvTags));
        assertEquals("Topics : #Circulation", text(r, R.id.tvTopics));
        click(r.findViewById(R.id.ivArrow));
        assertEquals(View.GONE, details.getVisibility());

        String refused = "You have no licence for this material. Please contact Asha Verma.";
        // View and download must both refuse with the same toast and start nothing; clearing the
        // toasts first makes each button show its own refusal.
        for (int button : new int[]{R.id.btnShowContent, R.id.btnDownload}) {
            ShadowToast.reset();
            click(r.findViewById(button));
            assertEquals(refused, ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void tutorHomeShowsTheirLibraryAndOpensTheMenuScreens() {
        open(Home.class, 1);
        assertEquals("e-Library", title());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_add_new).getVisibility());
        View r = row(0);
        assertEquals("Trigonometry draft", text(r, R.id.tvTitle));
        // A tutor's row shows status, validity and class category where a student's row shows the
        // provider.
        assertEquals("Status : UnPublished", text(r, R.id.tvStatus));
        assertEquals("Valid Till : 31 Dec 2030", text(r, R.id.tvValidTill));
        assertEquals("Class Category : Secondary", text(r, R.id.tvClass));
        assertEquals(View.VISIBLE, r.findViewById(R.id.llButtonsCRUD).getVisibility());

        menu(R.id.menu_registration_requests);
        assertTrue(screen() instanceof RegistrationRequestFragment);
        assertEquals("Registration requests", title());
        // The search item belongs to the library screen alone: it is hidden on registration
        // requests and visible again after returning.
        assertFalse(item(R.id.action_search).isVisible());
        menu(R.id.menu_elibrary);
        assertTrue(screen() instanceof StudyMaterialListFragment);
        assertEquals("e-Library", title());
        assertTrue(item(R.id.action_search).isVisible());
    }

    @Test
    public void scrollingLoadsTheNextPageBehindAPlaceholderRow() {
        open(Home.class, 1);
        // One long scroll reaches the end and asks for page two; the loading row (view type 1) is
        // added at once, giving 11 rows before any reply.
        rv().scrollBy(0, 5000);
        assertEquals(11, count());
        assertEquals(1, rv().getAdapter().getItemViewType(10));
        // The reply replaces the loading row with the last two of the 12 materials.
        frames(() -> count() == 12 && rv().getAdapter().getItemViewType(11) == 0);
        assertEquals("Geometry worksheet", text(row(10), R.id.tvTitle));
        assertEquals("Algebra basics", text(row(11), R.id.tvTitle));
    }

    @Test
    public void searchFromTheFieldAndTheToolbarThenReset() {
        open(Home.class, 1);
        click(a.findViewById(R.id.btnSearch));
        assertEquals("Please enter search keyword", ShadowToast.getTextOfLatestToast());
        type(R.id.inputSearch, "fraction");
        click(a.findViewById(R.id.btnSearch));
        frames(() -> count() == 1 && "Fractions explained".equals(textAt(0, R.id.tvTitle)));
        // Reset empties the field and reloads the unfiltered first page.
        click(a.findViewById(R.id.ivReset));
        frames(() -> count() == 10);
        assertEquals("", ((EditText) a.findViewById(R.id.inputSearch)).getText().toString());

        SearchView sv = (SearchView) item(R.id.action_search).getActionView();
        // Submitting through the toolbar SearchView filters the same way, and its close button,
        // found by the framework's own id, brings back the full list.
        sv.setQuery("heart", true);
        frames(() -> count() == 1 && "Human heart diagram".equals(textAt(0, R.id.tvTitle)));
        click(sv.findViewById(sv.getResources().getIdentifier("android:id/search_close_btn", null, null)));
        frames(() -> count() == 10);
    }

    @Test
    public void fieldSearchAfterScrollingKeepsOnlyItsMatches() {
        open(Home.class, 1);
        rv().scrollBy(0, 5000);
        // With both pages loaded (12 rows), a field search must leave only its single match.
        frames(() -> count() == 12 && rv().getAdapter().getItemViewType(11) == 0);
        type(R.id.inputSearch, "fraction");
        click(a.findViewById(R.id.btnSearch));
        frames(() -> count() == 1 && "Fractions explained".equals(textAt(0, R.id.tvTitle)));
        long end = System.currentTimeMillis() + 1500; // no later page may follow unasked
        // The wait stops early if the count changes, which makes the assert fail, and otherwise
        // ends at the 1.5 s deadline.
        frames(() -> count() != 1 || System.currentTimeMillis() > end);
        assertEquals(1, count());
    }

    @Test
    public void fieldSearchThenScrollingLoadsOnlyMoreMatches() {
        open(Home.class, 1);
        type(R.id.inputSearch, "o"); // in 11 of the 12 materials
        click(a.findViewById(R.id.btnSearch));
        // The search's first page holds 10 of its 11 matches; the wait also lets the loading
        // dialog close, so the search is complete before the scroll.
        frames(() -> count() == 10 && !ShadowDialog.getLatestDialog().isShowing());
        rv().scrollBy(0, 5000);
        frames(() -> count() > 10 && rv().getAdapter().getItemViewType(count() - 1) == 0);
        // The scroll fetches the next page of the same search, which holds its one remaining
        // match: 10 + 1 = 11.
        assertEquals(11, count());
    }

    @Test
    public void scrollingAfterARefreshLoadsPageTwoAgain() {
        open(Home.class, 1);
        rv().scrollBy(0, 5000);
        frames(() -> count() == 12 && rv().getAdapter().getItemViewType(11) == 0);
        // Publishing reloads the list from page one, so the two loaded pages shrink back to 10
        // rows.
        click(row(0).findViewById(R.id.btnPublish));
        press(confirm("Are you sure you want to Publish this item?"), DialogInterface.BUTTON_POSITIVE);
        frames(() -> count() == 10 && "Status : Published".equals(textAt(0, R.id.tvStatus)));
        // Scrolling again must ask for page two, not page three, so the last row is again the
        // twelfth material.
        rv().scrollBy(0, 5000);
        frames(() -> count() > 10 && rv().getAdapter().getItemViewType(count() - 1) == 0);
        assertEquals("Algebra basics", text(row(11), R.id.tvTitle));
    }

    @Test
    public void scrollingOfflineOrIntoAFailedRequestLeavesNoLoadingRow() throws Exception {
        open(Home.class, 1);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network no page request is made, and no loading row may be left behind:
        // still 10 rows, with row 9 an ordinary item.
        shadowOf(cm).setActiveNetworkInfo(null);
        rv().scrollBy(0, 5000);
        frames(() -> true);
        assertEquals(10, count());
        assertEquals(0, rv().getAdapter().getItemViewType(9));

        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online, reset reloads page one before the next case.
        click(a.findViewById(R.id.ivReset));
        frames(() -> count() == 10 && !ShadowDialog.getLatestDialog().isShowing());
        Constants.BASE_URL = "http://127.0.0.1:" + closedPort() + "/api";
        // Goes back to the top first, because the paging listener ignores scrolls that do not move
        // down.
        rv().scrollToPosition(0);
        frames(() -> true);
        rv().scrollBy(0, 5000);
        // The loading row appears at once (11 rows) and must be removed when the request fails
        // (back to 10).
        assertEquals(11, count());
        frames(() -> count() == 10);
        assertEquals(0, rv().getAdapter().getItemViewType(9));
    }

    @Test
    public void scrollingWhileASearchIsPendingKeepsTheListConsistent() {
        open(Home.class, 1);
        type(R.id.inputSearch, "fraction");
        // The search click and the scroll both happen while the server is held, so the search
        // reply is still pending during the scroll; afterwards the list must hold only the
        // search's single match.
        synchronized (server) {
            click(a.findViewById(R.id.btnSearch));
            rv().scrollBy(0, 300);
        }
        frames(() -> count() == 1 && "Fractions explained".equals(textAt(0, R.id.tvTitle)));
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnTagsAndButtons() {
        open(StudentHomeWithMenu.class, 2);
        StudyMaterialListAdapter student = (StudyMaterialListAdapter) rv().getAdapter();
        // One holder is bound to a tagged row and then to an untagged one, so the second bind must
        // hide tags and topics again instead of keeping the first bind's state.
        RecyclerView.ViewHolder h = student.onCreateViewHolder(rv(), 0);
        student.onBindViewHolder(h, 1); // tagged
        student.onBindViewHolder(h, 0); // not tagged
        assertEquals(View.GONE, h.itemView.findViewById(R.id.tvTags).getVisibility());
        assertEquals(View.GONE, h.itemView.findViewById(R.id.tvTopics).getVisibility());

        Gson g = new Gson();
        ArrayList<StudyMaterialItem> items = new ArrayList<>();
        // Gson reads single-quoted JSON leniently, and each string closes the status value and
        // appends a job_id. The first gives {'type':'2','status':'3','job_id':'j7'}, and the next
        // two give statuses 2 and 3 with an empty job id.
        for (String s : new String[]{"3','job_id':'j7", "2','job_id':'", "3','job_id':'"})
            items.add(g.fromJson("{'type':'2','status':'" + s + "'}", StudyMaterialItem.class));
        // A tutor adapter over these three items for seed user 1; the three trailing arguments
        // stay null, since only creating and binding holders is exercised.
        StudyMaterialListAdapter tutor = new StudyMaterialListAdapter(a, items, g.fromJson(server.userJson(1), UserDTO.class), null, null, null);
        h = tutor.onCreateViewHolder(rv(), 0);
        tutor.onBindViewHolder(h, 0); // in progress with a job: view, download, publish and edit off
        tutor.onBindViewHolder(h, 1); // blocked: view and download stay on
        // These checks run on the holder that was first bound to item 0, so they prove that a
        // later bind turns the buttons back on.
        assertTrue(h.itemView.findViewById(R.id.btnShowContent).isEnabled());
        assertTrue(h.itemView.findViewById(R.id.btnDownload).isEnabled());
        tutor.onBindViewHolder(h, 2); // in progress without a job: edit and delete stay on
        assertTrue(h.itemView.findViewById(R.id.btnEdit).isEnabled());
        assertTrue(h.itemView.findViewById(R.id.btnDelete).isEnabled());
    }

    /**
     * Waits until the filter list shows both categories, then returns the checkbox in row i.
     */
    private CheckBox categoryBox(int i) {
        RecyclerView cats = (RecyclerView) a.findViewById(R.id.recyclerViewCategory);
        frames(() -> cats.getChildCount() == 2);
        return (CheckBox) cats.getChildAt(i).findViewById(R.id.cbItem);
    }

    @Test
    public void classCategoryFilterSendsTheTickedIds() {
        open(Home.class, 1);
        TextView category = (TextView) a.findViewById(R.id.btnClassCategory);
        View overlay = a.findViewById(R.id.rlViewFilter);
        // The category button opens the filter overlay, and Done closes it and shows how many ids
        // are ticked.
        click(category);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("Middle School", categoryBox(1).getText().toString());
        click(categoryBox(1));
        click(a.findViewById(R.id.tvDoneFilter));
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals("Class Category (1)", category.getText().toString());
        frames(() -> !ShadowDialog.getLatestDialog().isShowing()); // the list's loader
        // With only Middle School ticked, the reply holds no material: 0 rows.
        assertEquals(0, count());

        click(category);
        // Clear drops the count from the label, reloads all ten rows and unticks the box, which
        // the next pass checks.
        click(a.findViewById(R.id.tvClearFilter));
        assertEquals("Class Category", category.getText().toString());
        frames(() -> count() == 10);

        click(category);
        assertFalse(categoryBox(1).isChecked());
        click(categoryBox(0));
        click(categoryBox(1));
        click(a.findViewById(R.id.tvDoneFilter));
        assertEquals("Class Category (2)", category.getText().toString());
        frames(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Both categories together bring back the full first page of 10.
        assertEquals(10, count());
    }

    @Test
    public void viewOpensTheViewerForEachType() {
        open(Home.class, 1);
        String gview = "http://docs.google.com/gview?embedded=true&url=";
        // Each case holds the row position, the expected viewer activity, its title, and the
        // address it loads, which is null for the image viewer, where only the view type is
        // checked. PDF and document files go through the document viewer prefix, while the video
        // plays straight from the bucket.
        Object[][] cases = {
                {0, PDFViewActivity.class, "Trigonometry draft", gview + BUCKET + "trigonometry.pdf"},
                {2, FullImageActivity.class, "Humanheartdiagram", null},
                {4, WebViewActivity.class, "Solar system site", "https://planets.school.example/tour"},
                {5, YoutubeNewActivity.class, "Fractions explained", "https://www.youtube.com/watch?v=standin0007"},
                {6, WebViewActivity.class, "Essay writing guide", gview + BUCKET + "essay-guide.docx"},
                {9, VideoPlayerNewActivity.class, "Photosynthesis lecture", BUCKET + "photosynthesis.mp4"}};
        for (Object[] c : cases) {
            click(row((int) c[0]).findViewById(R.id.btnShowContent));
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(((Class<?>) c[1]).getName(), i.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            AppCompatActivity v = Robolectric.buildActivity((Class<AppCompatActivity>) c[1], i).setup().get();
            assertEquals(c[2], String.valueOf(v.getSupportActionBar().getTitle()));
            // The viewer's content is the first child of frame_home, and its class decides which
            // shadow reports what was loaded.
            View shown = ((ViewGroup) v.findViewById(R.id.frame_home)).getChildAt(0);
            if (shown instanceof WebView) {
                assertEquals(c[3], shadowOf((WebView) shown).getLastLoadedUrl());
            } else if (shown instanceof VideoView) {
                assertEquals(c[3], shadowOf((VideoView) shown).getVideoURIString());
            } else {
                assertTrue(shown instanceof ImageView);
            }
        }
    }

    @Test
    public void publishToggleAndDeleteAfterConfirmation() {
        open(Home.class, 1);
        // Confirming sends the request; the server's toast follows, then row 0 is bound again as
        // Published and its button offers Unpublish.
        click(row(0).findViewById(R.id.btnPublish));
        press(confirm("Are you sure you want to Publish this item?"), DialogInterface.BUTTON_POSITIVE);
        toastIs("Study material published");
        frames(() -> "Status : Published".equals(textAt(0, R.id.tvStatus)));
        assertEquals("Unpublish", textAt(0, R.id.btnPublish));
        click(row(0).findViewById(R.id.btnPublish));
        press(confirm("Are you sure you want to Unpublish this item?"), DialogInterface.BUTTON_POSITIVE);
        frames(() -> "Status : UnPublished".equals(textAt(0, R.id.tvStatus)));

        click(row(0).findViewById(R.id.btnDelete));
        AlertDialog d = confirm("Are you sure you want to delete this item?");
        press(d, DialogInterface.BUTTON_NEGATIVE);
        assertSame(d, ShadowDialog.getLatestDialog()); // no request, so no loader
        click(row(0).findViewById(R.id.btnDelete));
        press(confirm("Are you sure you want to delete this item?"), DialogInterface.BUTTON_POSITIVE);
        toastIs("Study material deleted");
        // Once the first material is deleted, row 0 holds Grammar revision.
        frames(() -> "Grammar revision".equals(textAt(0, R.id.tvTitle)));
    }

    @Test
    public void editAndAddOpenTheFormThenTheListRefreshes() {
        open(Home.class, 1);
        // Edit hands the row's item to the form, so each field starts filled.
        click(row(0).findViewById(R.id.btnEdit));
        assertTrue(screen() instanceof AddStudyMaterialFragment);
        assertEquals("Trigonometry draft", ((EditText) a.findViewById(R.id.et_sm_title)).getText().toString());
        assertEquals("Mathematics", ((EditText) a.findViewById(R.id.et_sm_subject)).getText().toString());
        assertEquals("Secondary", ((EditText) a.findViewById(R.id.et_sm_class_category)).getText().toString());
        type(R.id.et_sm_title, "Trigonometry notes");
        // The save carries the item's id; on success the base class sends the refresh broadcast
        // and pops the form, which brings back the list and its title.
        click(a.findViewById(R.id.btn_sm_save));
        toastIs("Study material updated");
        frames(() -> screen() instanceof StudyMaterialListFragment && "Trigonometry notes".equals(textAt(0, R.id.tvTitle)));
        assertEquals("e-Library", title());

        click(a.findViewById(R.id.btn_add_new));
        assertTrue(screen() instanceof AddStudyMaterialFragment);
        assertEquals("", ((EditText) a.findViewById(R.id.et_sm_title)).getText().toString());
        click(a.findViewById(R.id.btn_sm_save));
        assertEquals("Please enter the title and the file url", ShadowToast.getTextOfLatestToast());
        type(R.id.et_sm_title, "Cell structure");
        type(R.id.et_sm_file_url, "https://cells.school.example/intro");
        type(R.id.et_sm_class_category, "Middle School");
        ((Spinner) a.findViewById(R.id.sp_sm_type)).setSelection(2); // link
        // Spinner row 2 sends type code "2"; the check below expects that type to open in the web
        // view with the typed address.
        click(a.findViewById(R.id.btn_sm_save));
        toastIs("Study material added");
        frames(() -> screen() instanceof StudyMaterialListFragment && "Cell structure".equals(textAt(0, R.id.tvTitle)));
        assertEquals("Status : UnPublished", textAt(0, R.id.tvStatus));
        assertEquals("Class Category : Middle School", textAt(0, R.id.tvClass));
        click(row(0).findViewById(R.id.btnShowContent));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("https://cells.school.example/intro", i.getStringExtra("url"));
        // the category filter finds it (the seed has no other Middle School material)
        click(a.findViewById(R.id.btnClassCategory));
        click(categoryBox(1));
        click(a.findViewById(R.id.tvDoneFilter));
        frames(() -> count() == 1 && "Cell structure".equals(textAt(0, R.id.tvTitle)));
    }

    @Test
    public void assignOpensTheAssignScreenAndTheRowCountsTheStudents() {
        open(Home.class, 1);
        // The row's publisher field shows the assigned count, 2 before assigning.
        assertEquals("Assigned #2", text(row(0), R.id.tvPublisher));
        click(row(0).findViewById(R.id.btnAssign));
        assertTrue(screen() instanceof AssignELibFragment);
        click(a.findViewById(R.id.btn_assign_save));
        assertEquals("Please enter the class ids", ShadowToast.getTextOfLatestToast());
        // Spaces are stripped before sending, so "2, 3" goes out as "2,3"; after the list
        // refreshes, the row's count reads 3.
        type(R.id.et_assign_class_ids, "2, 3");
        click(a.findViewById(R.id.btn_assign_save));
        toastIs("Study material assigned to 2 class(es)");
        frames(() -> screen() instanceof StudyMaterialListFragment && "Assigned #3".equals(textAt(0, R.id.tvPublisher)));
    }

    @Test
    @Config(shadows = S3Shadow.class, instrumentedPackages = "com.amazonaws.http")
    public void downloadFromS3ThenReDownloadAfterThePrompt() throws Exception {
        File bucket = tmp.newFolder("nactusstudymaterial1");
        byte[] pdf = new byte[300000];
        // Each byte is k modulo 256 (the cast wraps, so k = 300 stores 44), so a copy that is cut
        // short or out of order fails the byte comparison.
        for (int k = 0; k < pdf.length; k++) pdf[k] = (byte) k;
        Files.write(new File(bucket, "trigonometry.pdf").toPath(), pdf);
        s3 = S3Server.start(0, tmp.getRoot());
        S3Shadow.target = s3.port();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted storage and both storage permissions let the download be written to external
        // storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(Home.class, 1);
        File local = new File(Environment.getExternalStorageDirectory(), "Nactus/trigonometry.pdf");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        click(row(0).findViewById(R.id.btnDownload));
        // The wait ends when the app queues an activity start; assertOpened then checks that
        // intent and the saved bytes.
        frames(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertOpened(local, pdf);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        List<Notification> n = shadowOf(nm).getAllNotifications();
        // One notification per completed download; the re-download below adds a second.
        assertEquals(1, n.size());
        assertEquals("Downloaded at Nactus/trigonometry.pdf", String.valueOf(n.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));

        String again = "You've already downloaded this file. Re-download will consume extra data. Do you still want to download it?";
        // The local file now exists, so the next tap asks first: No keeps the file and transfers
        // nothing, and Yes downloads it again.
        click(row(0).findViewById(R.id.btnDownload));
        frames(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        press(confirm(again), DialogInterface.BUTTON_NEGATIVE);
        click(row(0).findViewById(R.id.btnDownload));
        frames(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        press(confirm(again), DialogInterface.BUTTON_POSITIVE);
        frames(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertOpened(local, pdf);
        assertEquals(2, shadowOf(nm).getAllNotifications().size());

        // With the transfer aimed at a closed port, the download fails with the error alert and
        // opens nothing; the reset lets the wait see only a new alert.
        S3Shadow.target = closedPort();
        ShadowAlertDialog.reset();
        click(row(0).findViewById(R.id.btnDownload));
        frames(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        confirm("There is some issue. We have noted issue...please try after sometime [Error-v107]");
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    @Config(shadows = S3Shadow.class, instrumentedPackages = "com.amazonaws.http")
    public void downloadCanBeTappedAgainAfterNoConnectionOrAFailedTransfer() throws Exception {
        Files.write(new File(tmp.newFolder("nactusstudymaterial1"), "trigonometry.pdf").toPath(), new byte[1000]);
        s3 = S3Server.start(0, tmp.getRoot());
        S3Shadow.target = s3.port();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(Home.class, 1);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        click(row(0).findViewById(R.id.btnDownload));
        assertEquals("No Internet connection", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);
        S3Shadow.getTarget = closedPort(); // the size check passes, each transfer fails
        // Two failed tries in a row must each show the toast, which shows the first failure leaves
        // the button usable.
        for (int k = 0; k < 2; k++) {
            ShadowToast.reset();
            click(row(0).findViewById(R.id.btnDownload));
            toastIs("Failed to download");
        }
    }

    /**
     * The file must be offered as a VIEW of its content URI with the PDF type and the read-grant
     * flag, so the receiving app may read it, and the bytes on disk must equal the source.
     */
    private void assertOpened(File local, byte[] content) throws Exception {
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://pws.nactus.provider/nactus/trigonometry.pdf", view.getData().toString());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(content, Files.readAllBytes(local.toPath()));
    }
}
