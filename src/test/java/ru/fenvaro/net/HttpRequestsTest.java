/*
 * Tests HttpRequests.post and postReversed against StandInServer, using a JsonResponseHandler
 * subclass that stores the result and the thread that received it. Called from the main looper,
 * post delivers the parsed JSON reply on the main looper. Called from a plain thread, it delivers
 * on that thread before returning. postReversed sends a PUT, which the server refuses with 501.
 */
package ru.fenvaro.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.fenvaro.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestsTest {
    /**
     * Request body: an API key and a single event of type 1.
     */
    private static final String OPEN = "{\"api_key\":\"k\",\"events\":[{\"type\":1}]}";

    /** Records what reached the handler and on which thread. */
    static class Recorder extends JsonResponseHandler {
        /**
         * Atomic because the callback may write it on another thread while the test thread polls
         * it in waitFor.
         */
        final AtomicReference<Object> result = new AtomicReference<>();
        Thread thread;

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            thread = Thread.currentThread();
            result.set(response);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
            thread = Thread.currentThread();
            // A failure is stored as "status body" so that one string carries both for the
            // assertions.
            result.set(statusCode + " " + response);
        }
    }

    /**
     * Posts OPEN as JSON to the cache URL, choosing postReversed when reversed is true, and
     * returns the URL used.
     */
    private static String post(boolean reversed, Recorder recorder) throws Exception {
        String url = StandInServer.url() + "/ads/applications/cache?";
        ByteArrayEntity entity = new ByteArrayEntity(OPEN.getBytes("UTF-8"));
        if (reversed) HttpRequests.postReversed(null, url, entity, "application/json", recorder);
        else HttpRequests.post(null, url, entity, "application/json", recorder);
        return url;
    }

    @Test
    public void postFromTheMainLooperAnswersThereWithTheParsedGzipReply() throws Exception {
        Recorder recorder = new Recorder();
        post(false, recorder);
        StandInServer.waitFor(() -> recorder.result.get() != null);

        // A call made from the main looper is answered on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), recorder.thread);
        JSONObject session = ((JSONObject) recorder.result.get()).getJSONObject("response").getJSONObject("session");
        assertTrue(session.getString("session_id").startsWith("s"));
    }

    @Test
    public void postFromAPlainThreadAnswersOnThatThreadBeforeReturning() throws Exception {
        Recorder recorder = new Recorder();
        Thread worker = new Thread(() -> {
            try {
                post(false, recorder);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        worker.start();
        // The 10-second limit bounds the wait; since the answer arrives on the worker before post
        // returns, result is already set once join ends.
        worker.join(10000);

        assertSame(worker, recorder.thread);
        assertTrue(recorder.result.get() instanceof JSONObject);
    }

    @Test
    public void postReversedSendsAPut() throws Exception {
        Recorder recorder = new Recorder();
        post(true, recorder);
        StandInServer.waitFor(() -> recorder.result.get() != null);

        // The stand-in serves POST and GET only, and names the method that it refuses.
        String answer = (String) recorder.result.get();
        // The answer must start with "501 " and name 'PUT'; the full answer is the assertion
        // message if it fails.
        assertTrue(answer, answer.startsWith("501 ") && answer.contains("'PUT'"));
    }
}
