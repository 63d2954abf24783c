/*
 * Starts itself from the constructor, so creating an instance is the whole call: the optional wait
 * dialog shows first, doInBackground encodes params and makes the request, and onPostExecute
 * closes the dialog before calling the listener with the result and the caller's code. A non-200
 * status and a thrown exception both end in null. An AsyncTask runs only once, so calling
 * execute() on an instance afterwards would throw.
 */
package com.pws.rest;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pws.rest.listener.AsyncTaskCompleteListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import pws.nactus.util.Constants;

/**
 * Posts the params form-encoded to the API server (Constants.BASE_URL) in the background and hands
 * the body, or null when the request fails, to the listener on the main thread.
 */
public class RequestCall extends AsyncTask<Void, Void, String> {

    private final HashMap<String, String> params;
    private final AsyncTaskCompleteListener<String> listener;
    /**
     * Passed back unchanged with the result, so one listener serving several requests can tell
     * them apart.
     */
    private final int code;
    /**
     * Stays null when showLoader is false; onPostExecute checks for that.
     */
    private ProgressDialog progressDialog;

    public RequestCall(Context context, HashMap<String, String> params, Object unused,
                       AsyncTaskCompleteListener<String> listener, int code) {
        this(context, params, unused, listener, code, true);
    }

    public RequestCall(Context context, HashMap<String, String> params, Object unused,
                       AsyncTaskCompleteListener<String> listener, int code, boolean showLoader) {
        this.params = params;
        this.listener = listener;
        this.code = code;
        if (showLoader) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        // THREAD_POOL_EXECUTOR rather than AsyncTask's serial default lets several requests be in
        // flight at once instead of queueing behind each other.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) body.append('&');
                // Null values go out as empty strings, and pairs follow HashMap order, not
                // insertion order; e.g. action=login and id=null encode as "action=login&id=" or
                // "id=&action=login".
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(Constants.BASE_URL).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any other status, 201 included, returns null without reading the body, just as a
            // failure does.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the body in 4096-byte chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            Log.e("RequestCall", "request " + params.get("action") + " failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                // dismiss() can throw once the dialog's window is gone; the catch keeps the
                // listener call below from being skipped.
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        listener.onTaskComplete(result, code);
    }
}
