/*
 * Plays the url extra in a VideoView with a MediaController; start() before layout only marks it
 * to play, and playback begins once the video is prepared.
 */
package pws.nactus;

import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayerNewActivity extends ViewerActivity {

    @Override
    protected View createView(String url) {
        VideoView videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
        return videoView;
    }
}
