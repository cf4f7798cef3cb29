package com.quaberix.am_motion;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

// Plays the host's part for the tests and the start: the server stand-in's process, the main looper
// while the network answers, the media that MediaPlayer plays and the device's account picker.
final class Host {
    static final File RANKING = new File("target/ranking.json");
    private static Process server;

    /**
     * Needs -DserverKeystore; without it ProcessBuilder.start throws NullPointerException.
     */
    static void startServer() throws Exception {
        server = new ProcessBuilder("java", "stubs/server/QuizServer.java",
                System.getProperty("serverKeystore"), "stubs/server/questions.json", RANKING.getPath())
                .redirectErrorStream(true).start();
        // Its first line says that it listens, or why it could not
        System.out.println(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
    }

    static void stopServer() throws Exception {
        server.destroy();
        server.waitFor();
    }

    /**
     * Runs the main looper every 20 ms until done holds or millis pass, then once more for tasks
     * the last check left; () -> false just waits the full time.
     */
    static void idleUntil(long millis, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean()
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(getMainLooper()).idle();
        }
        shadowOf(getMainLooper()).idle();
    }

    static void registerMedia() {
        // Any source plays as 100 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    // The account picker answers the sign-in intent with an account, or with none when name is null
    static void answerSignIn(Activity activity, String name, String photo) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent data = name == null ? null : new Intent().putExtra(Auth.SignInApi.EXTRA_NAME, name)
                .putExtra(Auth.SignInApi.EXTRA_EMAIL, name.replace(' ', '.') + "@example.com")
                .putExtra(Auth.SignInApi.EXTRA_PHOTO, photo);
        shadowOf(activity).receiveResult(request,
                name == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    // Answers right the given number of times, then wrong, and taps the last answer again while the
    // score uploads; returns the phases asked
    static List<String> play(Intent quiz, int right) throws Exception {
        QuizActivity activity = Robolectric.buildActivity(QuizActivity.class, quiz).setup().get();
        List<String> questions = quiz.getStringArrayListExtra("questions"), phases = new ArrayList<>();
        int[] buttons = {R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4};
        View last = null;
        // Asks right + 1 questions, at most 15.
        for (int i = 0; i <= right && i < 15; i++) {
            int q = questions.indexOf(((TextView) activity.findViewById(R.id.HeaderTextView)).getText().toString());
            phases.add(quiz.getStringArrayListExtra("phase").get(q));
            // answer is 1-based: answer - 1 is its button, answer % 4 the next one, a wrong one (4
            // wraps to answer1).
            int answer = quiz.getIntegerArrayListExtra("correct_answer").get(q);
            (last = activity.findViewById(buttons[i < right ? answer - 1 : answer % 4])).performClick();
        }
        last.performClick();
        idleUntil(10000, activity::isFinishing);
        assertTrue(activity.isFinishing());
        return phases;
    }
}
