package pws.nactus;

import android.view.View;

/** Plays the YouTube link in YouTube's own web page. */
public class YoutubeNewActivity extends ViewerActivity {

    @Override
    protected View createView(String url) {
        return webView(url);
    }
}
