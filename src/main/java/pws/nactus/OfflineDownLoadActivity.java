/*
 * Lists what is stored in the Nactus folder on external storage. onCreate reads the folder's
 * entries once and wraps each one in a TeacherProfile that carries the entry's name and absolute
 * path. It then hands the list to OfflineDownloadAdapter for display in the RecyclerView.
 */
package pws.nactus;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import pws.nactus.adapter.OfflineDownloadAdapter;
import pws.nactus.dto.TeacherProfile;

public class OfflineDownLoadActivity extends AppCompatActivity {

    private RecyclerView recycler_view;
    private LinearLayoutManager linearLayoutManager;
    private ArrayList<TeacherProfile> myList;
    private OfflineDownloadAdapter adapter;
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_download);

        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        linearLayoutManager = new LinearLayoutManager(this);
        myList = new ArrayList<TeacherProfile>();

        String path = Environment.getExternalStorageDirectory().toString();

        // The folder path is fixed relative to the external storage root; listFiles returns every
        // entry, subfolders included, in no guaranteed order.
        file = new File(path+"/Nactus");

        File[] files = file.listFiles();
        // listFiles() returns null when the folder does not exist yet
        if (files != null) {
            for (int i = 0; i < files.length; i++)
            {
                TeacherProfile profile=new TeacherProfile();
                profile.setName(files[i].getName());
                // The id slot holds the full path: a file video.mp4 gives the name video.mp4 and
                // the id <root>/Nactus/video.mp4.
                profile.setId(files[i].getAbsolutePath());
                myList.add(profile);
            }
        }

        // An absent or empty folder still gets an adapter, built over an empty list.
        adapter = new OfflineDownloadAdapter(OfflineDownLoadActivity.this,myList);
        recycler_view.setAdapter(adapter);
        recycler_view.setLayoutManager(linearLayoutManager);
    }
}
