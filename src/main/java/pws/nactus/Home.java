/*
 * Tutor home: uses the tutor menu and opens registration requests as the single screen over the
 * e-Library; every other item falls through to HomeMenuActivity.
 */
package pws.nactus;

import android.view.MenuItem;

import pws.nactus.fragment.RegistrationRequestFragment;

/** The tutor's home. */
public class Home extends HomeMenuActivity {

    @Override
    protected int menuRes() {
        return R.menu.screens_tutor_home;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_registration_requests) {
            openScreen(new RegistrationRequestFragment());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
