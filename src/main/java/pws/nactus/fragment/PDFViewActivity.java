package pws.nactus.fragment;

import android.view.View;

import pws.nactus.ViewerActivity;

/** A WebView cannot draw a PDF itself, so the PDF is shown through Google's document viewer. */
public class PDFViewActivity extends ViewerActivity {

    @Override
    protected View createView(String url) {
        return webView("http://docs.google.com/gview?embedded=true&url=" + url);
    }
}
