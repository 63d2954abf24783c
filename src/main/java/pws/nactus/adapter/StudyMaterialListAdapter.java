/*
 * Binds a list of study-material items to a RecyclerView. A null entry shows a loading spinner,
 * and every other entry shows a card whose labels, icon and buttons depend on the viewer's role,
 * the item's type code and its status code. Button taps open the content in a viewer chosen by
 * type, open the edit or assign fragments, or confirm and then pass delete and publish requests to
 * the owning list fragment. A download tap passes permission and network checks, then a background
 * task reads the object's size from S3 and compares it with any local copy before downloadFromAWS
 * fetches the file and opens it. The isDownloadStart flag and the awsfileSIZE and progressDialog
 * fields carry state between these steps.
 */
package pws.nactus.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import pws.nactus.FullImageActivity;
import pws.nactus.Home;
import pws.nactus.R;
import pws.nactus.VideoPlayerNewActivity;
import pws.nactus.WebViewActivity;
import pws.nactus.YoutubeNewActivity;
import pws.nactus.dto.StudyMaterialItem;
import pws.nactus.dto.UserDTO;
import pws.nactus.fragment.AddStudyMaterialFragment;
import pws.nactus.fragment.AssignELibFragment;
import pws.nactus.fragment.PDFViewActivity;
import pws.nactus.fragment.StudyMaterialListFragment;
import pws.nactus.util.CommonUtil;

/**
 * The key and secret given to the constructor build the S3 clients for size checks and downloads,
 * and are also passed as extras to the video, image and PDF viewers.
 */
