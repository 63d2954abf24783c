/*
 * Hands a file download to the system DownloadManager from a background task and then opens the
 * finished file in another app. The caller's progress dialog is shown and a partial wake lock is
 * held from onPreExecute until onPostExecute. doInBackground builds the file name from title and
 * extension and calls downloadFile, which registers the completion receiver and queues the request
 * for the public Downloads folder. doInBackground returns once the request is queued, not when the
 * download ends. When the system broadcasts completion, the receiver looks up the download by id
 * and, if it succeeded, opens the file through a content URI.
 */
package pws.nactus.MarksModule;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

public class CsvDownloadTask extends AsyncTask<String, Integer, String> {
    private Context context;
    private PowerManager.WakeLock mWakeLock;
    ProgressDialog mProgressDialog;
    String title;
    String extension;
    /**
     * Reacts to every download-complete broadcast while it is registered, not only to this task's
     * download. If the id extra is missing, 0 is passed on as the id.
     */
    BroadcastReceiver attachmentDownloadCompleteReceive = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

                openDownloadedAttachment(context, downloadId);
            }
        }
    };
    public CsvDownloadTask(Context context, ProgressDialog mProgressDialog, String title, String extension) {
        this.context = context;
        this.mProgressDialog = mProgressDialog;
        this.title = title;
        this.extension = extension;
    }
    /**
     * Opens the download only when its status is STATUS_SUCCESSFUL and it has a local URI. A
     * failed or pending download produces no toast and no viewer.
     */
    public  static  void openDownloadedAttachment(final Context context, final long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        // moveToFirst is false when no row has this id, so nothing is opened.
        if (cursor.moveToFirst()) {
            int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String downloadLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            String downloadMimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
            if ((downloadStatus == DownloadManager.STATUS_SUCCESSFUL) && downloadLocalUri != null) {
                openDownloadedAttachment(context, Uri.parse(downloadLocalUri), downloadMimeType);
                Toast.makeText(context, "File downloaded.", Toast.LENGTH_LONG).show();
            }
        }
        cursor.close();
    }

    private static void openDownloadedAttachment(final Context context, Uri attachmentUri, final String attachmentMimeType) {
        if(attachmentUri!=null) {
            // Get Content Uri.
            if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                // FileUri - Convert it to contentUri.
                File file = new File(attachmentUri.getPath());
                attachmentUri =  FileProvider.getUriForFile(context, "pws.nactus.provider", file);

            }
            Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
            openAttachmentIntent.setDataAndType(attachmentUri, attachmentMimeType);
            // Grants the viewing app read access to the content URI. setFlags replaces any flags
            // already on the intent.
            openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(openAttachmentIntent);
            } catch (ActivityNotFoundException e) {
                // Reached when no installed app can handle ACTION_VIEW for this URI and MIME type.
                Toast.makeText(context, "Unable to open file", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Keeps the CPU running while the screen may turn off. onPostExecute releases it, so it is
        // held only while this task runs.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,getClass().getName());
        mWakeLock.acquire();
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread. The queued download carries on in the system service after the
        // dialog is dismissed.
        mWakeLock.release();
        mProgressDialog.dismiss();
        if (result != null)
            Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();

    }
    @Override
    protected String doInBackground(String... url) {
        // Only the first URL is used. The name passed on is the full file name: title "Marks" with
        // extension "csv" gives "Marks.csv".
        downloadFile(context, url[0], title+"."+extension);
        return null;
    }


    /**
     * The title parameter hides the field of the same name and holds the complete file name. Any
     * IllegalStateException is reported with a toast; other exceptions propagate.
     */
    public void downloadFile(Context context, String url, String title) {
        try {
            // A null or empty URL skips the download with no message.
            if (url != null && !url.isEmpty()) {
                Uri uri = Uri.parse(url);
                try {
                    // Unregistering first stops the same receiver from being registered twice on
                    // this context. If it was never registered, Android throws
                    // IllegalArgumentException, which is caught and logged here.
                    if (attachmentDownloadCompleteReceive != null) {
                        context.unregisterReceiver(attachmentDownloadCompleteReceive);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                context.registerReceiver(attachmentDownloadCompleteReceive, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                DownloadManager.Request request = new DownloadManager.Request(uri);
                // The MIME type comes from the URL's extension and may be null when no type is
                // known.
                request.setMimeType(getMimeType(uri.toString()));
                request.setTitle(title);
                request.setDescription("Downloading attachment..");
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // Saves into the public Downloads directory under the given name. This call throws
                // IllegalStateException when external storage or that directory is unusable, and
                // the catch below handles it.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title);
                DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                manager.enqueue(request);
            }
        } catch (IllegalStateException e) {
            // This runs in doInBackground: a toast must be shown from the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Please insert an SD card to download file", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Returns null when MimeTypeMap has no type for the URL's extension. A URL ending in
     * "report.csv", for example, yields the extension "csv" and whatever type the platform
     * registers for it.
     */
    private String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }
}
