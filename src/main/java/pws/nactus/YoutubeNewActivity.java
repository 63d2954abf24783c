package pws.nactus;

/** Plays the YouTube link in YouTube's own web page, as WebViewActivity shows any page. */
public class YoutubeNewActivity extends WebViewActivity {
}
