/*
 * Shows a paged list of study material loaded from a server, and the request it sends depends on
 * the session role: students send their student id and subject ids, and any other role sends a
 * tutor id, class category ids and subject ids. onViewCreated reads the user, then starts the
 * first page and the filter lists. Every reply returns to onTaskComplete by service code, which
 * fills arrStudyMaterial and builds the adapters. Search, filter and reset actions clear the list,
 * set pageIndex to 1, reinstall the scroll pager and reload. Delete and publish reload through the
 * local "listRefresh" broadcast.
 */
package pws.nactus.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pws.rest.RequestCall;
import com.pws.rest.listener.AsyncTaskCompleteListener;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pws.nactus.Home;
import pws.nactus.MyTextView;
import pws.nactus.R;
import pws.nactus.StudentHomeWithMenu;
import pws.nactus.adapter.ClassCatAdapter;
import pws.nactus.adapter.StudyMaterialListAdapter;
import pws.nactus.adapter.SubjectCourseAdapter;
import pws.nactus.dto.ClassCatDTO;
import pws.nactus.dto.StudyMaterialItem;
import pws.nactus.dto.StudyMaterialListDTO;
import pws.nactus.dto.SubjectItem;
import pws.nactus.dto.SubjectListDTO;
import pws.nactus.dto.TeacherProfile;
import pws.nactus.dto.UserDTO;
import pws.nactus.interfaces.OnActionStudyMaterial;
import pws.nactus.util.CommonUtil;
import pws.nactus.util.CustomLinearLayoutManager;
import pws.nactus.util.EndlessRecyclerOnScrollListener;
import pws.nactus.util.SessionManager;

/**
 * Serves as the click handler for the add button and the filter panel buttons, as the RequestCall
 * reply listener, as the row-action callback handed to StudyMaterialListAdapter, and as the
 * toolbar SearchView query listener.
 */
public class StudyMaterialListFragment extends Fragment implements View.OnClickListener, AsyncTaskCompleteListener<String>, OnActionStudyMaterial, SearchView.OnQueryTextListener {

    /**
     * Root view inflated in onCreateView. Every findViewById in that method and in onViewCreated
     * depends on it.
     */
    private View view;
    private RecyclerView recyclerView, recyclerViewCategory;
    private LinearLayoutManager linearLayoutManager, categoryLayoutManager;
    private ClassCatAdapter classCatAdapter;
    private SubjectCourseAdapter subjectCourseAdapter;
    private StudyMaterialListAdapter studyMaterialListAdapter;
    /**
     * Host activity captured in onCreate. System services, toasts and the filter-list requests go
     * through it, so those calls need onCreate to have run first.
     */
    private FragmentActivity activity;
    /**
     * Backing list for classCatAdapter. It is cleared and refilled on every successful class
     * category reply, so duplicate replies do not stack rows.
     */
    private List<TeacherProfile> arrListClassCat;
    private FloatingActionButton btn_add_new;
    private RelativeLayout st_class;
    private ListView listView;
    private TextView tvNoContent;
    private SessionManager sessionManager;
    /**
     * Parsed from the session in onViewCreated. Every role check and request reads it, so
     * getStudyMaterialList and onLoadMore must not run before onViewCreated.
     */
    private UserDTO userDTO;
    /**
     * Taken from each list reply, but the keys reach the adapter only when the adapter is first
     * constructed.
     */
    String access_key, secret_key;
    private ClassCatDTO classCatDTO;
    private StudyMaterialListDTO studyMaterialListDTO;
    /**
     * Rows shown in recyclerView. While isLoading is true, its last entry is a null placeholder
     * added by onLoadMore.
     */
    ArrayList<StudyMaterialItem> arrStudyMaterial;
    private EditText inputSearch;
    private Button btnSearch;
    /**
     * Set to true in onCreateView and to false in onStop.
     */
    boolean isOnScreen;
    /**
     * Search text of the most recent first-page load. onQueryTextSubmit also sets it before
     * checking for an empty query.
     */
    String mkeyword = "";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Service codes passed to RequestCall and matched in onTaskComplete. 2000 is used for the class
     * category request; publish and delete have their codes further down.
     */
    private final int STUDY_MAT_LIST_DATA = 1;
    private final int SUBJECT_LIST_DATA = 2;
    private final int SUBJECTS_LIST_DATA = 4;