public class StudyMaterialListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A null or empty key makes the download button show the no-connection toast instead of
     * starting a check. A null key also stops the video, image and PDF viewers from opening.
     */
    String key;
    String secret;
    /**
     * Bucket read by both the size check and the download, with the item's file name, backslashes
     * removed, as the object key.
     */
    String BUCKET_NAME = "nactusstudymaterial1";


    /**
     * May hold null entries, which getItemViewType turns into loading rows. The constructor and
     * setList store the caller's list reference as is, so later edits the caller makes to that
     * list show here after a notify call.
     */
    ArrayList<StudyMaterialItem> mlistStudyMaterial=new ArrayList<StudyMaterialItem>();
    /**
     * Must be an Activity for the permission request and an AppCompatActivity for the edit button,
     * or the casts throw. The assign button only acts when it is a Home.
     */
    Context mContext;
    /**
     * A role equal to "student", ignoring case, switches rows to the student layout and turns on
     * the licence and valid-date gates. Any other role gets the edit, delete, publish and assign
     * buttons.
     */
    UserDTO mUserDTO;
    private Filter userFilter;
    /**
     * Receives the delete and publish requests after the user confirms them in a dialog.
     */
    StudyMaterialListFragment studyMaterialListFragment;
    /**
     * Lets only one size check or download run at a time across the whole adapter. Taps made while
     * it is set do nothing. It is cleared when no check can start, on completion, on a failed,
     * cancelled or waiting transfer, on a failed check, on a rejected path, and before the
     * already-downloaded prompt.
     */
    private boolean isDownloadStart;
    /**
     * A new dialog is created on each downloadFromAWS call, and the transfer listener dismisses
     * whichever dialog this field holds when the transfer ends.
     */
    private ProgressDialog progressDialog;
    /**
     * Written on CheckFileLenght's background thread and read in its onPostExecute to compare with
     * the local file's length. A value of zero or less counts as a failed check.
     */
    private long awsfileSIZE;
    /**
     * Row for a real item; VIEW_TYPE_LOADING is used for null entries.
     */
    private final int VIEW_TYPE_ITEM=0;
    private final int VIEW_TYPE_LOADING=1;


    /**
     * k and s become the key and secret; the list is kept by reference, not copied.
     */
    public StudyMaterialListAdapter(Context mContext, ArrayList<StudyMaterialItem> mlistStudyMaterial, UserDTO mUserDTO, String k, String s, StudyMaterialListFragment studyMaterialListFragment) {
        this.mContext = mContext;
        this.mlistStudyMaterial = mlistStudyMaterial;
        this.mUserDTO = mUserDTO;
        this.key=k;
        this.secret=s;
        this.studyMaterialListFragment=studyMaterialListFragment;


    }
    /**
     * Swaps in a new list and rebinds every visible row, which also refreshes the positions stored
     * in the button tags.
     */
    public void setList(ArrayList<StudyMaterialItem> mlistData) {
        this.mlistStudyMaterial = mlistData;
        notifyDataSetChanged(); // This function forces the view to refresh
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so a null list entry inflates the loading layout
        // here.
        if(viewType==VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_study_material, parent, false);
            return new ListViewHolder(v);
        }else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(v);
        }
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if(holder instanceof ListViewHolder) {

            final ListViewHolder holders = (ListViewHolder) holder;
            // Tapping the card body does nothing; only the buttons and the arrow react.
            holders.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            holders.tvTitle.setText(mlistStudyMaterial.get(position).getTitle());
            holders.tvSubject.setText("Subject : " + mlistStudyMaterial.get(position).getSubject_name());
            holders.tvClass.setText("Class : " + mlistStudyMaterial.get(position).getClass_name());

            // Students see who provided the item, when it was created, and its tags and topics as
            // hashtags.
            if (mUserDTO.getRole().equalsIgnoreCase("student")) {
                holders.tvStatus.setText("Provided by : " + mlistStudyMaterial.get(position).getCreated_by());
                // Reads the created value as a date plus a 12-hour-clock time and shows only the
                // day, short month name and year, in the default locale. A parse failure is only
                // printed and leaves tvValidTill unchanged.
                SimpleDateFormat dateFormatInput = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                try {
                    Date myDate = dateFormatInput.parse(mlistStudyMaterial.get(position).getCreated());
                    SimpleDateFormat dateFormatOutput = new SimpleDateFormat("dd MMM yyyy");
                    String newDate = dateFormatOutput.format(myDate);
                    holders.tvValidTill.setText("Provided on : " + newDate);
                } catch (Exception m) {
                    m.printStackTrace();
                }
                holders.tvPublisher.setText("| " +  mlistStudyMaterial.get(position).getCreated_by());

                // Comma-separated names become hashtags. For example, "math,algebra" shows "Tags :
                // #math #algebra", while "a, b" keeps the space and shows "Tags : #a # b". A null
                // or empty value hides the view.
                if (mlistStudyMaterial.get(position).getTags_name()!=null && !mlistStudyMaterial.get(position).getTags_name().isEmpty()) {
                    holders.tvTags.setVisibility(View.VISIBLE);
                    String tags = mlistStudyMaterial.get(position).getTags_name();
                    String[] arr = tags.split(",");
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < arr.length; i++)
                        sb.append(" #").append(arr[i]);
                    holders.tvTags.setText("Tags :" + sb.toString());
                } else {
                    holders.tvTags.setVisibility(View.GONE);
                }
                // Same hashtag formatting as the tags above, applied to the topic names.
                if (mlistStudyMaterial.get(position).getTopics_name()!=null && !mlistStudyMaterial.get(position).getTopics_name().isEmpty()) {
                    holders.tvTopics.setVisibility(View.VISIBLE);
                    String topics = mlistStudyMaterial.get(position).getTopics_name();
                    String[] arr = topics.split(",");
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < arr.length; i++)
                        sb.append(" #").append(arr[i]);
                    holders.tvTopics.setText("Topics :" + sb.toString());
                } else {
                    holders.tvTopics.setVisibility(View.GONE);
                }
            } else {
                holders.llButtonsCRUD.setVisibility(View.VISIBLE);
                // Reads only a date here, with no time part. tvPublisher is set inside the same
                // try, so a date that fails to parse also leaves the assigned-students text unset.
                SimpleDateFormat dateFormatInput = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date myDate = dateFormatInput.parse(mlistStudyMaterial.get(position).getPublish_end_date());
                    SimpleDateFormat dateFormatOutput = new SimpleDateFormat("dd MMM yyyy");
                    String newDate = dateFormatOutput.format(myDate);
                    holders.tvValidTill.setText("Valid Till : " + newDate);
                    holders.tvPublisher.setText("Assigned #" + mlistStudyMaterial.get(position).getAssign_students());
                } catch (Exception m) {
                    m.printStackTrace();
                }
                holders.tvStatus.setVisibility(View.VISIBLE);
                // Replaces the "Class : " text set above for non-student viewers.
                holders.tvClass.setText("Class Category : " + mlistStudyMaterial.get(position).getClass_category_name());
                // Status "1" shows Published, "0" UnPublished, "2" Blocked and "3" In-Progress.
                // Any other value leaves the status text as it was.
                if (mlistStudyMaterial.get(position).isStatus().equalsIgnoreCase("1")) {
                    holders.tvStatus.setText("Status : Published");
                } else if (mlistStudyMaterial.get(position).isStatus().equalsIgnoreCase("0")) {
                    holders.tvStatus.setText("Status : UnPublished");
                } else if (mlistStudyMaterial.get(position).isStatus().equalsIgnoreCase("2")) {
                    holders.tvStatus.setText("Status : Blocked");
                } else if (mlistStudyMaterial.get(position).isStatus().equalsIgnoreCase("3")) {
                    holders.tvStatus.setText("Status : In-Progress");
                }

            }

            // Type "1" gets the video icon, "3" the YouTube icon, "2" the link icon, and "0" an
            // icon chosen by file extension: pdf, txt, doc or docx, or jpg, png or jpeg. The
            // center icon is hidden for all four types.
            if (mlistStudyMaterial.get(position).getType().equalsIgnoreCase("1")) {
                holders.ivCenterIcon.setVisibility(View.GONE);holders.ivStudyMaterial.setBackgroundResource(R.drawable.icon_play_video);
            }
            if (mlistStudyMaterial.get(position).getType().equalsIgnoreCase("3")) {
                holders.ivCenterIcon.setVisibility(View.GONE);
                holders.ivStudyMaterial.setBackgroundResource(R.drawable.ic_youtube);
            } else if (mlistStudyMaterial.get(position).getType().equalsIgnoreCase("0")) {
                holders.ivCenterIcon.setVisibility(View.GONE);
                if (mlistStudyMaterial.get(position).getFile_extension() != null) {
                    if (mlistStudyMaterial.get(position).getFile_extension().equalsIgnoreCase("pdf")) {
                        holders.ivStudyMaterial.setBackgroundResource(R.drawable.pdf);
                    } else if (mlistStudyMaterial.get(position).getFile_extension().equalsIgnoreCase("txt")) {
                        holders.ivStudyMaterial.setBackgroundResource(R.drawable.icon_txt_4);
                    } else if (mlistStudyMaterial.get(position).getFile_extension().equalsIgnoreCase("doc") || mlistStudyMaterial.get(position).getFile_extension().equalsIgnoreCase("docx")) {
                        holders.ivStudyMaterial.setBackgroundResource(R.drawable.doc);
                    } else if (mlistStudyMaterial.get(position).getFile_extension().equalsIgnoreCase("jpg") || mlistStudyMaterial.get(position).getFile_extension().equalsIgnoreCase("png") || mlistStudyMaterial.get(position).getFile_extension().equalsIgnoreCase("jpeg")) {
                        holders.ivStudyMaterial.setBackgroundResource(R.drawable.icon_image);
                    }
                }
            } else if (mlistStudyMaterial.get(position).getType().equalsIgnoreCase("2")) {
                holders.ivCenterIcon.setVisibility(View.GONE);
                holders.ivStudyMaterial.setBackgroundResource(R.drawable.url_icon);
            }


            holders.tvDescription.setText("Description : " +mlistStudyMaterial.get(position).getDescription());



            // Each listener below reads its row's position back from these tags when tapped.
            holders.btnShowContent.setTag(position);
            holders.btnEdit.setTag(position);
            holders.btnDelete.setTag(position);
            holders.btnPublish.setTag(position);
            holders.btnDownload.setTag(position);
            holders.btnAssign.setTag(position);

            // Buttons by status: "1" and "0" enable everything, and Publish reads Unpublish for
            // "1". "2" disables edit, delete and publish. "3" disables view, download and publish,
            // and also edit when a job id is present. "2" and "3" enable the rest again, since a
            // recycled row keeps the state of the item it showed before.
            if(mlistStudyMaterial.get(position).isStatus().equalsIgnoreCase("1")) {
                holders.btnPublish.setText("Unpublish");
                holders.btnEdit.setEnabled(true);
                holders.btnDelete.setEnabled(true);
                holders.btnPublish.setEnabled(true);
                holders.btnShowContent.setEnabled(true);
                holders.btnDownload.setEnabled(true);

                holders.btnShowContent.setAlpha(1f);
                holders.btnDownload.setAlpha(1f);
                holders.btnEdit.setAlpha(1f);
                holders.btnDelete.setAlpha(1f);
                holders.btnPublish.setAlpha(1f);
            }else if(mlistStudyMaterial.get(position).isStatus().equalsIgnoreCase("0")){
                holders.btnPublish.setText("Publish");
                holders.btnEdit.setEnabled(true);
                holders.btnDelete.setEnabled(true);
                holders.btnPublish.setEnabled(true);

                holders.btnEdit.setAlpha(1f);
                holders.btnDelete.setAlpha(1f);
                holders.btnPublish.setAlpha(1f);
                holders.btnShowContent.setEnabled(true);
                holders.btnDownload.setEnabled(true);

                holders.btnShowContent.setAlpha(1f);
                holders.btnDownload.setAlpha(1f);
            }else if(mlistStudyMaterial.get(position).isStatus().equalsIgnoreCase("2")){
                holders.btnEdit.setEnabled(false);
                holders.btnDelete.setEnabled(false);
                holders.btnPublish.setEnabled(false);

                holders.btnEdit.setAlpha(0.5f);
                holders.btnDelete.setAlpha(0.5f);
                holders.btnPublish.setAlpha(0.5f);
                holders.btnShowContent.setEnabled(true);
                holders.btnDownload.setEnabled(true);

                holders.btnShowContent.setAlpha(1f);
                holders.btnDownload.setAlpha(1f);
            }else if(mlistStudyMaterial.get(position).isStatus().equalsIgnoreCase("3")){
                holders.btnShowContent.setEnabled(false);
                holders.btnDownload.setEnabled(false);
                holders.btnPublish.setEnabled(false);

                holders.btnShowContent.setAlpha(0.5f);
                holders.btnPublish.setAlpha(0.5f);
                holders.btnDownload.setAlpha(0.5f);
                holders.btnDelete.setEnabled(true);
                holders.btnDelete.setAlpha(1f);
                if (!mlistStudyMaterial.get(position).getJob_id().isEmpty()) {
                    holders.btnEdit.setEnabled(false);
                    holders.btnEdit.setAlpha(0.5f);
                } else {
                    holders.btnEdit.setEnabled(true);
                    holders.btnEdit.setAlpha(1f);
                }
            } else{
                holders.btnEdit.setEnabled(true);
                holders.btnDelete.setEnabled(true);
                holders.btnPublish.setEnabled(true);

                holders.btnEdit.setAlpha(0f);
                holders.btnDelete.setAlpha(0f);
                holders.btnPublish.setAlpha(0f);
            }

            // The download button shows only when the item allows downloading and its type is not
            // "2", which is a plain link.
            if(mlistStudyMaterial.get(position).getIs_download()){
                if(mlistStudyMaterial.get(position).getType().equalsIgnoreCase("2")){
                    holders.btnDownload.setVisibility(View.GONE);
                }else {
                    holders.btnDownload.setVisibility(View.VISIBLE);
                }
            }else {
                holders.btnDownload.setVisibility(View.GONE);
            }

            // Runs after the status block, so for a student an item outside its valid dates has
            // view and download disabled whatever its status.
            if(mUserDTO.getRole().equalsIgnoreCase("student") && !mlistStudyMaterial.get(position).isIs_valid_date()) {
                holders.btnShowContent.setEnabled(false);
                holders.btnDownload.setEnabled(false);

                holders.btnShowContent.setAlpha(0.5f);
                holders.btnDownload.setAlpha(0.5f);
            }


            // The checks run in this order: licence for students, mounted external storage, both
            // storage permissions, the isDownloadStart flag, then network and key. A tap made
            // while the flag is set passes the earlier checks and then does nothing.
            holders.btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();

                    StudyMaterialItem studyMaterialItem = mlistStudyMaterial.get(position);
                    if (mUserDTO.getRole().equalsIgnoreCase("student") && !studyMaterialItem.isLicense_status()) {
                        Toast.makeText(mContext,mContext.getString(R.string.message_unlicensed_student, studyMaterialItem.getTutor_name()), Toast.LENGTH_SHORT).show();
                    } else {
                        boolean isSDPresent = isSDCardPresent();

                        if (isSDPresent) {
                            boolean safe = (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                                    && (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                            if (safe) {
                                if (!isDownloadStart) {
                                    isDownloadStart = true;
                                    // The flag was set just above, so this branch must clear it
                                    // again, or every later download tap would be ignored.
                                    if (CommonUtil.isNetworkConnected(mContext) && key != null && !key.isEmpty()) {
                                        // The flag stays set until CheckFileLenght's result
                                        // handling, or the transfer it starts, clears it.
                                        new CheckFileLenght(studyMaterialItem).execute();
                                    } else {
                                        isDownloadStart = false;
                                        Toast.makeText(mContext, "No Internet connection", Toast.LENGTH_LONG).show();
                                    }
                                }
                            } else {
                                // Asks for both permissions through the hosting Activity with code
                                // 22. Nothing in this method waits for the answer, so the download
                                // does not start in this tap.
                                ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 22);
                            }


                        } else {
                            Toast.makeText(mContext, "SD Card not found", Toast.LENGTH_LONG).show();
                        }
                    }


                }
            });
            holders.btnShowContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    // ShowContent picks the viewer by type and applies the student licence check.
                    ShowContent(mlistStudyMaterial.get(position));
                }
            });
            // Opens AddStudyMaterialFragment in frame_home with the item serialized under
            // "studyMatData" and from set to "Edit". It is added to the back stack, so Back
            // returns to this list.
            holders.btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("studyMatData", mlistStudyMaterial.get(position));
                    bundle.putString("from", "Edit");
                    Fragment frag = new AddStudyMaterialFragment();
                    frag.setArguments(bundle);
                    FragmentManager fm = ((AppCompatActivity) mContext).getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.addToBackStack("StudyMaterialListFragment");
                    ft.replace(R.id.frame_home, frag);
                    // commitAllowingStateLoss lets the transaction run even after the activity has
                    // saved its state, instead of throwing.
                    ft.commitAllowingStateLoss();

                }
            });

            holders.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Final so the dialog's Yes handler can use it. The item is looked up again
                    // when Yes is pressed, so it reads whatever the list holds at that position
                    // then.
                    final int pos = (Integer) v.getTag();

                    AlertDialog.Builder alt_bld = new AlertDialog.Builder(mContext);
                    alt_bld.setMessage("Are you sure you want to delete this item?").setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // The list fragment makes the delete request; this adapter
                                    // does not remove the row itself.
                                    studyMaterialListFragment.deleteApiCall(mlistStudyMaterial.get(pos));

                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = alt_bld.create();
                    alert.show();
                }
            });
            holders.btnPublish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int pos = (Integer) v.getTag();
                    String action = "";
                    // The prompt asks to Unpublish for status "1" and to Publish for status "0",
                    // matching the button label set during binding.
                    if (mlistStudyMaterial.get(pos).isStatus().equalsIgnoreCase("1")) {
                        action = "Unpublish";
                    } else if (mlistStudyMaterial.get(pos).isStatus().equalsIgnoreCase("0")) {
                        action = "Publish";
                    }
                    AlertDialog.Builder alt_bld = new AlertDialog.Builder(mContext);
                    alt_bld.setMessage("Are you sure you want to " + action + " this item?").setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // The list fragment makes the status change; the row's text
                                    // updates only when the list is rebound.
                                    studyMaterialListFragment.publishApiCall(mlistStudyMaterial.get(pos));
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = alt_bld.create();
                    alert.show();
                }
            });

            // Passes the item id as sId, its type as fileType, isPublish true only for status "1",
            // and from set to "Detail" to AssignELibFragment.
            holders.btnAssign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putString("sId", mlistStudyMaterial.get(position).getId());
                    boolean isPublish = false;
                    if (mlistStudyMaterial.get(position).isStatus().equalsIgnoreCase("1")) {
                        isPublish = true;
                    }
                    bundle.putString("fileType", mlistStudyMaterial.get(position).getType());
                    bundle.putBoolean("isPublish", isPublish);
                    bundle.putString("from", "Detail");
                    Fragment frag = new AssignELibFragment();
                    frag.setArguments(bundle);

                    // With any other context the bundle and fragment are built but never shown.
                    if (mContext instanceof Home) {
                        FragmentManager fm = ((Home) mContext).getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.addToBackStack("AssignELibFragment");
                        ft.replace(R.id.frame_home, frag);
                        ft.commitAllowingStateLoss();
                    }
                }
            });
            // Toggles the detail section and turns the arrow 180 degrees while it is open.
            // Rebinding does not reset this, so a recycled row keeps the open or closed state it
            // had.
            holders.ivArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holders.llDetail.getVisibility() == View.VISIBLE) {
                        holders.ivArrow.setRotation(0);
                        holders.llDetail.setVisibility(View.GONE);
                    } else {
                        holders.ivArrow.setRotation(180);
                        holders.llDetail.setVisibility(View.VISIBLE);
                    }
                }
            });
        }else if(holder instanceof LoadingViewHolder){
            showLoadingView((LoadingViewHolder)holder,position);
        }

    }
    /**
     * Loading rows only need their spinner set to indeterminate; no item data is bound.
     */
    private void showLoadingView(LoadingViewHolder viewHolder, int position) {
        viewHolder.progressBar.setIndeterminate(true);

    }
    @Override
    public int getItemViewType(int position) {
        // A null entry marks a loading row, for example a placeholder at the end of the list while
        // more items load.
        return mlistStudyMaterial.get(position)==null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }
    @Override
    public int getItemCount() {
        return mlistStudyMaterial.size();
    }
    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever items before it are added or
        // removed.
        return position;
    }
    /**
     * Looks up the row's views once per inflated row so each bind can reuse them.
     */
    class ListViewHolder extends RecyclerView.ViewHolder {
        TextView tvCreatedBy;
        TextView tvStudentCount;
        TextView tvTitle;
        TextView tvSubject;
        private final TextView tvClass;
        private final TextView tvValidTill;
        private final TextView tvStatus;
        LinearLayout llDetail;
        private final TextView tvPublisher;
        TextView tvDescription;
        RelativeLayout llButtons;
        RelativeLayout llButtonsCRUD;
        ImageView ivStudyMaterial;
        ImageView ivArrow;
        private final ImageView ivCenterIcon;
        Button btnShowContent;
        Button btnDownload;
        Button btnEdit;
        Button btnDelete;
        Button btnPublish;
        Button btnAssign;
        TextView tvTopics;
        TextView tvTags;

        public ListViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView)itemView.findViewById(R.id.tvTitle);
            tvSubject = (TextView)itemView.findViewById(R.id.tvSubject);
            tvClass = (TextView)itemView.findViewById(R.id.tvClass);
            tvValidTill = (TextView)itemView.findViewById(R.id.tvValidTill);
            tvStatus = (TextView)itemView.findViewById(R.id.tvStatus);
            llDetail = (LinearLayout) itemView.findViewById(R.id.llDetail);
            tvPublisher = (TextView)itemView.findViewById(R.id.tvPublisher);
            tvDescription = (TextView)itemView.findViewById(R.id.tvDescription);
            llButtons = (RelativeLayout) itemView.findViewById(R.id.llButtons);
            llButtonsCRUD = (RelativeLayout) itemView.findViewById(R.id.llButtonsCRUD);
            ivStudyMaterial = (ImageView) itemView.findViewById(R.id.ivStudyMaterial);
            ivArrow = (ImageView) itemView.findViewById(R.id.ivArrow);
            ivCenterIcon = (ImageView) itemView.findViewById(R.id.ivCenterIcon);
            btnShowContent = (Button) itemView.findViewById(R.id.btnShowContent);
            btnDownload = (Button) itemView.findViewById(R.id.btnDownload);
            btnEdit = (Button) itemView.findViewById(R.id.btnEdit);
            btnDelete = (Button) itemView.findViewById(R.id.btnDelete);
            btnPublish = (Button) itemView.findViewById(R.id.btnPublish);
            btnAssign = (Button) itemView.findViewById(R.id.btnAssign);
            tvTopics = (TextView) itemView.findViewById(R.id.tvTopics);
            tvTags = (TextView) itemView.findViewById(R.id.tvTags);
        }
    }
    /**
     * Holds only the spinner of the loading layout.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder{
        ProgressBar progressBar;
        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar=(ProgressBar)itemView.findViewById(R.id.progressBar);
        }
    }
    /**
     * Returns the frame closest to 1 microsecond into the video. On API 14 and up it uses the
     * overload that takes a header map, here empty, which accepts network URLs as well as paths.
     * Any exception is printed and rethrown as a Throwable whose message ends with the cause's
     * message. The retriever is released on every path, and the result can be null when no frame
     * is found.
     */
    public static Bitmap retriveVideoFrameFromVideo(String videoPath)
            throws Throwable
    {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try
        {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
            else
                mediaMetadataRetriever.setDataSource(videoPath);
            bitmap = mediaMetadataRetriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)" + e.getMessage());

        }
        finally
        {
            if (mediaMetadataRetriever != null)
            {
                mediaMetadataRetriever.release();
            }
        }
        return bitmap;
    }
    /**
     * Chooses a viewer from the item's type code. A student without a licence only gets a toast
     * naming the tutor. Types other than "0" to "3" do nothing.
     */
    public void ShowContent(StudyMaterialItem studyMatData){
        if(mUserDTO.getRole().equalsIgnoreCase("student") && !studyMatData.isLicense_status()){
            Toast.makeText(mContext, mContext.getString(R.string.message_unlicensed_student, studyMatData.getTutor_name()), Toast.LENGTH_SHORT).show();
        }else {
            if (studyMatData.getType().equalsIgnoreCase("1")) {

                // Video needs a non-null key and a non-empty file name. Otherwise it shows a
                // generic error toast and opens nothing.
                if (key != null && studyMatData.getFile_name() != null && !studyMatData.getFile_name().isEmpty()) {
                    Intent intent = new Intent(mContext, VideoPlayerNewActivity.class);
                    intent.putExtra("file_name", studyMatData.getFile_name());
                    intent.putExtra("url", studyMatData.getFile_url());
                    intent.putExtra("title", studyMatData.getTitle());
                    intent.putExtra("extension", studyMatData.getFile_extension());
                    intent.putExtra("key", key);
                    intent.putExtra("Secret", secret);
                    mContext.startActivity(intent);
                } else {
                    Toast.makeText(mContext, "Some error occurred!", Toast.LENGTH_LONG).show();
                }
            } else if (studyMatData.getType().equalsIgnoreCase("0")) {
                // Uses contains, not equals, on the extension. Images go to FullImageActivity and
                // PDFs to PDFViewActivity, but only when key is not null; otherwise the tap
                // silently does nothing.
                if (studyMatData.getFile_extension().contains("jpg") || studyMatData.getFile_extension().contains("jpeg") || studyMatData.getFile_extension().contains("png")) {
                    if (key != null) {
                        Intent intent = new Intent(mContext, FullImageActivity.class);
                        intent.putExtra("from", "studyMaterial");
                        intent.putExtra("url", studyMatData.getFile_url());
                        // Removes every non-word character from the title, so "My Notes-1" becomes
                        // "MyNotes1".
                        intent.putExtra("title", studyMatData.getTitle().replaceAll("[\\W]", ""));
                        intent.putExtra("key", key);
                        intent.putExtra("Secret", secret);
                        mContext.startActivity(intent);
                    }
                } else if (studyMatData.getFile_extension().contains("pdf")) {
                    if (key != null) {
                        Intent intent = new Intent(mContext, PDFViewActivity.class);
                        intent.putExtra("from", "studyMaterial");
                        intent.putExtra("file_name", studyMatData.getFile_name());
                        intent.putExtra("url", studyMatData.getFile_url());
                        intent.putExtra("title", studyMatData.getTitle());
                        intent.putExtra("extension", studyMatData.getFile_extension());
                        intent.putExtra("key", key);
                        intent.putExtra("Secret", secret);
                        mContext.startActivity(intent);
                    }
                } else {
                    // Any other file extension, such as doc or txt, opens in WebViewActivity
                    // through an online document viewer, with the file URL appended as is.
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("url", "http://docs.google.com/gview?embedded=true&url=" + studyMatData.getFile_url());
                    intent.putExtra("title", studyMatData.getTitle());
                    intent.putExtra("from", "studyMaterial");
                    mContext.startActivity(intent);
                }
            } else if (studyMatData.getType().equalsIgnoreCase("2")) {
                // Type "2" items are links, so their URL opens directly in the web view.
                String url = studyMatData.getFile_url();

                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", studyMatData.getTitle());
                intent.putExtra("from", "studyMaterial");
                mContext.startActivity(intent);
            } else if (studyMatData.getType().equalsIgnoreCase("3")) {
                String url = studyMatData.getFile_url();
                // Type "3" passes the URL to YoutubeNewActivity.
                Intent intent = new Intent(mContext, YoutubeNewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", studyMatData.getTitle());
                intent.putExtra("from", "studyMaterial");
                mContext.startActivity(intent); }
        }
    }
    /**
     * Downloads object myfile into the Nactus folder on external storage behind a non-cancelable
     * horizontal progress dialog. Backslashes are removed from the name first, so the same name
     * serves as the S3 key and the local file name. The completed, failed, cancelled and
     * waiting-for-network states each clear isDownloadStart and dismiss the dialog.
     */
    public void downloadFromAWS(String myfile,String fileExtension) {
        myfile=myfile.replace("\\","");
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle("");
        progressDialog.setMessage("Downloading content.... Please wait\nDont press back button till the time content is Downloading"); // Setting Message
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // Progress Dialog Style Horizontal
        progressDialog.setCancelable(false);

        progressDialog.show(); // Display Progress Dialog
        // Gets the transfer library's network-loss handler for this context before any transfer
        // starts.
        TransferNetworkLossHandler.getInstance(mContext);
        // Creates the folder when it is missing. A failed mkdirs is not checked here, and the
        // transfer then fails on its own.
        final File downloadsPath = new File(Environment.getExternalStorageDirectory() +"/Nactus/");
        if (!downloadsPath.exists()) {
            downloadsPath.mkdirs();
        }

        File file = new File(downloadsPath, myfile);
        // Rejects names that resolve outside the Nactus folder, such as "../x.pdf". It clears the
        // flag and dismisses the dialog first, since no transfer listener will run to do so.
        if (!isInsideFolder(downloadsPath, file)) {
            isDownloadStart = false;
            progressDialog.dismiss();
            Toast.makeText(mContext, "Failed to download", Toast.LENGTH_SHORT).show();
            return;
        }
        // Replaces an existing copy with an empty file before the transfer writes to it.
        if (file.exists()) {
            file.delete(); try { file.createNewFile(); } catch (Exception e) { e.printStackTrace(); }
        }
        BasicAWSCredentials credentials = new BasicAWSCredentials(key, secret);
       ClientConfiguration configuration = new ClientConfiguration();
        // Up to four retries, a 60-second connect timeout and a 300-second socket timeout. These
        // longer limits apply only to the download client, not to the size check.
        configuration.setMaxErrorRetry(4);
        configuration.setConnectionTimeout(60000);
        configuration.setSocketTimeout(300000);
        AmazonS3Client s3 = new AmazonS3Client(credentials, configuration);
        // The client built above, carrying the adapter's key and secret, signs the requests, while
        // AWSMobileClient supplies the rest of the configuration.
        TransferUtility transferUtility = TransferUtility.builder()
                .context(mContext)
                .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                .s3Client(s3)
                .build();

        final String finalMyfile = myfile;
        // Starts the transfer at once; its state and progress arrive through the listener set
        // below.
        final TransferObserver observer = transferUtility.download(BUCKET_NAME,myfile,file);
        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // After completion it posts a notification, asks the media scanner to index the
                // file, then tries to open it. Any failure in that block is only printed, for
                // example when no installed app handles the file type.
                if (TransferState.COMPLETED == state) {
                    isDownloadStart = false;
                    progressDialog.dismiss();
                    sendNotification(downloadsPath +"/"+ finalMyfile , fileExtension,  "", "Downloaded at Nactus/" + finalMyfile);
                    try {
                        File file = new File(downloadsPath +"/"+ finalMyfile);
                        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                        MimeTypeMap myMime = MimeTypeMap.getSingleton();
                        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
                        Log.d("my_ext", ext);
                        String mimeType = myMime.getMimeTypeFromExtension(fileExtension);
                        Log.d("my_type", String.valueOf(mimeType));

                        if (mimeType == null) {
                            mimeType = "*/*";
                        }

                        Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
                        // getUriForFile needs a provider declared with the authority package name
                        // plus ".provider" whose paths cover the Nactus folder. Otherwise it
                        // throws and the file is not opened.
                        Uri uri = FileProvider.getUriForFile(mContext, mContext
                                .getApplicationContext()
                                .getPackageName() + ".provider", file);
                        notificationIntent.setDataAndType(uri, mimeType);
                        notificationIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mContext.startActivity(notificationIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (state == TransferState.FAILED) {
                    isDownloadStart = false;
                    progressDialog.dismiss();
                    Toast.makeText(mContext, "Failed to download", Toast.LENGTH_SHORT).show();
                } else if (state == TransferState.CANCELED) {
                    isDownloadStart = false;
                    progressDialog.dismiss();
                    Toast.makeText(mContext, "download cancelled", Toast.LENGTH_SHORT).show();
                } else if (state == TransferState.WAITING_FOR_NETWORK) {
                    isDownloadStart = false;
                    progressDialog.dismiss();
                    Toast.makeText(mContext, "No Internet Access", Toast.LENGTH_SHORT).show();
                    observer.cleanTransferListener();
                }
            }

            @Override
            public void onProgressChanged(int id, long current, long total) {
                // Turns the byte counts into a percentage: current 512 of total 2048 gives 0.25,
                // and the dialog shows 25.
                float valueFloat = current / (float) total;
                progressDialog.setProgress((int) (valueFloat * 100f));
            }

            @Override
            public void onError(int id, Exception ex) {
                // Errors are only logged here; the dialog and flag are handled by the state
                // changes above.
                Log.d("my_error", String.valueOf(ex.getMessage()));
            }
        });
    }
    /**
     * Posts a high-importance, auto-cancelling notification with sMessage as both its short and
     * expanded text and the default notification sound. The extension only feeds the logged MIME
     * lookup.
     */
    private void sendNotification(String file, String extension,  String myFileName, String sMessage) {
        File downloadedFile = new File(file);
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        String ext = MimeTypeMap.getFileExtensionFromUrl(downloadedFile.getName());
        Log.d("my_ext",  ext);
        String mimeType = myMime.getMimeTypeFromExtension(extension);
        Log.d("my_type", String.valueOf(mimeType));

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        String NOTIFICATION_CHANNEL_ID = mContext.getString(R.string.notification_channel_id);
        // Channels exist only on API 26 and up. Creating one again with the same id does not add a
        // second channel, so calling this on every download is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Nactus", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The current time in milliseconds, cast to int, is used as the notification id, so each
        // download gets its own notification instead of replacing the last one.
        int m=(int) System.currentTimeMillis();
        Uri alarmSound =   RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext,NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("Nactus")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(sMessage))
                .setAutoCancel(true)
                .setContentText(sMessage)
                .setSound(alarmSound);

        notificationManager.notify(m, builder.build());
    }
    /**
     * Compares canonical paths, which resolve ".." parts and symbolic links. The separator added
     * to the folder path stops a sibling such as "Nactus2" from matching "Nactus". For example,
     * the name "../a.pdf" resolves next to the folder, fails the prefix test and returns false. An
     * IOException also returns false.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * True only for MEDIA_MOUNTED; storage mounted read-only or absent returns false.
     */
    public static boolean isSDCardPresent() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * Reads the size of the item's S3 object in the background. Back on the main thread it then
     * either starts the download, asks first when a local copy has the same size, or shows an
     * error.
     */
    private class CheckFileLenght extends AsyncTask<String, String, String> {
        StudyMaterialItem studyMaterialItem;
        public CheckFileLenght( StudyMaterialItem mcalculateFileLenght ) {
            this.studyMaterialItem = mcalculateFileLenght;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String strFlag = "fail";
            try {
                // Removes backslashes the same way downloadFromAWS does, so both steps use the
                // same object key.
                String awsFileName = studyMaterialItem.getFile_name().replace("\\","");
                BasicAWSCredentials credentials = new BasicAWSCredentials(key, secret);
                // This client uses the default client configuration, not the retry and timeout
                // settings of the download client.
                AmazonS3Client s3 = new AmazonS3Client(credentials);
                // Sends the metadata request. The call on the following line sends a second
                // request only to log the content length.
                awsfileSIZE = s3.getObjectMetadata(BUCKET_NAME, awsFileName).getInstanceLength();
                Log.d("myfileSize",awsfileSIZE+"");
                Log.d("myfileSize1",s3.getObjectMetadata(BUCKET_NAME, awsFileName).getContentLength()+"");
                // Only a size above zero gives "Success". An empty object, a missing object or any
                // exception, such as a network error, leaves "fail".
                if(awsfileSIZE > 0) { strFlag = "Success"; }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return strFlag;
        }

        @Override
        protected void onPostExecute(String strResult) {

            // A failed check, or a key that became null, goes to the error dialog in the else
            // branch.
            if (strResult.equalsIgnoreCase("Success") && key != null) {
                try {
                    String awsFileNames = studyMaterialItem.getFile_name().replace("\\","");
                    File myfile = new File(Environment.getExternalStorageDirectory() +"/Nactus/");
                    File file = new File(myfile, awsFileNames);
                    // length() is 0 for a missing file. The exists check plus the exact size match
                    // means any local copy of a different size, such as a partial earlier
                    // download, is downloaded again without asking.
                    long filesize = file.length();
                    if(file.exists() && awsfileSIZE == filesize)
                    {
                        // Cleared before the prompt, so other rows can start their own checks
                        // while it is open. Ok starts the download directly without checking the
                        // size again.
                        isDownloadStart = false;
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage("You've already downloaded this file. Re-download will consume extra data. Do you still want to download it?")
                                .setCancelable(false)
                                .setPositiveButton("Ok",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,	int id)
                                            {
                                                downloadFromAWS(studyMaterialItem.getFile_name(),studyMaterialItem.getFile_extension());
                                            }
                                        })
                                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,	int id)
                                    {
                                        dialog.cancel();

                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    else
                    {
                        // No matching local copy, so the download starts at once and
                        // isDownloadStart stays set until the transfer ends.
                        downloadFromAWS(studyMaterialItem.getFile_name(),studyMaterialItem.getFile_extension());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Clears the flag so the user can try again. The dialog's OK button only closes
                // it.
                isDownloadStart = false;
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("There is some issue. We have noted issue...please try after sometime [Error-v107]")
                        .setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }
}
