/*
 * Drives MainActivity under Robolectric with no quiz server answering. It checks the sign-in
 * screen, and signing in and out through the account picker that Host answers. It checks the
 * messages shown for failed sign-ins and failed connections, what the quiz and ranking buttons do
 * offline, and how the information pages open with and without a Custom Tabs provider. Each test
 * calls launch first, so activity holds the running MainActivity that the helpers read. Waits on
 * network or loading work go through Host.idleUntil, which idles the main looper until a condition
 * holds or the time runs out.
 */
package com.quaberix.am_motion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import saschpe.android.customtabs.CustomTabsHelper;

// MainActivity as the manifest starts it, with no server answering
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The Custom Tabs test pauses this same controller later, so the activity it checks must be
     * the one set up here.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    /**
     * Stays null until launch runs, and every helper below reads its views from it.
     */
    private MainActivity activity;

    /**
     * setup creates, starts and resumes the activity. It is returned as well as stored, so a test
     * can chain findViewById on it.
     */
    private MainActivity launch() {
        return activity = controller.setup().get();
    }

    /**
     * Reads the status line, where sign-in, sign-out and connection results are written.
     */
    private String status() {
        return ((TextView) activity.findViewById(R.id.tv_txt)).getText().toString();
    }

    /**
     * Both conditions must hold. A screen with both parts visible, or neither, counts as signed
     * out.
     */
    private boolean signedIn() {
        return activity.findViewById(R.id.content_main).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.content_sign_in).getVisibility() == View.GONE;
    }

    /**
     * The profile item on the toolbar menu. Tests read its visibility, and its icon, which holds
     * the account photo after sign-in.
     */
    private MenuItem profile() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_profile);
    }

    /**
     * Writes a real 8 by 8 PNG into the files directory, so the photo URI given to the picker
     * points at a file that can be loaded. It then taps sign-in, answers as the given account and
     * waits up to five seconds for the icon.
     */
    private void signInWithPhoto() throws Exception {
        File photo = new File(activity.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The quality argument, 100, has no effect on PNG, which is lossless.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.btn_sign_in).performClick();
        Host.answerSignIn(activity, "Ada Lovelace", Uri.fromFile(photo).toString());
        // If five seconds pass without an icon, the loop just stops, and the caller's assertions
        // report the failure.
        Host.idleUntil(5000, () -> profile().getIcon() != null);
    }

    @Test
    public void launchShowsSignInScreenWithToolbarAsActionBar() {
        // The launch itself tries a silent sign-in. With no account stored, the status already
        // shows the required-sign-in failure before any tap.
        launch();
        assertEquals("AM Motion", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertFalse(signedIn());
        assertEquals("Sign-in failed: a sign-in is required", status());
    }

    @Test
    public void signInShowsMainContentAndRoundPhoto() throws Exception {
        launch();
        signInWithPhoto();
        assertTrue(signedIn());
        assertTrue(profile().isVisible());
        // The photo must be made into a circular RoundedBitmapDrawable. Any other drawable fails
        // this cast.
        assertTrue(((RoundedBitmapDrawable) profile().getIcon()).isCircular());
        // a new launch signs in silently
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This second activity gets no picker answer, so the account chosen in the first one must
        // be remembered across instances.
        assertTrue(signedIn());
    }

    @Test
    public void signOutAndRevokeReturnToSignInScreen() throws Exception {
        launch();
        // Each item leaves the app signed out, so every pass signs in again before using it. Both
        // items must end at the same Signed out status with the profile item hidden.
        for (int item : new int[] {R.id.action_sign_out, R.id.action_revoke}) {
            signInWithPhoto();
            shadowOf(activity).clickMenuItem(item);
            // Sign-out is awaited through the profile item turning invisible, for up to five
            // seconds.
            Host.idleUntil(5000, () -> !profile().isVisible());
            assertFalse(signedIn());
            assertEquals("Signed out", status());
            assertFalse(profile().isVisible());
        }
    }

    @Test
    public void failedSignInAndConnectionShowTheirMessages() throws Exception {
        launch();
        activity.findViewById(R.id.btn_sign_in).performClick();
        // A null name makes Host answer with RESULT_CANCELED and no data, which gives the
        // cancelled message.
        Host.answerSignIn(activity, null, null);
        assertEquals("Sign-in failed: the sign-in was cancelled", status());

        // Reflection reaches handleSignInResult directly. This lets the test feed status codes
        // that Host's picker, which only answers OK or cancelled, cannot produce.
        Method handle = MainActivity.class.getDeclaredMethod("handleSignInResult", GoogleSignInResult.class);
        handle.setAccessible(true);
        handle.invoke(activity, new GoogleSignInResult(null, new Status(7)));
        assertEquals("Sign-in failed: a network error occurred", status());
        handle.invoke(activity, new GoogleSignInResult(null, new Status(12500)));
        assertEquals("Sign-in failed: the sign-in could not be completed", status());
        // For this code the status shows a code name rather than a sentence.
        handle.invoke(activity, new GoogleSignInResult(null, new Status(3)));
        assertEquals("Sign-in failed: SERVICE_DISABLED", status());

        // onConnectionFailed is called directly. Each code is expected to write its own text to
        // the same status line.
        activity.onConnectionFailed(new ConnectionResult(2));
        assertEquals("Connection failed: Google Play services must be updated", status());
        activity.onConnectionFailed(new ConnectionResult(12));
        assertEquals("Connection failed: an unknown error occurred", status());
    }

    @Test
    public void withServerDownStartQuizReadsCacheElseShowsError() throws Exception {
        launch();
        // button6 starts the quiz. With nothing cached and no server, the download fails and a
        // toast says so.
        activity.findViewById(R.id.button6).performClick();
        Host.idleUntil(5000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The questions could not be downloaded", ShadowToast.getTextOfLatestToast());

        Files.copy(Paths.get("stubs/server/questions.json"), activity.getFileStreamPath("questions").toPath());
        activity.findViewById(R.id.button6).performClick();
        // Waits until the cached questions are loaded into the activity, then taps again so that
        // the quiz starts with them.
        Host.idleUntil(5000, () -> activity.questions != null);
        activity.findViewById(R.id.button6).performClick();
        Intent quiz = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
        // All 15 questions come from the cached file.
        assertEquals(15, quiz.getStringArrayListExtra("questions").size());

        // a wrong answer's upload fails too
        Host.registerMedia();
        // With right at 0 the first answer is already wrong. The upload that follows fails against
        // the absent server, so its toast is the latest one, even though Wrong answer was shown
        // first.
        Host.play(quiz, 0);
        assertTrue(ShadowToast.showedToast("Wrong answer"));
        assertEquals("The score could not be uploaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withServerDownRankingShowsConnectionError() throws Exception {
        // Robolectric only records started activities, so RankingActivity is built from the
        // recorded intent.
        launch().findViewById(R.id.button5).performClick();
        RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        SwipeRefreshLayout refresh = ranking.findViewById(R.id.layout_swipe_refresh);
        // Waits for the swipe-refresh spinner to stop, then checks that the error toast was shown
        // and that the spinner stays off.
        Host.idleUntil(5000, () -> !refresh.isRefreshing());
        assertEquals("The ranking could not be loaded", ShadowToast.getTextOfLatestToast());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void informationPagesFallBackToViewWithoutProvider() {
        // With no Custom Tabs provider installed, the page opens as a plain VIEW intent with no
        // package, so any browser may take it.
        launch().findViewById(R.id.button2).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertNull(page.getPackage());
        assertEquals("https://www.project-site.example/information/introduction.html", page.getDataString());
        activity.findViewById(R.id.button7).performClick();
        assertEquals("https://www.project-site.example/information/information_on_am.html",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void informationPagesOpenInProviderTabAndResumeBindsPauseUnbinds() {
        // Registers a service that answers the Custom Tabs connection action, so a provider is
        // found and the app binds to it when it starts.
        ComponentName provider = new ComponentName("com.example.browser", "com.example.browser.TabsService");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addServiceIfNotPresent(provider);
        packages.addIntentFilterForService(provider, new IntentFilter(CustomTabsHelper.ACTION_CUSTOM_TABS_CONNECTION));
        launch();
        // Exactly one binding after launch.
        assertEquals(1, shadowOf(activity.getApplication()).getBoundServiceConnections().size());

        activity.findViewById(R.id.button7).performClick();
        Intent tab = shadowOf(activity).getNextStartedActivity();
        // The tab targets the provider's package and carries the styling extras checked below.
        // These are the primary colour toolbar, the page title, a close icon, the default share
        // item and the keep-alive extra.
        assertEquals("com.example.browser", tab.getPackage());
        assertEquals("https://www.project-site.example/information/information_on_am.html", tab.getDataString());
        assertEquals(activity.getResources().getColor(R.color.primary),
                tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
        assertEquals(CustomTabsIntent.SHOW_PAGE_TITLE, tab.getIntExtra(CustomTabsIntent.EXTRA_TITLE_VISIBILITY_STATE, 0));
        assertNotNull(tab.getParcelableExtra(CustomTabsIntent.EXTRA_CLOSE_BUTTON_ICON));
        assertTrue(tab.getBooleanExtra(CustomTabsIntent.EXTRA_DEFAULT_SHARE_MENU_ITEM, false));
        assertNotNull(tab.getParcelableExtra(CustomTabsHelper.EXTRA_KEEP_ALIVE));

        // Pausing through the same controller must release the connection that launch made.
        controller.pause();
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
    }
}
