/*
 * Follows the float menu over the game from the role report to its end. setUp launches, registers
 * menuhero, grants the overlay permission and clears the record of started activities. enterServer
 * reports the role and waits until LoginDao holds the fetched menu. window finds the menu's views
 * among those added to the window manager, and a null result is how the tests see that a view is
 * gone. The tests cover the get_sdk_param fetch and the first tap, the permission dialog, item
 * clicks with their counts and red-dot clearing, and hiding and showing across pause, logout, a
 * new login and destroy.
 */
package com.lanrato.riversdk.gm99.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.gm99.newseal.GameTest;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.gm99.floatview.view.CircleMenu;
import com.lanrato.riversdk.gm99.floatview.view.FloatView;
import com.lanrato.riversdk.gm99.floatview.view.HiddenBar;
import com.lanrato.riversdk.gm99.floatview.view.MenuItemView;
import com.lanrato.riversdk.gm99.login.prefs.LoginDao;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import gameserver.GameServerStub;

/**
 * The float menu over the game: fetched after the role report, shown, tapped, hidden and shown
 * again, as the game drives it through RiverSDKApi.
 */
public class FloatMenuTest extends GameTest {

    @Before
    public void setUp() throws Exception {
        launch();
        register("menuhero", "pw123");
        // Granted here for every test; the permission test turns it off again before the role
        // report.
        ShadowSettings.setCanDrawOverlays(true);
        // Clears the activities started so far, so nextStarted in a test sees only the starts that
        // follow.
        dropStarted();
    }

