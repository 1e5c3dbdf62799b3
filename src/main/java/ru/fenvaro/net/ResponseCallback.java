package ru.fenvaro.net;

import com.loopj.android.http.ResponseHandlerInterface;

/**
 * The HTTP library's response handler contract under the SDK's own name.
 */
public interface ResponseCallback extends ResponseHandlerInterface {
}
