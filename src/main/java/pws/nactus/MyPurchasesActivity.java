/*
 * Shows the signed-in student's purchased courses. onCreate sets up the list and toolbar, then
 * calls getCoursesList, which reads the saved user from SessionManager and sends a
 * my_ecourses_list request. The reply returns to onTaskComplete under the PURCHASE_LIST_DATA
 * request code. A non-empty list gets a new MyPurchasesAdapter, while a false status or an empty
 * list reveals the no-data label.
 */
package pws.nactus;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.Gson;
import com.pws.rest.RequestCall;
import com.pws.rest.listener.AsyncTaskCompleteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pws.nactus.adapter.MyPurchasesAdapter;
import pws.nactus.dto.StoreItem;
import pws.nactus.dto.StoreListDTO;
import pws.nactus.dto.UserDTO;
import pws.nactus.util.CommonUtil;
import pws.nactus.util.SessionManager;

public class MyPurchasesActivity extends AppCompatActivity implements AsyncTaskCompleteListener<String> {

    /**
     * Request code tying the my_ecourses_list call to its branch in onTaskComplete.
     */
    private final int PURCHASE_LIST_DATA = 1;
    private LinearLayoutManager linearLayoutManager;
    private ArrayList<Object> arrListClassCat;
    private RecyclerView recycler_view;
    private MyPurchasesAdapter courseAdapter;
    private StoreListDTO storeListDTO;
    private MyTextView tvNoData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_purchases);

        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        tvNoData = (MyTextView) findViewById(R.id.tvNoData);
        linearLayoutManager = new LinearLayoutManager(this);

        recycler_view.setLayoutManager(linearLayoutManager);
        recycler_view.getLayoutManager().setAutoMeasureEnabled(true);
        recycler_view.setNestedScrollingEnabled(false);
        recycler_view.setHasFixedSize(false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setLogo(R.drawable.top_logo);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Requests the list once, when the screen is created, with the loader flag set to true.
        getCoursesList("",true);
    }

    /**
     * The student id comes from the user JSON that SessionManager returns, parsed into a UserDTO;
     * when offline no request is sent and the list stays blank.
     */
    private void getCoursesList(String searchKey,boolean isShowLoader) {

        SessionManager sm = new SessionManager(this);
        UserDTO userDTO = CommonUtil.getGson().fromJson(sm.getUserIngo(), UserDTO.class);

        if (CommonUtil.isNetworkConnected(this)) {
            HashMap<String, String> params = new HashMap<>();

            params.put("action", "my_ecourses_list");
            params.put("student_id",String.valueOf(userDTO.getId()));

            new RequestCall(this, params, null, this, PURCHASE_LIST_DATA, isShowLoader);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onTaskComplete(String result, int requestCode) {
        // A null or empty reply changes nothing on screen.
        if (requestCode == PURCHASE_LIST_DATA) {
            if (result != null) {
                if (result.length() != 0) {
                    storeListDTO = new Gson().fromJson(result, StoreListDTO.class);

                    if (storeListDTO.isStatus()) {

                        List<StoreItem> courseList = storeListDTO.getData();

                        // Each successful reply builds a new adapter over the returned list and
                        // replaces the old one wholesale.
                        if (storeListDTO.getData().size() > 0) {
                            courseAdapter = new MyPurchasesAdapter(MyPurchasesActivity.this, courseList);
                            recycler_view.setAdapter(courseAdapter);
                        } else {
                            tvNoData.setVisibility(View.VISIBLE);
                        }
                    } else {
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
