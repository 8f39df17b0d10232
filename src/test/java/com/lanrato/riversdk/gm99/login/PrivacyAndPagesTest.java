/*
 * Checks the privacy-policy dialog that the login screen shows when GameServerStub is set to ask
 * for it, and the links on the login and register views that open web pages. Views are found by
 * resource name through view(screen, root, name), either in the activity content or in a dialog's
 * decor view, and are clicked directly. Opened pages are checked through the URL of the last
 * started intent.
 */
package com.lanrato.riversdk.gm99.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import com.gm99.newseal.GameTest;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.gm99.login.prefs.LoginDao;
import com.lanrato.riversdk.gm99.login.view.PrivacyDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import gameserver.GameServerStub;

/**
 * The privacy dialog when the server asks for it; the terms, privacy and forgot-password pages.
 */
public class PrivacyAndPagesTest extends GameTest {

    @Test
    public void privacyDialogShowsUntilAgreed() throws Exception {
        // The notice is turned on before launch(); await then blocks until LoginDao holds the
        // show-privacy flag, so the login screen opened next finds it.
        GameServerStub.setPrivacyNotice(true);
        launch();
        await(() -> LoginDao.getInstance().isShowPrivacy(game));

        SDKLoginActivity screen = loginScreen();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        WebView page = view(screen, root, "wvContent");
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("privacypolicy"));
        // Confirming must store the agreement in LoginDao and leave the login screen open rather
        // than finish it.
        view(screen, root, "btnConfirm").performClick();
        assertTrue(LoginDao.getInstance().isAgreePrivacy(game));
        assertFalse(screen.isFinishing());

        // The count of shown dialogs is compared before and after the login screen opens again,
        // which proves that an agreed policy is not asked a second time.
        int shown = ShadowDialog.getShownDialogs().size();
        loginScreen();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void termsPrivacyAndForgotPasswordPagesOpen() throws Exception {
        launch();
        SDKLoginActivity screen = loginScreen();
        view(screen, content(screen), "ivQuestion").performClick();
        assertTrue(startedUrl().contains("forgot_pwd"));

        // The register view opens as a dialog, so its links are looked up in that dialog's decor
        // view instead of the activity content.
        view(screen, content(screen), "btnOpenRegister").performClick();
        View register = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        view(screen, register, "tvService").performClick();
        assertTrue(startedUrl().contains("termsofuse"));
        view(screen, register, "tvPrivacy").performClick();
        assertTrue(startedUrl().contains("privacypolicy"));
    }
}
