package pws.nactus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import pws.nactus.fragment.StudyMaterialListFragment;
import pws.nactus.interfaces.ActivityInterface;

/**
 * What the student and tutor homes share: a toolbar over frame_home, the e-Library as the bottom
 * screen, and an options menu whose screens open over it.
 */
public abstract class HomeMenuActivity extends AppCompatActivity implements ActivityInterface {

    protected abstract int menuRes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_toolbar_frame);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        refreshToolbar();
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

    @Override
    public void changeMainFragmentWithBack(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_home, fragment)
                .addToBackStack(null).commit();
    }

    // Opens a menu screen right over the e-Library, closing any screen opened before it.
    protected void openScreen(Fragment fragment) {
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
        }
        return super.onOptionsItemSelected(item);
    }
}