    /**
     * True only while a null placeholder row sits at the end of arrStudyMaterial. onLoadMore sets
     * it, and the STUDY_MAT_LIST_DATA reply clears it after removing that row.
     */
    private boolean isLoading;
    private RelativeLayout rlViewFilter;
    int filterType = 1;
    private MyTextView btnClassCategory, btnSubject;
    /**
     * Page number for first-page requests. This class only ever sets it to 1, and later pages take
     * their number from the scroll listener instead.
     */
    int pageIndex = 1;
    /**
     * Comma-separated ids built by the Done button, for example "3,7", and sent as category_ids.
     * It stays empty until a selection is applied or after Clear.
     */
    String selectedClsCategoryIds = "";
    String selectedSubjectIds = "";
    private SubjectListDTO subjectListDTO;
    /**
     * Records which list the filter panel last opened: 1 for class categories, 2 for subjects, 0
     * before the panel has been opened. Clear and Done act only on the matching list.
     */
    int dialogOpenType = 0;
    private ImageView ivReset;
    private MyTextView tvDoneFilter, tvClearFilter, tvCancelFilter;
    private LinearLayout llTags;
    /**
     * System inflater used by showSkeleton. The inflater parameter of onCreateView shadows this
     * field, which is why the assignment there uses this.
     */
    public LayoutInflater inflater;
    public LinearLayout skeletonLayout;
    public ShimmerLayout shimmer;

    public StudyMaterialListFragment() {

    }

