package co.quarevio.hometv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.AppTestCase;
import co.quarevio.hometv.R;

/** J1 launch and J2 deep link, from the launcher activity as Android starts it. */
public class ProxyActivityTest extends AppTestCase {

    @Test
    public void launchIdentifiesTheDeviceAndShowsTheLoginForm() {
        start(null);

        LoginActivity login = waitForActivity(LoginActivity.class);
        waitFor("identify", () -> AppData.sessionId);
        assertNotNull(AppData.dbTemplateUrl);
        assertTrue(AppData.epgMiniDbUrl.startsWith("http://127.0.0.1:8089/"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        assertTrue(visibleTexts(login).contains("Login"));
    }

    @Test
    public void deepLinkToAChannelOpensItInThePlayerAfterLogin() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("hometv://watch#/linear/2")));

        logIn("ana", "1001", "ana2026");

        MainActivity player = waitForActivity(MainActivity.class);
        assertEquals(2L, player.getIntent().getLongExtra("channelId", 0));
    }
}
