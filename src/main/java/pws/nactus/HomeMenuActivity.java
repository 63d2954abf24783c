/*
 * Keeps every home screen in frame_home: the e-Library goes in once with no back-stack entry, and
 * each menu screen replaces it on the back stack, so Back or the e-Library item returns to it.
 * Subclasses supply the menu and handle their own items before deferring here. Virtual classes
 * takes two steps: getUserClasses sends a RequestCall with this activity as listener, and
 * onTaskComplete lists the returned class titles in a dialog whose choice opens that class's Zoom
 * tabs.
 */
package pws.nactus;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.pws.rest.RequestCall;
import com.pws.rest.listener.AsyncTaskCompleteListener;

import java.util.ArrayList;
import java.util.HashMap;

import pws.nactus.TutorZoomClasses.VirtualClassTabZoomFragment;
import pws.nactus.dto.ClassDTO;
import pws.nactus.dto.UserDTO;
import pws.nactus.fragment.StudyMaterialListFragment;
import pws.nactus.interfaces.ActivityInterface;
import pws.nactus.util.CommonUtil;
import pws.nactus.util.SessionManager;

/**
 * What the student and tutor homes share: a toolbar over frame_home, the e-Library as the bottom
 * screen, and an options menu whose screens open over it; Virtual classes first asks which of the
 * user's classes.
 */
public abstract class HomeMenuActivity extends AppCompatActivity implements ActivityInterface, AsyncTaskCompleteListener<String> {

    protected abstract int menuRes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_toolbar_frame);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        refreshToolbar();
        // Only on a fresh start; after recreation the FragmentManager restores frame_home and its
        // back stack, and replacing here would swap the restored screen for a new e-Library.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_home, StudyMaterialListFragment.newInstance()).commit();
        }
    }

    public void setToolbarTile(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void refreshToolbar() {
        getSupportActionBar().setTitle(R.string.app_name);
    }

    /**
     * Every screen this adds is on the back stack, so Back returns to whatever frame_home showed
     * before.
     */
    @Override
    public void changeMainFragmentWithBack(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_home, fragment)
                .addToBackStack(null).commit();
    }

    // Opens a menu screen right over the e-Library, closing any screen opened before it.
    protected void openScreen(Fragment fragment) {
        // popBackStack is queued, not immediate, but it runs before the transaction queued next,
        // so the old screens go first and the new one becomes the single entry.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        changeMainFragmentWithBack(fragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(menuRes(), menu);
        // Only the e-Library gives the search item an action view.
        menu.findItem(R.id.action_search).setVisible(
                getSupportFragmentManager().findFragmentById(R.id.frame_home) instanceof StudyMaterialListFragment);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_elibrary:
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return true;
            case R.id.menu_offline_downloads:
                startActivity(new Intent(this, OfflineDownLoadActivity.class));
                return true;
            // Only starts the request; the dialog appears later in onTaskComplete, and nothing
            // happens when offline.
            case R.id.menu_virtual_classes:
                getUserClasses();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // The signed-in user's classes: a student's as the Result screen asks for them, or the tutor's.
    private void getUserClasses() {
        if (CommonUtil.isNetworkConnected(this)) {
            UserDTO userDTO = CommonUtil.getGson().fromJson(new SessionManager(this).getUserIngo(), UserDTO.class);
            HashMap<String, String> map = new HashMap<>();
            // Any role other than Student, ignoring case, is sent as a tutor request.
            if (userDTO.getRole().equalsIgnoreCase("Student")) {
                map.put("action", "studentclasslist");
                map.put("student_id", String.valueOf(userDTO.getId()));
                map.put("applycls_is_delete", "1");
            } else {
                map.put("action", "tutorclasslist");
                map.put("tutor_id", String.valueOf(userDTO.getId()));
            }
            // Request code 1 is the only one this activity sends, so onTaskComplete ignores it;
            // the constructor shows the wait dialog and starts the request.
            new RequestCall(this, map, null, this, 1);
        }
    }

    @Override
    public void onTaskComplete(String result, int serviceCode) {
        // null means the request failed or returned a non-200 status; neither that nor an empty
        // body shows any message.
        if (result == null || result.length() == 0) {
            return;
        }
        ClassDTO classDTO = CommonUtil.getGson().fromJson(result, ClassDTO.class);
        if (!classDTO.isStatus()) {
            CommonUtil.errorAleart(this, "", classDTO.getMessage());
            return;
        }
        // titles[i] comes from classes.get(i), so the dialog's which index picks the class
        // directly; tapping the second title gives which = 1 and classes.get(1).
        final ArrayList<ClassDTO> classes = classDTO.getTutorclass();
        String[] titles = new String[classes.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = classes.get(i).getTitle();
        }
        new AlertDialog.Builder(this).setTitle(R.string.screens_virtual_classes)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClassDTO c = classes.get(which);
                        // The tutor id comes from the chosen class, so it is that class's tutor
                        // even when a student opens it.
                        openScreen(VirtualClassTabZoomFragment.newInstance(String.valueOf(c.getId()), c.getTitle(),
                                String.valueOf(c.getTutor_id())));
                    }
                }).show();
    }
}