    /**
     * Builds the fragment with no arguments. All state comes from the session and the server once
     * the view exists.
     */
    public static StudyMaterialListFragment newInstance() {
        StudyMaterialListFragment fragment = new StudyMaterialListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
        activity = getActivity();
        arrListClassCat = new ArrayList<>();
        arrStudyMaterial = new ArrayList<>();
        // Registered here and unregistered in onDestroy. The receiver therefore lives as long as
        // the fragment instance, across any recreation of its view.
        LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver,
                new IntentFilter("listRefresh"));
    }

    //  Local Broadcast Manager
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            arrStudyMaterial.clear();
            // Installs a new pager before reloading, so the scroll listener that loads later pages
            // is a fresh instance.
            setListner();
            getStudyMaterialList("", true);
        }
    };


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.list_study_material, null, false);

        // The skeleton rows and shimmer stand in for the list until the first list reply with a
        // body arrives; see showSkeleton.
        skeletonLayout = (LinearLayout) view.findViewById(R.id.skeletonLayout);
        shimmer = (ShimmerLayout) view.findViewById(R.id.shimmerSkeleton);

        this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        btn_add_new = (FloatingActionButton) view.findViewById(R.id.btn_add_new);
        tvNoContent = (TextView) view.findViewById(R.id.tvNoContent);
        llTags = (LinearLayout) view.findViewById(R.id.llTags);


        btn_add_new.setOnClickListener(this);

        tvDoneFilter = (MyTextView) view.findViewById(R.id.tvDoneFilter);
        tvClearFilter = (MyTextView) view.findViewById(R.id.tvClearFilter);
        tvCancelFilter = (MyTextView) view.findViewById(R.id.tvCancelFilter);

        tvDoneFilter.setOnClickListener(this);
        tvClearFilter.setOnClickListener(this);
        tvCancelFilter.setOnClickListener(this);


        // This manager is also handed to EndlessRecyclerOnScrollListener in setListner, which
        // watches its positions to decide when to load more.
        linearLayoutManager = new CustomLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.getLayoutManager().setAutoMeasureEnabled(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        // No item animator, so inserting and removing the placeholder row and full dataset
        // refreshes show without change animations.
        recyclerView.setItemAnimator(null);

        st_class = (RelativeLayout) view.findViewById(R.id.class_l);
        // The class layout stays hidden for every role.
        st_class.setVisibility(View.GONE);

        listView = (ListView) view.findViewById(R.id.mobile_list);
        isOnScreen = true;

        final Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        inputSearch = (EditText) view.findViewById(R.id.inputSearch);
        btnSearch = (Button) view.findViewById(R.id.btnSearch);

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The input is trimmed first, so a query of only spaces is treated as empty and
                // sends no request.
                String search = inputSearch.getText().toString().trim();
                if (search.isEmpty()) {
                    try {
                        // getCurrentFocus() can return null when nothing holds focus. The empty
                        // catch drops that failure so the toast still shows.
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e) {

                    }
                    Toast.makeText(activity, "Please enter search keyword", Toast.LENGTH_LONG).show();
                } else {
                    // Order matters here: empty the rows, restart at page 1, replace the pager,
                    // then request. The new search is stored in mkeyword for later pages.
                    arrStudyMaterial.clear();
                    pageIndex = 1;
                    setListner();
                    getStudyMaterialList(search, true);
                }
            }
        });

        ivReset = (ImageView) view.findViewById(R.id.ivReset);
        ivReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text alone would not reset mkeyword. Loading with "" does, so later
                // pages also run without a search.
                inputSearch.setText("");
                arrStudyMaterial.clear();
                pageIndex = 1;
                setListner();
                getStudyMaterialList("", true);

            }
        });

        rlViewFilter = (RelativeLayout) view.findViewById(R.id.rlViewFilter);
        rlViewFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the panel backdrop closes it without applying or clearing any selection.
                rlViewFilter.setVisibility(View.GONE);
            }
        });

        recyclerViewCategory = (RecyclerView) view.findViewById(R.id.recyclerViewCategory);
        categoryLayoutManager = new LinearLayoutManager(activity);
        recyclerViewCategory.setLayoutManager(categoryLayoutManager);
        recyclerViewCategory.getLayoutManager().setAutoMeasureEnabled(true);
        recyclerViewCategory.setNestedScrollingEnabled(false);
        recyclerViewCategory.setHasFixedSize(false);

        btnClassCategory = (MyTextView) view.findViewById(R.id.btnClassCategory);
        btnSubject = (MyTextView) view.findViewById(R.id.btnSubject);

        btnClassCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button toggles the panel. If the class category reply has not arrived yet,
                // classCatAdapter is still null and the panel opens empty.
                if (rlViewFilter.getVisibility() == View.GONE) {
                    recyclerViewCategory.setAdapter(classCatAdapter);
                    rlViewFilter.setVisibility(View.VISIBLE);
                    dialogOpenType = 1;
                } else {
                    rlViewFilter.setVisibility(View.GONE);
                }
            }
        });

        btnSubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle for subjects. Note that onViewCreated hides btnSubject for every
                // role.
                if (rlViewFilter.getVisibility() == View.GONE) {
                    recyclerViewCategory.setAdapter(subjectCourseAdapter);
                    rlViewFilter.setVisibility(View.VISIBLE);
                    dialogOpenType = 2;
                } else {
                    rlViewFilter.setVisibility(View.GONE);
                }
            }
        });


        setListner();
        return view;
    }

    /**
     * Replaces any existing scroll pager. Its onLoadMore sends the same role-based request as
     * getStudyMaterialList, but takes the page number from the listener and the search from
     * mkeyword, and the rows are appended rather than replacing the list. It then adds a loading
     * placeholder row.
     */
    public void setListner() {
        // Drop the previous pager so only one listener loads further pages
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                // Role names are compared ignoring case, as in the rest of this class.
                if (userDTO.getRole().equalsIgnoreCase("student")) {
                    if (CommonUtil.isNetworkConnected(getActivity())) {
                        HashMap<String, String> urlParams = new HashMap<>();
                        urlParams.put("action", "st_study_material_listNew");
                        urlParams.put("student_id", String.valueOf(userDTO.getId()));
                        urlParams.put("subject_ids", selectedSubjectIds);
                        // Later pages filter by mkeyword, the search of the last page 1. The page
                        // number comes from the scroll listener, not from pageIndex.
                        urlParams.put("search", mkeyword);
                        urlParams.put("page", String.valueOf(page));
                        urlParams.put("limit", "10");
                        // The student request uses the five-argument RequestCall, while the tutor
                        // request below passes false as the extra flag.
                        new RequestCall(getActivity(), urlParams, null, StudyMaterialListFragment.this, STUDY_MAT_LIST_DATA);
                    }
                } else {
                    if (CommonUtil.isNetworkConnected(getActivity())) {
                        HashMap<String, String> urlParams = new HashMap<>();
                        urlParams.put("action", "get_study_material_list");
                        urlParams.put("tutor_id", String.valueOf(userDTO.getId()));
                        urlParams.put("category_ids", selectedClsCategoryIds);
                        urlParams.put("subject_ids", selectedSubjectIds);
                        urlParams.put("search", mkeyword);
                        urlParams.put("page", String.valueOf(page));
                        urlParams.put("limit", "10");
                        new RequestCall(getActivity(), urlParams, null, StudyMaterialListFragment.this, STUDY_MAT_LIST_DATA, false);
                    }
                }
                // At most one placeholder exists at a time. The network check is repeated so that
                // no placeholder appears when no request was sent. Example: with 10 rows loaded, a
                // null is added at index 10 and notifyItemInserted(10) is called.
                if (!isLoading && CommonUtil.isNetworkConnected(getActivity())) {
                    arrStudyMaterial.add(null);
                    studyMaterialListAdapter.notifyItemInserted(arrStudyMaterial.size() - 1);
                    isLoading = true;
                }
            }
        });

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sessionManager = new SessionManager(getActivity());
        // Every later role check and request id depends on this parsed user.
        userDTO = CommonUtil.getGson().fromJson(sessionManager.getUserIngo(), UserDTO.class);
        if (userDTO.getRole().equalsIgnoreCase("student")) {
            btn_add_new.setVisibility(View.GONE);
            llTags.setVisibility(View.GONE);
            btnClassCategory.setVisibility(View.GONE);
        } else {
            btn_add_new.setVisibility(View.VISIBLE);
        }
        // The skeleton is shown first. When an adapter is reused it is hidden at once; otherwise
        // it stays until a list reply with a body arrives.
        showSkeleton(true);
        if (userDTO.getRole().equalsIgnoreCase("Student")) {
            // The adapter field survives when the view is recreated on the same fragment instance,
            // so its rows are reattached without a new request.
            if (studyMaterialListAdapter != null) {
                showSkeleton(false);
                recyclerView.setAdapter(studyMaterialListAdapter);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                // Students only need the subject list. The tutor branch also fetches class
                // categories for the category filter.
                getSubjectsList();
                getStudyMaterialList("", true);
            }
        } else {
            if (studyMaterialListAdapter != null) {
                showSkeleton(false);
                recyclerView.setAdapter(studyMaterialListAdapter);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                getSubjectsList();
                getClassCat();
                getStudyMaterialList("", true);
            }
        }

        // Runs after both branches, so the subject filter button is hidden for every role.
        btnSubject.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the toolbar title only when the host is one of the two known activities.
        if (activity instanceof StudentHomeWithMenu) {
            ((StudentHomeWithMenu) activity).setToolbarTile("e-Library");
        } else if (activity instanceof Home) {
            ((Home) activity).setToolbarTile("e-Library");
        }


    }

    /**
     * The isLoading parameter shadows the field of the same name. It is only handed to RequestCall
     * and never changes the placeholder state. The list is emptied first, so the response for
     * pageIndex replaces whatever was shown, and the search is kept for the later pages.
     */
    private void getStudyMaterialList(String search, boolean isLoading) {

        // Clearing and then notifying keeps the adapter's count in step with the now empty list
        // before any reply arrives.
        arrStudyMaterial.clear();
        if (studyMaterialListAdapter != null) studyMaterialListAdapter.notifyDataSetChanged();
        mkeyword = search;
        if (userDTO.getRole().equalsIgnoreCase("student")) {
            if (CommonUtil.isNetworkConnected(getActivity())) {
                HashMap<String, String> urlParams = new HashMap<>();
                urlParams.put("action", "st_study_material_listNew");
                // pageIndex is 1 on every path in this class, so this always asks for the first
                // page.
                urlParams.put("page", String.valueOf(pageIndex));
                urlParams.put("limit", "10");
                urlParams.put("subject_ids", selectedSubjectIds);
                urlParams.put("search", search);
                urlParams.put("student_id", String.valueOf(userDTO.getId()));
                // Student and tutor list responses are both handled by the STUDY_MAT_LIST_DATA
                // case in onTaskComplete.
                new RequestCall(getActivity(), urlParams, null, this, STUDY_MAT_LIST_DATA, isLoading);
            }
        } else {
            if (CommonUtil.isNetworkConnected(getActivity())) {

                HashMap<String, String> urlParams = new HashMap<>();
                urlParams.put("action", "get_study_material_list");
                urlParams.put("tutor_id", String.valueOf(userDTO.getId()));
                urlParams.put("category_ids", selectedClsCategoryIds);
                urlParams.put("subject_ids", selectedSubjectIds);
                urlParams.put("page", String.valueOf(pageIndex));
                urlParams.put("limit", "10");
                urlParams.put("search", search);
                new RequestCall(getActivity(), urlParams, null, this, STUDY_MAT_LIST_DATA, isLoading);
            }
        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_add_new:
                // Opens the add screen, but only when the host is Home. For other hosts the click
                // does nothing.
                Fragment fragment = new AddStudyMaterialFragment();
                Bundle args = new Bundle();
                args.putString("from", "Add");
                if (getActivity() instanceof Home) {
                    FragmentManager fragmentManager = ((Home) getActivity()).getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // Added to the back stack so Back returns to this list.
                    transaction.addToBackStack("StudyMaterialListFragment");
                    transaction.replace(R.id.frame_home, fragment);
                    // Unlike commit(), commitAllowingStateLoss does not throw if the activity has
                    // already saved its state.
                    transaction.commitAllowingStateLoss();
                }
                break;

            case R.id.tvCancelFilter:
                rlViewFilter.setVisibility(View.GONE);
                break;

            case R.id.tvClearFilter:
                rlViewFilter.setVisibility(View.GONE);
                // Only the list the panel last showed is reset. With dialogOpenType still 0, no
                // selection changes and the list simply reloads.
                if (dialogOpenType == 1) {
                    if (classCatAdapter != null && classCatAdapter.getList() != null) {
                        List<TeacherProfile> userList = classCatAdapter.getList();
                        for (int i = 0; i < userList.size(); i++) {
                            userList.get(i).setSelected(false);
                        }
                        // Empties the id filter for the next request and resets the button label
                        // to carry no count.
                        selectedClsCategoryIds = "";
                        btnClassCategory.setText("Class Category");
                    }
                } else if (dialogOpenType == 2) {
                    if (subjectCourseAdapter != null && subjectCourseAdapter.getList() != null) {
                        List<SubjectItem> userList = subjectCourseAdapter.getList();
                        for (int i = 0; i < userList.size(); i++) {
                            userList.get(i).setSelected(false);
                        }
                        selectedSubjectIds = "";
                        btnSubject.setText("Subjects");
                    }
                }
                // The reload happens even when the relevant adapter is null, so Clear always
                // returns to page 1 with no search.
                arrStudyMaterial.clear();
                pageIndex = 1;
                setListner();
                getStudyMaterialList("", true);
                break;

            case R.id.tvDoneFilter:
                rlViewFilter.setVisibility(View.GONE);
                // Counts selected rows for the button label. It is shared by both branches below.
                int itemCount = 0;
                if (dialogOpenType == 1) {
                    if (classCatAdapter != null && classCatAdapter.getList() != null) {
                        List<TeacherProfile> userList = classCatAdapter.getList();
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < userList.size(); i++) {
                            if (userList.get(i).isSelected()) {
                                itemCount++;
                                // Builds the id list in list order. For example, selecting ids 3
                                // and 7 builds "3,7," and then a count of 2.
                                stringBuilder.append(userList.get(i).getId())
                                        .append(",");
                            }
                        }
                        // Removes the trailing comma, so "3,7," becomes "3,7". With nothing
                        // selected the string stays empty and the label drops its count.
                        if (stringBuilder.length() > 0)
                            stringBuilder.setLength(stringBuilder.length() - 1);
                        selectedClsCategoryIds = stringBuilder.toString();
                        Log.d("selected calss id", selectedClsCategoryIds);
                        if (itemCount > 0) {
                            btnClassCategory.setText("Class Category (" + itemCount + ")");
                        } else {
                            btnClassCategory.setText("Class Category");
                        }
                        // The rows are cleared and the adapter reattached before the reload, so
                        // old results do not show under the new filter.
                        arrStudyMaterial.clear();
                        if (studyMaterialListAdapter != null) {
                            studyMaterialListAdapter.notifyDataSetChanged();
                            recyclerView.setAdapter(studyMaterialListAdapter);
                        }
                        pageIndex = 1;
                        setListner();
                        // The filtered load sends an empty search, which also resets mkeyword.
                        getStudyMaterialList("", true);
                    }
                } else if (dialogOpenType == 2) {
                    if (subjectCourseAdapter != null && subjectCourseAdapter.getList() != null) {
                        List<SubjectItem> userList = subjectCourseAdapter.getList();
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < userList.size(); i++) {
                            if (userList.get(i).isSelected()) {
                                itemCount++;
                                stringBuilder.append(userList.get(i).getId())
                                        .append(",");
                            }
                        }
                        if (stringBuilder.length() > 0)
                            stringBuilder.setLength(stringBuilder.length() - 1);
                        selectedSubjectIds = stringBuilder.toString();
                        Log.d("selected calss id", selectedClsCategoryIds);
                        if (itemCount > 0) {
                            btnSubject.setText("Subjects (" + itemCount + ")");
                        } else {
                            btnSubject.setText("Subjects");
                        }
                        // The subject branch reloads the same way, but without reattaching the
                        // adapter.
                        arrStudyMaterial.clear();
                        pageIndex = 1;
                        setListner();
                        getStudyMaterialList("", true);
                    }
                }
                break;
        }
    }

    /**
     * The reply builds subjectCourseAdapter, which the subject panel shows.
     */
    private void getSubjectsList() {
        if (CommonUtil.isNetworkConnected(activity)) {
            HashMap<String, String> urlParams = new HashMap<>();
            urlParams.put("action", "getSubjectListStudyMaterial");
            new RequestCall(activity, urlParams, null, StudyMaterialListFragment.this, SUBJECT_LIST_DATA, false);
        }
    }

    /**
     * The reply fills arrListClassCat and builds classCatAdapter for the category panel.
     */
    public void getClassCat() {

        if (CommonUtil.isNetworkConnected(activity)) {
            HashMap<String, String> urlParams = new HashMap<>();
            urlParams.put("action", "class_category_list");
            // 2000: class category list
            new RequestCall(activity, urlParams, null, StudyMaterialListFragment.this, 2000, false);

        }
    }


    /**
     * Routes every RequestCall reply by the service code given when the request was made. Codes
     * not listed here are ignored.
     */
    @Override
    public void onTaskComplete(String response, int serviceCode) {
        switch (serviceCode) {
            case STUDY_MAT_LIST_DATA:
                try {
                    // The keyboard is hidden on every list reply, including empty ones, because a
                    // search may have started the load.
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
                // A null or empty body leaves the skeleton and the current rows as they are. Only
                // the placeholder is removed, in the else branch.
                if (response != null && response.length() != 0) {

                    recyclerView.setVisibility(View.VISIBLE);
                    showSkeleton(false);
                    // The placeholder is removed before new rows are appended. Example: 11 entries
                    // with the null at index 10 lose that entry, then notifyItemRemoved(10) is
                    // called.
                    if (isLoading && arrStudyMaterial != null && arrStudyMaterial.size() > 0) {

                        arrStudyMaterial.remove(arrStudyMaterial.size() - 1);
                        studyMaterialListAdapter.notifyItemRemoved(arrStudyMaterial.size());
                        isLoading = false;
                    }
                    studyMaterialListDTO = new Gson().fromJson(response, StudyMaterialListDTO.class);

                    // The keys are refreshed on every reply, but they reach the adapter only when
                    // it is created below.
                    access_key = studyMaterialListDTO.getAccess_key();
                    secret_key = studyMaterialListDTO.getSecret_key();

                    Log.d("list", "" + studyMaterialListDTO.getData());
                    // When status is false, no rows are added and the visible state is left as it
                    // is.
                    if (studyMaterialListDTO.isStatus()) {
                        arrStudyMaterial.addAll(studyMaterialListDTO.getData());
                        if (arrStudyMaterial.size() > 0) {
                            tvNoContent.setVisibility(View.GONE);
                            // The adapter is created once, on the first non-empty result. Later
                            // replies only notify it.
                            if (userDTO.getRole().equalsIgnoreCase("Student")) {
                                if (studyMaterialListAdapter == null) {
                                    studyMaterialListAdapter = new StudyMaterialListAdapter(getActivity(), arrStudyMaterial, userDTO, access_key, secret_key, this);
                                    recyclerView.setAdapter(studyMaterialListAdapter);
                                } else {
                                    studyMaterialListAdapter.notifyDataSetChanged();
                                    // Setting it again would scroll a loaded page back to the top.
                                    if (recyclerView.getAdapter() != studyMaterialListAdapter)
                                        recyclerView.setAdapter(studyMaterialListAdapter);
                                }
                            } else {
                                // For tutors, an existing adapter is only notified and is not
                                // reattached.
                                if (studyMaterialListAdapter == null) {
                                    studyMaterialListAdapter = new StudyMaterialListAdapter(getActivity(), arrStudyMaterial, userDTO, access_key, secret_key, this);
                                    recyclerView.setAdapter(studyMaterialListAdapter);
                                } else {
                                    studyMaterialListAdapter.notifyDataSetChanged();
                                }
                            }
                        } else if (arrStudyMaterial.size() == 0 && pageIndex == 1) {
                            tvNoContent.setVisibility(View.VISIBLE);
                            if (studyMaterialListAdapter != null) {
                                studyMaterialListAdapter.notifyDataSetChanged();
                                recyclerView.setAdapter(studyMaterialListAdapter);
                            }
                        }
                    }
                } else if (isLoading && arrStudyMaterial.size() > 0) {
                    // A failed page request brings no rows, but its placeholder row comes off.
                    arrStudyMaterial.remove(arrStudyMaterial.size() - 1);
                    studyMaterialListAdapter.notifyItemRemoved(arrStudyMaterial.size());
                    isLoading = false;
                }
                break;

            case SUBJECT_LIST_DATA:
                if (response != null && response.length() != 0) {
                    // A new SubjectCourseAdapter replaces the old one on each successful reply,
                    // which discards earlier selections.
                    subjectListDTO = CommonUtil.getGson().fromJson(response, SubjectListDTO.class);
                    if (subjectListDTO.isStatus()) {
                        subjectCourseAdapter = new SubjectCourseAdapter(activity, subjectListDTO.getSubectsList());
                    }
                } else {
                    try {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                }
                break;
            case 2000:
                if (response != null && response.length() != 0) {
                    // The same replacement happens here: categories are refilled and a new
                    // ClassCatAdapter is built.
                    classCatDTO = new Gson().fromJson(response, ClassCatDTO.class);
                    if (classCatDTO.isStatus()) {
                        arrListClassCat.clear();
                        arrListClassCat.addAll(classCatDTO.getClsCatLists());
                        classCatAdapter = new ClassCatAdapter(activity, arrListClassCat);
                    }
                }
                break;

            // Delete and publish replies. On success the list is refreshed through the broadcast
            // receiver rather than directly. A response without "status" throws JSONException,
            // which is only printed.
            case STUDY_MAT_DELETE_STATUS: {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("status")) {
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent("listRefresh");
                        intent.putExtra("message", "This is my message!");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case STUDY_MAT_PUBLISH_STATUS:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("status")) {
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent("listRefresh");
                        intent.putExtra("message", "This is my message!");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Looks up an item already present in the menu; this fragment inflates no menu of its own.
        // The SearchView is built with the action bar's themed context, so it matches the host
        // toolbar.
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = null;
        if (activity instanceof StudentHomeWithMenu) {
            searchView = new SearchView(((StudentHomeWithMenu) getActivity()).getSupportActionBar().getThemedContext());
        } else if (activity instanceof Home) {
            searchView = new SearchView(((Home) getActivity()).getSupportActionBar().getThemedContext());
        }
        // The item is shown if there is room and collapses into its action view.
        MenuItemCompat.setShowAsAction(searchItem,
                MenuItem.SHOW_AS_ACTION_IF_ROOM |
                        MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(searchItem, searchView);
        searchView.setOnQueryTextListener(this);
        // With this set to false, the search field shows expanded rather than as an icon.
        searchView.setIconifiedByDefault(false);

        final SearchView finalSearchView = searchView;
        // Finds the platform close button of the SearchView by its resource name, so this code can
        // replace its click behavior.
        ImageView closeButton = (ImageView) searchView.findViewById(searchView.getContext().
                getResources().getIdentifier("android:id/search_close_btn", null, null));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides clearing the text, the close button reloads page 1 with no search, the
                // same as ivReset.
                finalSearchView.setQuery("", true);
                arrStudyMaterial.clear();
                pageIndex = 1;
                setListner();
                getStudyMaterialList("", true);
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Returning true from both callbacks lets the item expand and collapse normally; they only
        // log.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                Log.d("on_Expand", "on_Expand");
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                Log.d("on_collopse", "on_collopse");
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onStop() {
        // Clears isOnScreen and asks the known host activities to restore their toolbar.
        super.onStop();
        isOnScreen = false;
        if (activity instanceof StudentHomeWithMenu) {
            ((StudentHomeWithMenu) activity).refreshToolbar();
        } else if (activity instanceof Home) {
            ((Home) activity).refreshToolbar();
        }
    }

    @Override
    public void onAnyAction() {
        // Called through OnActionStudyMaterial by the adapter. It reloads with no search and a new
        // pager, without resetting pageIndex.
        arrStudyMaterial.clear();
        setListner();
        getStudyMaterialList("", true);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive the fragment.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * show rebuilds the skeleton rows, starts the shimmer and brings the skeleton above the list.
     * hide only stops and hides the shimmer.
     */
    public void showSkeleton(boolean show) {
        if (show) {
            skeletonLayout.removeAllViews();
            int skeletonRowCount = getSkeletonRowCount(activity);
            // The loop runs from 0 to skeletonRowCount inclusive, so it adds one row more than the
            // count.
            for (int i = 0; i <= skeletonRowCount; i++) {
                skeletonLayout.addView(inflater.inflate(R.layout.skeleton_row_layout, skeletonLayout, false));
            }
            shimmer.setVisibility(View.VISIBLE);
            shimmer.startShimmerAnimation();
            skeletonLayout.setVisibility(View.VISIBLE);
            skeletonLayout.bringToFront();

        } else {
            shimmer.stopShimmerAnimation();
            shimmer.setVisibility(View.GONE);
        }
    }

    public int getSkeletonRowCount(Context context) {
        // The division is between ints, so ceil sees a whole number. For example, a height of 1920
        // px with 200 px rows gives 9, and showSkeleton then adds 10 rows.
        return (int) Math.ceil(getDeviceHeight(context) /
                (int) getResources().getDimension(R.dimen.row_layout_height));
    }

    public int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Sends is_delete=1 for the item's id. The reply is handled under STUDY_MAT_DELETE_STATUS in
     * onTaskComplete.
     */
    public void deleteApiCall(StudyMaterialItem studyMaterialItem) {

        if (CommonUtil.isNetworkConnected(activity)) {
            HashMap<String, String> urlparams = new HashMap<>();
            urlparams.put("action", "studymaterial_change_status");
            urlparams.put("study_material_id", studyMaterialItem.getId());
            urlparams.put("is_delete", "1");
            new RequestCall(activity, urlparams, null, this, STUDY_MAT_DELETE_STATUS);
        }
    }

    public void publishApiCall(StudyMaterialItem studyMaterialItem) {

        if (CommonUtil.isNetworkConnected(getActivity())) {
            HashMap<String, String> urlparams = new HashMap<>();
            urlparams.put("action", "studymaterial_change_status");
            urlparams.put("study_material_id", studyMaterialItem.getId());
            // Toggles publication: status "1" sends active_status 0 and "0" sends 1. Any other
            // value sends the request without active_status.
            if (studyMaterialItem.isStatus().equalsIgnoreCase("1")) {
                urlparams.put("active_status", "0");
            } else if (studyMaterialItem.isStatus().equalsIgnoreCase("0")) {
                urlparams.put("active_status", "1");
            }
            new RequestCall(getActivity(), urlparams, null, this, STUDY_MAT_PUBLISH_STATUS);
        }
    }

    /**
     * Service codes for the publish and delete replies. They must not collide with 1, 2 or 2000 in
     * onTaskComplete.
     */
    private static final int STUDY_MAT_PUBLISH_STATUS = 122;
    private static final int STUDY_MAT_DELETE_STATUS = 153;

    @Override
    public boolean onQueryTextSubmit(String query) {
        // mkeyword is set before the empty check. An empty submit therefore makes later scroll
        // pages search with "", even though no request is sent.
        mkeyword = query;
        Log.d("search_text", query);
        if (query.isEmpty()) {
            try {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {

            }
            Toast.makeText(activity, "Please enter search keyword", Toast.LENGTH_LONG).show();
        } else {

            // Follows the same reset order as the search button: clear, page 1, new pager, then
            // load.
            arrStudyMaterial.clear();
            pageIndex = 1;
            setListner();
            getStudyMaterialList(query, true);
        }
        // Returning false lets the SearchView perform its default submit action after this
        // handler.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing only logs. Loading happens on submit.
        Log.d("newText_text", newText);
        return false;
    }
}
