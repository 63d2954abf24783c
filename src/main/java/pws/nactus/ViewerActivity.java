package pws.nactus;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/** What the viewers share: a toolbar titled by the "title" extra over one view showing the "url" extra. */
public abstract class ViewerActivity extends AppCompatActivity {

    protected abstract View createView(String url);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_toolbar_frame);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getIntent().getStringExtra("title") != null) {
            setTitle(getIntent().getStringExtra("title"));
        }
        ((FrameLayout) findViewById(R.id.frame_home)).addView(createView(getIntent().getStringExtra("url")));
    }

    // A WebView that keeps the page and its links inside the app.
    protected View webView(String url) {
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        return webView;
    }
}
