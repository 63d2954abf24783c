package pws.nactus.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import pws.nactus.R;
import pws.nactus.dto.TeacherProfile;

public class OfflineDownloadAdapter extends RecyclerView.Adapter<OfflineDownloadAdapter.ViewHolder> {

    /**
     * Used both to build the FileProvider URI and to start the viewer activity.
     */
    Context mContext;
    /**
     * Backs the rows and is held, not copied, so getList returns this same object and changes made
     * through it show after a notify call.
     */
    List<TeacherProfile> folderList;

    public OfflineDownloadAdapter(Context context, List<TeacherProfile> folderList) {
        this.mContext = context;
        this.folderList = folderList;
    }

    @Override
    public OfflineDownloadAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_homework_classes, parent, false);
        return new ViewHolder(view);
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox chkBox;
        TextView tvFolderName, tvMessage, tvTime;

        public ViewHolder(View itemView) {
            super(itemView);
            tvFolderName = (TextView) itemView.findViewById(R.id.tv_class_name);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens the first downloaded file stored in the folder named after the item
                        File folderpath = new File(Environment.getExternalStorageDirectory() + "/Nactus/");
                        // The position is read at tap time with getAdapterPosition, so it follows
                        // rows that moved after binding.
                        File itemFolderPath = new File(folderpath+"/"+ folderList.get(getAdapterPosition()).getName());
                        // listFiles gives null when the folder is missing and an empty array when
                        // it is empty; either way filearr[0] throws, the catch below prints it and
                        // the tap does nothing. The listing order is not sorted, so which file is
                        // "first" is up to the file system.
                        File[] filearr = itemFolderPath.listFiles();
                        MimeTypeMap mime = MimeTypeMap.getSingleton();
                        String ext = MimeTypeMap.getFileExtensionFromUrl(filearr[0].getName());
                        Log.d("my_ext", ext);
                        String type = mime.getMimeTypeFromExtension(ext);
                        Log.d("my_type", String.valueOf(type));
                        if (type == null)
                            type = "*/*";
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The authority is the package name plus ".provider" and must match the
                        // FileProvider declared for the app; the read grant below lets the viewer
                        // open this content URI.
                        Uri data = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName()
                                + ".provider", filearr[0]);
                        intent.setDataAndType(data, type);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });

        }
    }
    @Override
    public void onBindViewHolder(OfflineDownloadAdapter.ViewHolder holder, int position) {
        holder.tvFolderName.setText(folderList.get(position).getName());

    }

    @Override
    public int getItemCount() {
        return folderList.size();
    }

    public List<TeacherProfile> getList() {
        return folderList;
    }
}
