/*
 * Shows the url extra in ViewerActivity's JavaScript-enabled WebView.
 */
package pws.nactus;

import android.view.View;

public class WebViewActivity extends ViewerActivity {

    @Override
    protected View createView(String url) {
        return webView(url);
    }
}
