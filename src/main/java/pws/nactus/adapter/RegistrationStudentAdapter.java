/*
 * Lists a tutor's pending student registration requests and lets the tutor approve (map) or reject
 * each one for one or more classes. Tapping a row opens an action menu. Map and reject go through
 * a class picker when the student has several classes, then a Yes/No confirmation, then an
 * "updatemap" RequestCall whose reply comes back to onTaskComplete under a numeric flag. The
 * fields pos, sentClassIds and classes_size are set along that path and read in the reply to
 * decide between dropping the row and reloading the list. getStudentListRequest reloads the list
 * under flag 4.
 */
package pws.nactus.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.reflect.TypeToken;
import com.pws.rest.RequestCall;
import com.pws.rest.listener.AsyncTaskCompleteListener;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pws.nactus.R;
import pws.nactus.dto.RegistrationDTO;
import pws.nactus.dto.UserDTO;
import pws.nactus.holders.MapStudentHolder;
import pws.nactus.util.CommonUtil;

public class RegistrationStudentAdapter extends RecyclerView.Adapter implements AsyncTaskCompleteListener<String> {
    private Context context;
    private ArrayList<RegistrationDTO> users;
    private int userId;
    /**
     * The indexes 0, 1 and 2 of these entries are the which values handled by the row menu's
     * switch.
     */
    private String[] rowActions = {"Map student", "Reject Request", "Call"};
    /**
     * Gets an analytics event when Ok is pressed in a multi-class picker.
     */
    Tracker mTracker;


    /**
     * pos, sentClassIds and classes_size carry one row action through to its server reply. Starting
     * a second action before the reply arrives overwrites them.
     */
    int pos;
    String sentClassIds;
    int classes_size;

    RegistrationStudentAdapter reg_adapter;

    public RegistrationStudentAdapter(Context context, ArrayList<RegistrationDTO> users,
                                      int user_id,Tracker mTracker) {
        this.context = context;
        this.users = users;
        this.userId = user_id;
        this.mTracker=mTracker;
    }
    /**
     * Asks the server for this tutor's unmapped students; the reply arrives in onTaskComplete
     * under flag 4, which replaces users and redraws.
     */
    public void getStudentListRequest() {
        HashMap<String, String> fieldsMap = new HashMap<String, String>();
        fieldsMap.put("action", "tutorUnmapedStudent");
        fieldsMap.put("tutor_id", String.valueOf(userId));
        new RequestCall(context, fieldsMap, null, this, 4);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_student_item_new, parent, false);

        return new MapStudentHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only builds MapStudentHolder.
        MapStudentHolder mapHolder = (MapStudentHolder) holder;
        mapHolder.studentName.setText(users.get(position).getName());


        // Each row's id, name, phone, image and position are stored as view tags keyed by string
        // resource ids.
        holder.itemView.setTag(R.string.id, users.get(position).getId());
        holder.itemView.setTag(R.string.name, users.get(position).getName());
        holder.itemView.setTag(R.string.phone, users.get(position).getMobile());
        holder.itemView.setTag(R.string.image, users.get(position).getImage());
        holder.itemView.setTag(R.string.position, position);
        // Both a null and an empty email show "N/A".
        if (users.get(position).getEmail() != null && users.get(position).getEmail().length() != 0) {
            mapHolder.emailName.setText(users.get(position).getEmail());
        } else {
            mapHolder.emailName.setText("N/A");
        }
        mapHolder.contactNo.setText(users.get(position).getOrg_mobile());

        // The image is loaded only when a URL is present, resized to a square of the
        // load_small_image dimension.
        if (users.get(position).getImage() != null) {
            Picasso.with(context).load(users.get(position).getImage()).resize(
                    (int) context.getResources().getDimension(R.dimen.load_small_image),
                    (int) context.getResources().getDimension(R.dimen.load_small_image)
            ).into(mapHolder.circularImageView);
        }


        if (users.get(position).getClass_title() != null) {
            mapHolder.className.setText(users.get(position).getClass_title());
        }

