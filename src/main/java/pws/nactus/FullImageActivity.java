/*
 * Shows the url extra as an image that Picasso loads asynchronously into an ImageView under
 * ViewerActivity's toolbar.
 */
package pws.nactus;

import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class FullImageActivity extends ViewerActivity {

    @Override
    protected View createView(String url) {
        ImageView imageView = new ImageView(this);
        Picasso.with(this).load(url).into(imageView);
        return imageView;
    }
}
