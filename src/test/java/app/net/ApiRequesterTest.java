/*
 * Exercises ApiRequester end to end against TestApi, which records each posted form and answers
 * with a reply the test can swap. Each test starts the app first, so the shared client and the ids
 * in AppConfig and DeviceIdListener are set as in real use. For the same reason, the app's own
 * first list request is requests[0]. A Recorder captures each callback event and the thread it ran
 * on.
 */
package app.net;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Looper;

import com.melrevan.up7723.tools.pianoscore.bean.PianoScoreListBean;
import com.up7723.http.utils.ServiceInterface;

import host.AppHost;
import host.TestApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ApiRequesterTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private TestApi api;

    /** The app starts as it does for its users: it records its ids and installs the client. */
    @Before
    public void startTheApp() throws Exception {
        api = new TestApi();
        AppHost.bindFloatingServer();
        AppHost.startLauncher();
        // Waiting for that first request keeps it from racing the test's own request, which then
        // sits at index 1.
        AppHost.runUntil(() -> api.requests.size() == 1);
    }

    @After
    public void stopApi() {
        api.close();
    }

    @Test
    public void aRequestNamesItsCallCarriesItsParamsAndIdsAndRepliesOnTheMainThread() throws Exception {
        Map<String, Object> params = new HashMap<>();
        // Non-ASCII characters and a space must arrive intact, and the integer page must arrive as
        // its toString.
        params.put("search_word", "春 风");
        params.put("page", 2);
        Recorder callback = send(ServiceInterface.look, params);
        AppHost.runUntil(() -> callback.events.size() == 2);

        Map<String, String> form = api.requests.get(1);
        assertEquals("domain", form.get("model"));
        assertEquals("look", form.get("action"));
        // model, action and version come from ServiceInterface.look, not from params.
        assertEquals("3.0.0", form.get("version"));
        assertEquals("春 风", form.get("search_word"));
        assertEquals("2", form.get("page"));
        assertEquals(String.valueOf(AppConfig.versionCode), form.get("version_code"));
        assertEquals("web", form.get("agent_code"));
        assertEquals(AppConfig.imei, form.get("imei"));
        assertEquals(DeviceIdListener.oaid, form.get("oaid"));
        // Exactly two events must arrive, in order: onStart, then onSuccess on the main thread
        // with the parsed 21 rows.
        assertEquals(List.of("start", "success 21 rows, on main"), callback.events);
    }

    @Test
    public void aReplyThatDoesNotParseAnErrorReplyOrNoServerEndsInOnFinishOnTheMainThread() throws Exception {
        // A body that isn't JSON makes the parse throw inside onResponse.
        api.reply = form -> "<html>busy</html>";
        assertFinishes();
        // Valid JSON with a nonzero code parses but yields no data.
        api.reply = form -> "{\"code\":404,\"msg\":\"unknown\"}";
        assertFinishes();
        // With the server closed the call fails, so onFailure posts the finish.
        api.close();
        assertFinishes();
    }

    private void assertFinishes() throws InterruptedException {
        Recorder callback = send(ServiceInterface.text_tool_gl, new HashMap<>());
        AppHost.runUntil(() -> callback.events.size() == 2);
        // Only onStart and a single onFinish on the main thread may arrive, never onSuccess.
        assertEquals(List.of("start", "finish, on main"), callback.events);
    }

    private Recorder send(ServiceInterface service, Map<String, Object> params) {
        Recorder callback = new Recorder(app);
        ApiRequester.sendRequest(app, service, params, callback);
        return callback;
    }

    /** Records each call and whether it came on the main thread. */
    static final class Recorder extends JsonCallback<PianoScoreListBean> {
        /**
         * A copy-on-write list, so events added on any thread are read safely by the runUntil
         * check.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        Recorder(Context context) {
            // Gson parses the data into PianoScoreListBean, which is why onSuccess can cast the
            // response.
            super(context, PianoScoreListBean.class);
        }

        private static String thread() {
            return Looper.myLooper() == Looper.getMainLooper() ? ", on main" : ", off main";
        }

        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onSuccess(Object resp) {
            events.add("success " + ((PianoScoreListBean) resp).list.size() + " rows" + thread());
        }

        @Override
        public void onFinish() {
            events.add("finish" + thread());
        }
    }
}
