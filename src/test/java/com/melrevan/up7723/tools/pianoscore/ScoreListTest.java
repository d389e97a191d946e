/*
 * Robolectric tests of the score panel, driven the way AppHost drives the app, with a TestApi
 * server answering the app's list requests. Every test starts from the same state: overlay
 * permission granted, FloatingServer bound, the launcher activity resumed, the floating icon
 * tapped and page 1 of 21 rows shown. Tests then swap TestApi.reply to shape the server's answers
 * and read the requests it recorded, next to the list, the score text and the panel's buttons on
 * the activity and the server. The helpers at the end count rows, fetch the newest request and
 * scroll to the last row.
 */
package com.melrevan.up7723.tools.pianoscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.overlay.ScoreItemClickListener;

import com.melrevan.up7723.tools.floatserver.server.FloatingServer;
import com.melrevan.up7723.tools.painoscore.ymzx.R;
import com.melrevan.up7723.tools.pianoscore.bean.PianoScoreListBean;

import host.AppHost;
import host.TestApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.security.Permission;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ScoreListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestApi api;
    private FloatingServer server;
    private MainActivity activity;

    /** Starts the app with the permission held and opens the panel on page 1. */
    @Before
    public void openThePanel() throws Exception {
        // Created first so the server is listening at api_base_url before the app asks for page 1;
        // the wait for 21 rows below depends on its default reply.
        api = new TestApi();
        ShadowSettings.setCanDrawOverlays(true);
        // Bound before the launcher starts, so the app's own bind to FloatingServer gets this
        // service's binder.
        server = AppHost.bindFloatingServer();
        activity = (MainActivity) AppHost.startLauncher();
        AppHost.runLooper(600);
        AppHost.tapFloatingIcon(server);
        // 21 is one full page from TestApi's default reply.
        AppHost.runUntil(() -> rows() == 21);
        // Empties the queue of started activities, so a test reading getNextStartedActivity sees
        // only what its own taps start; the final assertNull of the panel-button test relies on
        // this.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the home screen that onResume opened
        }
    }

    @After
    public void stopApi() {
        // Stops the HTTP server so the next test's TestApi can listen on the same host and port.
        api.close();
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilAShortPage() throws Exception {
        // Holds every reply until counted down, keeping the page 2 request in flight; once at zero
        // it no longer blocks, so page 3 is answered at once.
        CountDownLatch pageTwoHeld = new CountDownLatch(1);
        api.reply = form -> {
            try {
                pageTwoHeld.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Page 3 gets a short page of 5 rows, every other page a full 21.
            return TestApi.rows(form.get("page").equals("3") ? 5 : 21);
        };
        scrollToTheEnd();
        // Scrolling to the end again while page 2 is still loading asks for nothing more.
        activity.scoreList.scrollToPosition(0);
        AppHost.runLooper(100);
        scrollToTheEnd();
        pageTwoHeld.countDown();
        // One full page added to the first: 21 + 21 = 42.
        AppHost.runUntil(() -> rows() == 42);
        assertEquals("2", lastRequest().get("page"));
        scrollToTheEnd();
        // 42 + 5 = 47, and the short page ends paging.
        AppHost.runUntil(() -> rows() == 47);
        scrollToTheEnd();
        // The three requests are pages 1, 2 and 3: neither the scroll made while page 2 was
        // loading nor the one after the short page sent another.
        assertEquals(3, api.requests.size());
    }

    @Test
    public void aFailedRequestEndsPaging() throws Exception {
        // A body whose code is 500 rather than 0.
        api.reply = form -> "{\"code\":500,\"msg\":\"busy\"}";
        scrollToTheEnd();
        // Waits for the page 2 request and for loading to clear, so the next scroll meets the
        // stopped state and not the busy one.
        AppHost.runUntil(() -> api.requests.size() == 2 && !activity.getLoading());
        api.reply = form -> TestApi.rows(21);
        scrollToTheEnd();
        // Even with a good reply ready, page 2 is not asked for again and the list keeps its 21
        // rows.
        assertEquals(2, api.requests.size());
        assertEquals(21, rows());
    }

    @Test
    public void searchShowsTheMatchesForTheTrimmedWordsAndClearReloadsPageOne() throws Exception {
        View clear = server.panelView.findViewById(R.id.btn_del);
        activity.getSearchInput().setText("  score 2 ");
        // Any text in the search box shows the clear button.
        assertEquals(View.VISIBLE, clear.getVisibility());
        api.reply = form -> TestApi.rows(3);
        server.panelView.findViewById(R.id.btn_search).performClick();
        AppHost.runUntil(() -> rows() == 3);
        Map<String, String> search = lastRequest();
        assertEquals("s", search.get("action"));
        // Leading and trailing spaces are trimmed, the inner one kept.
        assertEquals("score 2", search.get("search_word"));
        assertEquals("1", search.get("page"));
        assertEquals("100", search.get("list_rows"));

        activity.getSearchInput().setText("   ");
        server.panelView.findViewById(R.id.btn_search).performClick();
        // Gives a request time to arrive; the count staying at 2 (page 1 and the search) shows a
        // blank search sends none.
        AppHost.runLooper(300);
        assertEquals(2, api.requests.size());

        api.reply = form -> TestApi.rows(21);
        clear.performClick();
        assertEquals("", activity.getSearchInput().getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        // Waiting for 21 rows tells the reloaded page 1 apart from the 3 search matches.
        AppHost.runUntil(() -> rows() == 21);
        assertEquals("gl", lastRequest().get("action"));
        assertEquals("1", lastRequest().get("page"));
    }

    @Test
    public void aTitleShowsItsScoreAndBackShowsTheListThenExits() throws Exception {
        activity.scoreList.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(View.GONE, activity.scoreList.getVisibility());
        assertEquals(View.VISIBLE, activity.scoreText.getVisibility());
        // Content "1|2|3" from TestApi.rows, each separator shown as three spaces.
        assertEquals("1   2   3", activity.scoreText.getText().toString());
        assertEquals("返回", activity.backButton.getText().toString());
        // Index 1 of getCompoundDrawables is the top drawable, in left, top, right, bottom order.
        assertEquals(R.drawable.back, shadowOf(activity.backButton.getCompoundDrawables()[1]).getCreatedFromResId());

        activity.backButton.performClick();
        assertEquals(View.VISIBLE, activity.scoreList.getVisibility());
        assertEquals(View.GONE, activity.scoreText.getVisibility());
        assertEquals("退出", activity.backButton.getText().toString());
        assertEquals(R.drawable.exit, shadowOf(activity.backButton.getCompoundDrawables()[1]).getCreatedFromResId());

        // System.exit is turned into an exception so the test process survives the exit tap;
        // checkPermission is emptied so every other check, including restoring the previous
        // manager, passes.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.backButton.performClick();
            fail("the relabelled button did not end the process");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void scoreTextReplacesEverySeparatorAndKeepsTheOldTextForEmptyContent() {
        // Each of the three separators becomes three spaces, at the ends as well as between
        // letters.
        assertEquals("   a   b   ", scoreTextFor("|a|b|"));
        assertEquals("a b", scoreTextFor("a b"));
        // Order matters: empty and null content leave the text set by the line above.
        assertEquals("a b", scoreTextFor(""));
        assertEquals("a b", scoreTextFor(null));
    }

    @Test
    public void panelButtonsHideShareDownloadAndLetTheSearchBoxTakeTyping() {
        server.panelView.findViewById(R.id.tv_share).performClick();
        // The share tap starts a chooser; the ACTION_SEND intent rides in its EXTRA_INTENT, and
        // its text is TestApi's share_tool.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("share me", share.getStringExtra(Intent.EXTRA_TEXT));

        server.panelView.findViewById(R.id.tv_download).performClick();
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download tap opens TestApi's more_tool address.
        assertEquals("http://more.example/", download.getDataString());

        server.panelView.findViewById(R.id.et_search).performClick();
        // Tapping the search box clears FLAG_NOT_FOCUSABLE on the panel window, so it can take
        // keyboard input.
        assertEquals(0, server.wmPanelParams.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        server.panelView.findViewById(R.id.tv_min).performClick();
        assertEquals(View.GONE, server.panelView.getVisibility());
        // Minimising starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private String scoreTextFor(String content) {
        PianoScoreListBean.PianoScoreBean bean = new PianoScoreListBean.PianoScoreBean();
        bean.content = content;
        // Calls the row listener directly with a bean holding only the given content, passing no
        // view.
        new ScoreItemClickListener((PianoScoreAdapter) activity.scoreList.getAdapter(), bean).onClick(null);
        return activity.scoreText.getText().toString();
    }

    private int rows() {
        return activity.scoreList.getAdapter().getItemCount();
    }

    private Map<String, String> lastRequest() {
        return api.requests.get(api.requests.size() - 1);
    }

    /** Flings the list to its last row, as a user would, and lets it settle. */
    private void scrollToTheEnd() throws InterruptedException {
        // 1000 ms of looper time lets the smooth scroll finish and the list's scroll handling run
        // before the caller checks rows or requests.
        activity.scoreList.smoothScrollToPosition(rows() - 1);
        AppHost.runLooper(1000);
    }
}
