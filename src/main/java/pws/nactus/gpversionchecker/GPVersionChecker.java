package pws.nactus.gpversionchecker;

import android.app.Activity;

import pws.nactus.gpversionchecker.base.CheckingStrategy;
import pws.nactus.gpversionchecker.base.VersionInfoListener;
import pws.nactus.gpversionchecker.domain.Version;

/**
 * Would ask the Play store for a newer version. No store can be asked here, so every check
 * reports that no update is needed. Only Splash.checkVersion uses it, and nothing calls that.
 */
public class GPVersionChecker {

    private GPVersionChecker() {
    }

    public static class Builder {
        private VersionInfoListener listener;

        public Builder(Activity activity) {
        }

        // Every strategy gives the same answer here.
        public Builder setCheckingStrategy(CheckingStrategy strategy) {
            return this;
        }

        public Builder setVersionInfoListener(VersionInfoListener listener) {
            this.listener = listener;
            return this;
        }

        public void create() {
            listener.onResulted(new Version(false));
        }
    }
}