        mapHolder.main_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Stores the tapped row so the menu choice and the later server reply act on
                    // it; position is the index captured when this row was bound.
                    pos = position;
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            context,
                            android.R.style.Theme_Holo_Light_Dialog);

                    builder.setTitle("Nactus");
                    builder.setItems(rowActions, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // 0 maps the student, 1 rejects the request and 2 calls the stored
                            // mobile number.
                            switch (which) {
                                case 0:
                                    connectUserToClass(users.get(pos));

                                    break;
                                case 1:


                                    rejectRequest(users.get(pos));

                                    break;
                                case 2:
                                    if (users != null && users.get(position).getOrg_mobile() != null) {
                                        // Without CALL_PHONE the permission is requested with code
                                        // 26 and this tap places no call; the context must be an
                                        // Activity for that cast. ACTION_CALL dials at once
                                        // instead of opening the dialer.
                                        if (ContextCompat.checkSelfPermission(context,
                                                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions((Activity) context,
                                                    new String[]{Manifest.permission.CALL_PHONE},
                                                    26);
                                            return;
                                        }
                                        Intent in = new Intent(Intent.ACTION_CALL);
                                        in.setData(Uri.parse("tel:" + users.get(position).getOrg_mobile()));
                                        context.startActivity(in);
                                    } else {
                                        CommonUtil.showOkDialog(context, "Nactus", "Contact number not available.");
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });

                    final AlertDialog dialog = builder.create();

                    // The dialog window gets a transparent background so only the Holo dialog
                    // content is drawn.
                    dialog.getWindow().setBackgroundDrawableResource(
                            android.R.color.transparent);
                    dialog.show();
                } catch (Exception e) {
                }

            }
        });

    }

    /**
     * With several classes the tutor ticks the ones to reject in a dialog; with exactly one its id
     * goes straight to disconnectUser. A null classes list does nothing. classes_size is set to
     * the student's total class count so the reply can tell a full rejection from a partial one.
     */
    private void rejectRequest(final RegistrationDTO user) {
        if (user.getClasses() != null) {
            if (user.getClasses().size() > 1) {
                final String[] classes_t = new String[user.getClasses().size()];
                // The dialog updates this array in place as items are ticked, so the listener
                // below reads the current state of every box, not only the one just changed.
                final boolean[] classes = new boolean[classes_t.length];
                for (int i = 0; i < classes_t.length; i++) {
                    classes_t[i] = user.getClasses().get(i).getTitle();
                }

                classes_size = user.getClasses().size();
                // Nothing is ticked when the dialog opens, so no earlier value is sent on Ok.
                user.setDob(null);

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                builder.setTitle("Select class to reject request");
                builder.setMultiChoiceItems(classes_t, classes, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i, boolean selected) {
                        // The comma separated ids of the checked classes are kept in the dob field
                        StringBuilder classIds = new StringBuilder();
                        // Example: for classes with ids 7, 9 and 12, ticking the first and third
                        // builds "7,12", with the comma added only between ids.
                        for (int j = 0; j < classes_t.length; j++) {
                            if (classes[j] == true) {
                                if (classIds.toString().length() != 0) {
                                    classIds.append(",");
                                }
                                classIds.append(user.getClasses().get(j).getId());
                            }
                        }
                        // Rebuilt on every change, so dob always holds the complete selection;
                        // null when nothing is ticked.
                        user.setDob(classIds.length() == 0 ? null : classIds.toString());
                    }
                });
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        // If nothing is ticked, dob is null; the confirmation still opens, but its
                        // Yes only shows a toast.
                        disconnectUser(user.getStudent_id(), userId, user.getDob());
                        // Sent when Ok is pressed, before the user confirms Yes in disconnectUser.
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setLabel("Registration Reject")
                                .setCategory("Registration Reject")
                                .setAction("Registration Reject")
                                .build());

                    }
                });
                android.support.v7.app.AlertDialog alert = builder.create();
                alert.show();
            } else {

                // A single class means classes_size is 1 and one id is sent, so a successful reply
                // removes the row.
                classes_size = 1;
                disconnectUser(user.getStudent_id(), userId, String.valueOf(user.getClasses().get(0).getId()));
            }
        }
    }

    /**
     * Asks for confirmation, then sends updatemap with status "0" under flag 5. sentClassIds is set
     * even if the user answers No; only the reply handlers read it.
     */
    public void disconnectUser(final int student_id, final int user_id, final String classIds) {
        sentClassIds = classIds;

        try {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
            builder.setMessage("Are you sure you want to reject this request from class?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // A null classIds means no class was ticked in the picker, so no request is
                    // sent.
                    if (classIds != null) {

                        HashMap<String, String> fieldsMap = new HashMap<String, String>();
                        fieldsMap.put("action", "updatemap");
                        fieldsMap.put("class_id", classIds);
                        fieldsMap.put("student_id", String.valueOf(student_id));
                        fieldsMap.put("tutor_id", String.valueOf(user_id));
                        fieldsMap.put("status", "0");

                        // Flag 5 sends the reply to the reject branch of onTaskComplete.
                        new RequestCall(context, fieldsMap, null, RegistrationStudentAdapter.this, 5);
                        dialog.cancel();

                    } else {
                        Toast.makeText(context, "Please select class first", Toast.LENGTH_LONG).show();
                    }

                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            android.support.v7.app.AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {

        }


    }


    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Static, so it keeps the user whose multi-class connect picker was opened last, beyond the
     * life of this adapter.
     */
    public static RegistrationDTO userDTO_c;

    /**
     * Mirrors rejectRequest for approval: a picker when the student has several classes, a direct
     * call with the only class id otherwise, and nothing when classes is null.
     */
    private void connectUserToClass(final RegistrationDTO user) {
        if (user.getClasses() != null) {
            if (user.getClasses().size() > 1) {
                final String[] classes_t = new String[user.getClasses().size()];
                userDTO_c = user;
                classes_size = user.getClasses().size();
                // Cleared so an Ok with no boxes ticked sends null and not an earlier selection.
                user.setDob(null);

                final boolean[] classes = new boolean[classes_t.length];
                for (int i = 0; i < classes_t.length; i++) {
                    classes_t[i] = user.getClasses().get(i).getTitle();
                }

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);


                builder.setTitle("Select class to connect");


                builder.setMultiChoiceItems(classes_t, classes, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i, boolean selected) {
                        // The comma separated ids of the checked classes are kept in the dob field
                        StringBuilder classIds = new StringBuilder();
                        for (int j = 0; j < classes_t.length; j++) {
                            if (classes[j] == true) {
                                if (classIds.toString().length() != 0) {
                                    classIds.append(",");
                                }
                                classIds.append(user.getClasses().get(j).getId());
                            }
                        }
                        // Rebuilt from the whole checked array on every change, so dob always
                        // holds the complete current selection or null.
                        user.setDob(classIds.length() == 0 ? null : classIds.toString());
                    }
                });
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        // Passes dob, so the ids ticked when Ok was pressed are what the
                        // confirmation sends.
                        connectUser(user.getStudent_id(), userId, user.getDob());
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setLabel("Registration Approve")
                                .setCategory("Registration Approve")
                                .setAction("Registration Approve")
                                .build());
                    }

                });
                android.support.v7.app.AlertDialog alert = builder.create();
                alert.show();
            } else {
                classes_size = 1;
                connectUser(user.getStudent_id(), userId, String.valueOf(user.getClasses().get(0).getId()));
            }
        }
    }

    /**
     * Asks for confirmation, then sends updatemap with status "1" under flag 3. sentClassIds is
     * stored before the dialog shows, so it holds these ids even if the tutor answers No.
     */
    public void connectUser(final int student_id, final int user_id, final String classIds) {

        try {

            sentClassIds = classIds;
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
            builder.setMessage("Are you sure you want to connect this student in class?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (classIds != null) {

                        HashMap<String, String> fieldsMap = new HashMap<String, String>();
                        fieldsMap.put("action", "updatemap");
                        fieldsMap.put("class_id", classIds);
                        fieldsMap.put("student_id", String.valueOf(student_id));
                        fieldsMap.put("tutor_id", String.valueOf(user_id));
                        fieldsMap.put("status", "1");

                        new RequestCall(context, fieldsMap, null, RegistrationStudentAdapter.this, 3);
                        dialog.cancel();

                    } else {
                        Toast.makeText(context, "Please select class first", Toast.LENGTH_LONG).show();
                    }

                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            android.support.v7.app.AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {

        }


    }

    /**
     * Handles every server reply for this adapter, chosen by the flag passed to RequestCall: 4
     * reloads the list, 3 and 5 handle map and reject replies, 1 and 2 handle generic status and
     * list replies.
     */
    @Override
    public void onTaskComplete(String result, int requestFlag) {
        switch (requestFlag) {

            case 4:
                System.out.println("tutorUnmapedStudent:-" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Here status is read as an int; on 1 the "student" array is parsed into a new
                    // users list and redrawn. Otherwise an alert is shown and the current list is
                    // left as it was.
                    if (object.getInt("status") == 1) {

                        final Type listType_user = new TypeToken<ArrayList<RegistrationDTO>>() {
                        }.getType();

                        users = CommonUtil.getGson().fromJson(
                                object.getJSONArray("student").toString(),
                                listType_user);
                        reg_adapter = new RegistrationStudentAdapter(context, users,
                                userId,mTracker);
                        notifyDataSetChanged();
                    } else {
                        CommonUtil.errorAleart(context,
                                context.getResources().getString(
                                        R.string.app_name),
                                "Registration request not available."
                        );
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }


                break;
            case 1:
                try {
                    JSONObject object = new JSONObject(result);
                    // Any reply with a boolean status shows its message; the rows are redrawn only
                    // when status is true.
                    if (object.getBoolean("status")) {
                        notifyDataSetChanged();
                    }
                    CommonUtil.errorAleart(context,
                            context.getResources().getString(
                                    R.string.app_name),
                            object.getString("message"));
                } catch (JSONException e) {

                    e.printStackTrace();
                }
                break;
            case 2:


                try {
                    JSONObject object = new JSONObject(result);
                    // On status 1 the list is replaced from "student"; otherwise the server
                    // message is shown and the list is emptied so no stale rows remain.
                    if (object.getInt("status") == 1) {

                        final Type listType_user = new TypeToken<ArrayList<UserDTO>>() {
                        }.getType();

                        users = CommonUtil.getGson().fromJson(
                                object.getJSONArray("student").toString(),
                                listType_user);

                        notifyDataSetChanged();

                    } else {

                        CommonUtil.errorAleart(context,
                                context.getResources().getString(
                                        R.string.app_name),
                                object.getString("message"));
                        users = new ArrayList<RegistrationDTO>();
                        notifyDataSetChanged();

                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }

                break;
            case 3:
                System.out.println("map_status:-" + result);

                // Any exception while handling this reply, including a body that is not valid
                // JSON, is caught and dropped without a message to the user.
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("status")) {
                        Toast.makeText(context, object.getString("message"), Toast.LENGTH_LONG).show();
                        // If every class was sent, the row is removed; otherwise the list is
                        // fetched again. Example: with 3 classes, sending "7,12" gives 2 ids,
                        // which is not 3, so the list is reloaded; with 1 class, one id equals
                        // classes_size 1 and the row at pos is removed.
                        String[] classCount = sentClassIds.split(",");
                        if (classCount.length == classes_size) {
                            users.remove(pos);
                           notifyDataSetChanged();

                        } else {
                            this.getStudentListRequest();
                        }
                        // Broadcasts ACTION_NEW_MAPED with the number of classes sent and the
                        // student's total class count, so any receiver can update itself.
                        Intent intent = new Intent();
                        intent.putExtra("count", classCount.length);
                        intent.putExtra("class_size", classes_size);

                        intent.setAction("ACTION_NEW_MAPED");

                        context.sendBroadcast(intent);
                    } else {
                        Toast.makeText(context, object.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {

                }

                break;


            // Same handling as flag 3 for a reject reply: the row goes when all of the student's
            // classes were sent, and the list reloads otherwise.
            case 5:
                System.out.println("map_status:-" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("status")) {
                        Toast.makeText(context, object.getString("message"), Toast.LENGTH_LONG).show();
                        // Relies on sentClassIds still holding the ids from the request that
                        // produced this reply.
                        String[] classCount = sentClassIds.split(",");
                        if (classCount.length == classes_size) {
                            users.remove(pos);
                           notifyDataSetChanged();

                        } else {
                            this.getStudentListRequest();
                        }

                        Intent intent = new Intent();
                        intent.putExtra("count", classCount.length);
                        intent.putExtra("class_size", classes_size);
                        intent.setAction("ACTION_NEW_MAPED");
                        context.sendBroadcast(intent);

                    } else {
                        Toast.makeText(context, object.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {

                }

                break;

        }
    }

}
