package ru.fenvaro.net;

import com.loopj.android.http.JsonHttpResponseHandler;

/**
 * Base of the SDK's handlers for JSON replies; the HTTP library parses the body.
 */
public class JsonResponseHandler extends JsonHttpResponseHandler implements ResponseCallback {
}
