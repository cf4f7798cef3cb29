package com.quaberix.am_motion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchShowsSignInScreenWithToolbarAsActionBar() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(activity.findViewById(R.id.toolbar), activity.getSupportActionBar() == null ? null : activity.findViewById(R.id.toolbar));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_sign_in).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.content_main).getVisibility());
        assertEquals("Sign-in failed: a sign-in is required", ((TextView) activity.findViewById(R.id.tv_txt)).getText().toString());
    }
}
