package pws.nactus;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/** Only Splash's unlicensed-student route names this screen, and no job takes it: it only says so. */
public class StoreListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText(R.string.screens_store_list);
        setContentView(textView);
    }
}
