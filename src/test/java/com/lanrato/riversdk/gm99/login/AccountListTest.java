/*
 * Checks the remembered accounts on the login screen. Two accounts are registered, and the screen
 * opened by sqSDKPresentLoginView shows the newer one, gina, as its account. The list button opens
 * a popup list of both. Deleting gina's row removes her from LoginDao's saved list. Picking fred's
 * row fills his account and password, and the login button then logs him in and closes the screen.
 */
package com.lanrato.riversdk.gm99.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.gm99.newseal.GameTest;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.AccountInfo;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.gm99.login.prefs.LoginDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The login screen offers the remembered accounts: one can be removed, one picked and logged in.
 */
public class AccountListTest extends GameTest {

    /**
     * Finds an account's position by its name, so the test does not rely on list order; an account
     * that is not listed fails the test.
     */
    private static int row(ListAdapter adapter, String account) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (account.equals(((AccountInfo) adapter.getItem(i)).getAccount())) {
                return i;
            }
        }
        throw new AssertionError(account + " not listed");
    }

    @Test
    public void rememberedAccountsCanBeRemovedAndPicked() throws Exception {
        launch();
        register("fred", "pw-fred");
        register("gina", "pw-gina");
        List<Result> results = new ArrayList<Result>();
        api.sqSDKPresentLoginView(game, into(results));
        SDKLoginActivity screen = open(SDKLoginActivity.class);
        View root = content(screen);
        assertEquals("gina", ((EditText) view(screen, root, "etAccount")).getText().toString());

        View listButton = view(screen, root, "ivAccountList");
        assertEquals(View.VISIBLE, listButton.getVisibility());
        listButton.performClick();
        ListView list = view(screen, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "lvAccountList");
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());

        // The row is built through adapter.getView with no view to reuse, and its ivDelete button
        // is clicked.
        view(screen, adapter.getView(row(adapter, "gina"), null, list), "ivDelete").performClick();
        List<AccountInfo> saved = LoginDao.getInstance().getAccountList(screen);
        assertEquals(1, saved.size());
        assertEquals("fred", saved.get(0).getAccount());

        // Fred's position is looked up again after the delete, since removing a row can move the
        // others.
        int fred = row(adapter, "fred");
        // Position and id are both the row index.
        list.performItemClick(adapter.getView(fred, null, list), fred, fred);
        assertEquals("fred", ((EditText) view(screen, root, "etAccount")).getText().toString());
        assertEquals("pw-fred", ((EditText) view(screen, root, "etPassword")).getText().toString());
        view(screen, root, "btnLogin").performClick();

        assertLoginKeys(awaitResult(results));
        assertEquals("fred", UserInformation.getInstance().getAccountName());
        assertTrue(screen.isFinishing());
    }
}
