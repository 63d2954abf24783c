/*
 * Callback that receives the Version a check produced, through onResulted.
 */
package pws.nactus.gpversionchecker.base;

import pws.nactus.gpversionchecker.domain.Version;

public interface VersionInfoListener {
    void onResulted(Version version);
}
