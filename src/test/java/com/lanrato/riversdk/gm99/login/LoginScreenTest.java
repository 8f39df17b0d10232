/*
 * Checks the login screen that Unity's Login() opens on a first run: registering through its
 * dialog, the dialog's own checks, a refusal from the server, and account login with a wrong and
 * then a right password. Each test starts with launch(). recordLogin puts a wrapper in place of
 * the game's LOGIN callback, so a test can read each answer while the game still gets it.
 * openRegister opens the register dialog and fills its three fields without submitting. The tests
 * compare what reaches the callback, the server stub, Unity and the user store.
 */
package com.lanrato.riversdk.gm99.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gm99.newseal.GameTest;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.view.SnackBar;
import com.lanrato.riversdk.gm99.login.view.GM99LoginView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import gameserver.GameServerStub;

/**
 * Unity's Login() on a first run opens the login screen; registering and account login on it.
 */
public class LoginScreenTest extends GameTest {

    @Before
    public void setUp() {
        launch();
    }

    /** Records what reaches the game's registered LOGIN callback, passing it on to the game. */
    private static List<Result> recordLogin() {
        // Takes the callback the game already registered before replacing it, so it must be called
        // after that registration, as the tests do after opening the screen.
        final SDKCallback gameCallback = (SDKCallback) SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
        final List<Result> results = new ArrayList<Result>();
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, new SDKCallback() {
            @Override
            public void onResult(int status, Map<String, String> data) {
                // Records first and then forwards, so Unity still gets OnLoginSuccess and the
                // screen still finishes.
                into(results).onResult(status, data);
                gameCallback.onResult(status, data);
            }
        });
        return results;
    }

    private Dialog openRegister(SDKLoginActivity screen, String name, String pwd, String confirm) {
        // Each call clicks btnOpenRegister again and takes the newest dialog, so a failed attempt
        // does not reuse the old fields.
        view(screen, content(screen), "btnOpenRegister").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        ((EditText) view(screen, root, "etRegisterAccount")).setText(name);
        ((EditText) view(screen, root, "etRegisterPassword")).setText(pwd);
        ((EditText) view(screen, root, "etConfirmPassword")).setText(confirm);
        return dialog;
    }

    @Test
    public void firstLoginOpensScreenAndRegisterLogsIn() throws Exception {
        SDKLoginActivity screen = loginScreen();
        // The screen's content view is the GM99 login view.
        assertTrue(content(screen) instanceof GM99LoginView);
        List<Result> results = recordLogin();

        Dialog dialog = openRegister(screen, "alice", "pw123", "pw123");
        view(screen, dialog.getWindow().getDecorView(), "btnRegister").performClick();

        Result result = awaitResult(results);
        assertLoginKeys(result);
        // The registered name goes to /register as loginName.
        assertEquals("alice", GameServerStub.getRequests("/register").get(0).params.get("loginName"));
        JSONObject sent = new JSONObject(awaitUnity("OnLoginSuccess"));
        // Unity gets the callback's userId as uid and its sign as token.
        assertEquals(result.data.get("userId"), sent.getString("uid"));
        assertEquals(result.data.get("sign"), sent.getString("token"));
        // The welcome toast uses a custom view whose tvAccount shows the new account.
        TextView welcome = (TextView) view(screen, ShadowToast.getLatestToast().getView(), "tvAccount");
        assertEquals("alice", welcome.getText().toString());
        assertTrue(screen.isFinishing());
        assertTrue(UserInformation.getInstance().isAuthenticated());
        assertEquals("alice", UserInformation.getInstance().getAccountName());
        assertEquals(result.data.get("userId"), UserInformation.getInstance().getAccountId());
        assertTrue(api.sqSDKhasLogin());
    }

    @Test
    public void registerChecksShowTheirMessageAndSendNothing() throws Exception {
        SDKLoginActivity screen = loginScreen();

        Dialog dialog = openRegister(screen, "", "pw123", "pw123");
        View submit = view(screen, dialog.getWindow().getDecorView(), "btnRegister");
        // An empty name leaves the submit button disabled, and clicking it does nothing.
        assertFalse(submit.isEnabled());
        submit.performClick();

        dialog = openRegister(screen, "carol", "pw123", "pw124");
        view(screen, dialog.getWindow().getDecorView(), "btnRegister").performClick();
        settle();
        // A confirmation that differs from the password shows the cpasswd error toast.
        assertEquals(string(screen, "a1_sdk_error_cpasswd"), ShadowToast.getTextOfLatestToast());

        dialog = openRegister(screen, "carol", "pw123", "pw123");
        // Clicking ivAgree once before submitting leads to the agreement toast instead of a
        // request.
        view(screen, dialog.getWindow().getDecorView(), "ivAgree").performClick();
        view(screen, dialog.getWindow().getDecorView(), "btnRegister").performClick();
        settle();
        assertEquals(string(screen, "a1_dialog_agreement_text"), ShadowToast.getTextOfLatestToast());
        // None of the three attempts reached /register.
        assertTrue(GameServerStub.getRequests("/register").isEmpty());
    }

    @Test
    public void registerRefusedShowsServerMessageAndKeepsDialog() throws Exception {
        SDKLoginActivity screen = loginScreen();
        // carol is registered first, so the same name in the dialog is refused by the server.
        register("carol", "pw123");
        List<Result> results = recordLogin();
        final Dialog dialog = openRegister(screen, "carol", "pw123", "pw123");
        view(screen, dialog.getWindow().getDecorView(), "btnRegister").performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof SnackBar);
        SnackBar bar = (SnackBar) ShadowDialog.getLatestDialog();
        assertTrue(bar.isShowing());
        // The SnackBar's first content child holds the server's message.
        TextView message = (TextView) ((android.view.ViewGroup) bar.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("account already exists", message.getText().toString());
        // After three seconds of idling the SnackBar is gone, but the register dialog stays open,
        // no login answer arrives and the screen stays open.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(bar.isShowing());
        assertTrue(dialog.isShowing());
        assertTrue(results.isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerMessageThenAccountLoginSucceeds() throws Exception {
        register("bob", "secret1");
        List<Result> results = new ArrayList<Result>();
        // Opens the screen through the api with its own callback, not through Login().
        api.sqSDKPresentLoginView(game, into(results));
        SDKLoginActivity screen = open(SDKLoginActivity.class);
        View root = content(screen);
        ((EditText) view(screen, root, "etAccount")).setText("bob");
        ((EditText) view(screen, root, "etPassword")).setText("wrong");
        view(screen, root, "btnLogin").performClick();
        // A wrong password shows the server's message as a toast and leaves the screen open with
        // no answer.
        await(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertTrue(results.isEmpty());

        ((EditText) view(screen, root, "etPassword")).setText("secret1");
        // Fixing the password in the same fields and clicking again logs bob in and closes the
        // screen.
        view(screen, root, "btnLogin").performClick();
        assertLoginKeys(awaitResult(results));
        assertTrue(screen.isFinishing());
        assertEquals("bob", UserInformation.getInstance().getAccountName());
    }
}