    /**
     * Returns the first view of that type in the window manager's list, or null when none is
     * there.
     */
    private <T extends View> T window(Class<T> type) {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(wm);
        for (View view : shadow.getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /** The role report, once the float menu it fetches is saved. */
    private void enterServer() throws Exception {
        reportRole();
        // Waiting on the saved menu instead of on a request makes sure the fetch has finished
        // before any window is looked up.
        await(() -> LoginDao.getInstance().getFloatViewFunInfo(game) != null);
        settle();
        dropStarted();
    }

    /**
     * A down and an up at the same point (20, 20), 50 ms apart with no move between them,
     * delivered straight to the view.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
    }

    @Test
    public void roleReportFetchesSavesAndShowsTheMenuWhichOpensOnTap() throws Exception {
        enterServer();

        // The first execute request after setUp must be the get_sdk_param fetch, and its user must
        // be the registered account.
        GameServerStub.Request fetch = GameServerStub.getRequests("/river_sdk/execute").get(0);
        assertEquals("get_sdk_param", fetch.params.get("action"));
        assertEquals("menuhero", new JSONObject(fetch.params.get("params")).getString("user"));
        FunctionInfo saved = LoginDao.getInstance().getFloatViewFunInfo(game);
        // The saved menu holds five functions, and its page URL points at /page/menu on the
        // server.
        assertEquals(5, saved.getFunction_lists().size());
        assertEquals(GameServerStub.getBaseUrl() + "/page/menu", LoginDao.getInstance().getFloatViewUrl(game));

        FloatView floatView = window(FloatView.class);
        assertEquals(View.VISIBLE, floatView.getVisibility());
        CircleMenu menu = window(CircleMenu.class);
        // Until the logo is tapped, the logo shows and the circle menu is GONE.
        assertEquals(View.GONE, menu.getVisibility());

        tap(floatView);
        // a logo too near the edge first slides to where the menu fits
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.GONE, floatView.getVisibility());
        // Each saved function must have a view tagged with its name in the menu, though the menu's
        // item count may be below five.
        assertTrue(menu.getMenuItemCount() <= 5);
        for (MenuFunctionInfo item : saved.getFunction_lists()) {
            assertNotNull(item.getFUNCTION_NAME(), menu.findViewWithTag(item.getFUNCTION_NAME()));
        }
        await(() -> !GameServerStub.getRequests("/ps.gif").isEmpty());
        // Opening the menu sends a /ps.gif request with e1 "open_window".
        assertEquals("open_window", GameServerStub.getRequests("/ps.gif").get(0).params.get("e1"));
    }

    @Test
    public void withoutOverlayPermissionTheDialogAsksForIt() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        enterServer();

        // Without the permission no logo is added; a dialog asks for the permission, and its
        // positive button opens the overlay settings screen.
        assertNull(window(FloatView.class));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(com.gm99.newseal.R.string.a1_sdk_floatview_apply_permission),
                ((ShadowAlertDialog) Shadow.extract(dialog)).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted().getAction());
    }

    @Test
    public void menuItemsOpenTheirPagesAreCountedAndLoseTheirRedDot() throws Exception {
        enterServer();
        FloatView floatView = window(FloatView.class);
        CircleMenu menu = window(CircleMenu.class);
        // Counts taken before the clicks, so the later asserts look only at the requests those
        // clicks send.
        int clicksBefore = GameServerStub.getRequests("/ps.gif").size();
        int executesBefore = GameServerStub.getRequests("/river_sdk/execute").size();

        MenuItemView account = (MenuItemView) menu.findViewWithTag("Account");
        // Account starts with its red dot shown; after the click the dot is INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, account.findViewWithTag(MenuItemView.RED_POINT).getVisibility());
        floatView.onMenuItemClick("Account", account.getMenuFunctionInfo());
        Intent page = nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The page URL carries the real page in its forward parameter, and that page's role_id
        // must be the reported role.
        String forward = param(page.getStringExtra("URL"), "forward");
        assertTrue(forward, forward.startsWith(GameServerStub.getBaseUrl() + "/page/center?"));
        assertEquals(ROLE_ID, param(forward, "role_id"));
        assertEquals(View.INVISIBLE, account.findViewWithTag(MenuItemView.RED_POINT).getVisibility());
        // the float menu steps aside while the web screen is open
        ActivityController<WebViewActivity> screen = Robolectric.buildActivity(WebViewActivity.class, page).setup();
        assertEquals(View.GONE, floatView.getVisibility());
        screen.pause().stop().destroy();
        assertEquals(View.VISIBLE, floatView.getVisibility());

        MenuItemView website = (MenuItemView) menu.findViewWithTag("Website");
        floatView.onMenuItemClick("Website", website.getMenuFunctionInfo());
        Intent browser = nextStarted();
        // Website does not use the web screen; it opens an ACTION_VIEW intent whose forward page
        // is /page/home.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(param(browser.getDataString(), "forward").startsWith(GameServerStub.getBaseUrl() + "/page/home?"));

        // Two clicks must add exactly two /ps.gif requests and two execute requests.
        await(() -> GameServerStub.getRequests("/ps.gif").size() == clicksBefore + 2
                && GameServerStub.getRequests("/river_sdk/execute").size() == executesBefore + 2);
        List<GameServerStub.Request> clicks = GameServerStub.getRequests("/ps.gif");
        assertEquals("Account", clicks.get(clicksBefore).params.get("e2"));
        assertEquals("account", clicks.get(clicksBefore).params.get("e1"));
        assertEquals("Website", clicks.get(clicksBefore + 1).params.get("e2"));
        // The first new execute request clears the red dot of config_id "1", answers 1, and leaves
        // HAS_RED_POINT "0" on the first saved function.
        GameServerStub.Request clear = GameServerStub.getRequests("/river_sdk/execute").get(executesBefore);
        assertEquals("clear_red_point", clear.params.get("action"));
        assertEquals("1", new JSONObject(clear.params.get("params")).getString("config_id"));
        assertEquals(1, clear.result);
        assertEquals("0", LoginDao.getInstance().getFloatViewFunInfo(game).getFunction_lists().get(0).getHAS_RED_POINT());
    }

    @Test
    public void pauseLogoutAndDestroyHideTheMenuResumeAndTheNextLoginShowItAgain() throws Exception {
        enterServer();
        FloatView floatView = window(FloatView.class);

        // Pausing the game's activity hides the logo, and resuming shows it.
        controller.pause();
        assertEquals(View.GONE, floatView.getVisibility());
        controller.resume();
        assertEquals(View.VISIBLE, floatView.getVisibility());

        // a show asked from another thread that reaches the UI thread after logout does nothing
        Thread other = new Thread(() -> FloatViewManager.getInstance().show(game));
        other.start();
        other.join();
        game.Logout();
        // Logout must send SwitchAccount to Unity and remove the logo, the hidden bar and the
        // saved menu; a later pause and resume does not bring them back.
        awaitUnity("SwitchAccount");
        assertNull(window(FloatView.class));
        assertNull(window(HiddenBar.class));
        assertNull(LoginDao.getInstance().getFloatViewFunInfo(game));
        controller.pause().resume();
        assertNull(window(FloatView.class));

        // the next player's role report brings the menu back, until the game's activity is gone
        register("nexthero", "pw123");
        enterServer();
        assertEquals(View.VISIBLE, window(FloatView.class).getVisibility());
        controller.pause().stop().destroy();
        assertNull(window(FloatView.class));
    }
}
