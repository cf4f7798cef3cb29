/*
 * Keeps a stack of built activities. Each turn builds the activity that the last action started,
 * if it is in the app, and waits 1.5 seconds. It then pops finished screens, prints the top screen
 * and acts on it. The server runs for the whole session and is stopped in a finally block, even if
 * a step throws.
 */
package com.quaberix.am_motion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The app's start, not a test: Robolectric, its host here, creates Application and the launcher
// activity from the manifest while the server stand-in runs. Each word of -Dsteps is then done on the
// screen shown: a view id to click, menu:ID for a menu item, signin:NAME to answer the account picker
// (signin: alone backs out), or back; after each, what the screen shows is printed.
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        Host.startServer();
        try {
            run();
        } finally {
            Host.stopServer();
        }
    }

    private void run() throws Exception {
        Host.registerMedia();
        Deque<Activity> screens = new ArrayDeque<>();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String step = "launch";
        // The appended end word gives one last turn that builds and prints the screen after the
        // final step without acting. With no steps property, the run is just launch followed by
        // end.
        for (String word : (System.getProperty("steps", "") + " end").trim().split(" +")) {
            // Only intents that name a component in the app's package are built. Other intents,
            // such as a page sent to a browser, are printed. A null intent means the last step
            // started nothing.
            if (next != null && next.getComponent() != null
                    && app.getPackageName().equals(next.getComponent().getPackageName())) {
                screens.push(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get());
            } else if (next != null) {
                System.out.println("started outside the app: " + next + " " + next.getData());
            }
            // The condition never holds, so every turn idles the full 1.5 seconds, which gives
            // network jobs time to finish.
            Host.idleUntil(1500, () -> false);
            while (screens.size() > 1 && screens.peek().isFinishing()) screens.pop();
            print(step, screens.peek());
            Activity screen = screens.peek();
            if (word.startsWith("signin:")) {
                // Seven is the length of signin:, so the rest of the word is the account name.
                // signin: on its own answers with no account.
                Host.answerSignIn(screen, word.length() > 7 ? word.substring(7) : null, null);
            } else if (word.startsWith("menu:")) {
                shadowOf(screen).clickMenuItem(id(word.substring(5)));
            } else if (word.equals("back")) {
                // The finished screen is popped on the next turn.
                screen.finish();
            } else if (!word.equals("end")) {
                // An unknown id name gives id 0, so findViewById returns null and the no-view
                // message is printed.
                View view = screen.findViewById(id(word));
                if (view == null) System.out.println("no view " + word + " on this screen");
                else view.performClick();
            }
            next = shadowOf(screen).getNextStartedActivity();
            step = word;
        }
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private void print(String step, Activity screen) {
        System.out.println("== after " + step + ": " + screen.getClass().getSimpleName()
                + "; cached questions: " + app.getFileStreamPath("questions").length() + " bytes");
        show(screen.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog still returns a dismissed dialog, so isShowing keeps closed ones out of
        // the printout.
        if (dialog != null && dialog.isShowing())
            show(dialog.getWindow().getDecorView(), "  dialog ");
        System.out.println("  last toast: " + ShadowToast.getTextOfLatestToast());
    }

    private void show(View view, String indent) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Views without an id print with an empty name and add no indent, so only named views nest
        // their children deeper.
        String name = view.getId() > 0 ? app.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + name + ": " + ((TextView) view).getText());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            show(((ViewGroup) view).getChildAt(i), name.isEmpty() ? indent : indent + "  ");
    }
}
