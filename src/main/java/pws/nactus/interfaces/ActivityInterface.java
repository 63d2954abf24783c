package pws.nactus.interfaces;

import android.support.v4.app.Fragment;

/** Implemented by the home screens: shows a fragment in place of the current one, with Back. */
public interface ActivityInterface {
    void changeMainFragmentWithBack(Fragment fragment);
}
