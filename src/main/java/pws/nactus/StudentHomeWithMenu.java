/*
 * Student home: uses the student menu, opens the Result class list as the single screen over the
 * e-Library, and starts My purchases as a separate activity; other items fall through to
 * HomeMenuActivity.
 */
package pws.nactus;

import android.content.Intent;
import android.view.MenuItem;

import pws.nactus.MarksModule.fragments.StudentMarksClassList;

/** The student's home. */
public class StudentHomeWithMenu extends HomeMenuActivity {

    @Override
    protected int menuRes() {
        return R.menu.screens_student_home;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_result:
                openScreen(new StudentMarksClassList());
                return true;
            // Leaves frame_home's back stack untouched, unlike openScreen.
            case R.id.menu_my_purchases:
                startActivity(new Intent(this, MyPurchasesActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
