package pws.nactus;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/** Only Splash.passVersion's unlicensed-student route names this screen, and nothing calls that route: it only says so. */
public class StoreListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText(R.string.screens_store_list);
        setContentView(textView);
    }
}
