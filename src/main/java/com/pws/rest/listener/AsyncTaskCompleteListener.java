package com.pws.rest.listener;

/**
 * Receives the body of a finished API request (null when it failed), with the caller's request code.
 */
public interface AsyncTaskCompleteListener<T> {
    void onTaskComplete(T result, int code);
}
