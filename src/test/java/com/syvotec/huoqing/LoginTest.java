package com.syvotec.huoqing;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Login and account jobs, from the app's screens, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        AppHost.bindKey();
    }

    @Test
    public void passwordLoginOpensMainAndWrongPasswordShowsServerMessage() throws Exception {
        Activity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        login.findViewById(R.id.smoothCheckBox).performClick();
        login.findViewById(R.id.changeLoginTypeBtn).performClick();
        ((EditText) login.findViewById(R.id.phoneEdit)).setText("13800000001");
        ((EditText) login.findViewById(R.id.pwdEdit)).setText("wrong");
        login.findViewById(R.id.actionBtn).performClick();
        AppHost.waitFor("the server's message", () -> ShadowToast.getLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.pwdEdit)).setText("123456");
        login.findViewById(R.id.actionBtn).performClick();
        AppHost.waitFor("MainActivity", () -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", AppHost.storage().getString("user_id", ""));
    }
}
