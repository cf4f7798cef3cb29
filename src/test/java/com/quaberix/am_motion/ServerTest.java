package com.quaberix.am_motion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The jobs that talk to the server stand-in, through MainActivity as the manifest starts it
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    /**
     * Rebuilt before each test by launch.
     */
    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        Host.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Host.stopServer();
    }

    @Before
    public void launch() {
        // ShadowMediaPlayer needs media info for each source. This provider gives every source a
        // length of 100 ms with no preparation delay.
        Host.registerMedia();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Signs in as the player, taps the quiz button and waits up to ten seconds for the started
     * intent, which appears only once the questions are in. The one-slot array lets the lambda
     * keep the intent it polled.
     */
    private Intent startQuiz(String player) throws Exception {
        main.findViewById(R.id.btn_sign_in).performClick();
        Host.answerSignIn(main, player, null);
        main.findViewById(R.id.button6).performClick();
        Intent[] started = new Intent[1];
        Host.idleUntil(10000, () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void upload(String player, int points) throws Exception {
        HttpsURLConnection post = (HttpsURLConnection)
                new URL("https://www.quiz-ranking.example/scriptsapp/insertranking.php").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("id_token=" + new GoogleSignInAccount(player, "", null).getIdToken()
                    + "&points=" + points).getBytes());
        }
        assertEquals(200, post.getResponseCode());
    }

    @Test
    public void launchCachesDownloadedQuestions() throws Exception {
        // The cache is compared with the served file after it has been parsed and printed again by
        // JSONArray. The app must therefore store that compact form, not whitespace copied from
        // the file.
        Host.idleUntil(10000, () -> main.questions != null);
        JSONArray served = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/questions.json"))));
        assertEquals(served.toString(), new String(Files.readAllBytes(main.getFileStreamPath("questions").toPath())));
    }

    @Test
    public void startQuizOpensQuizWithTokenAndDownloadedLists() throws Exception {
        Intent quiz = startQuiz("Ada Lovelace");
        assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
        // Host makes the email from the name by turning spaces into dots, so this account gives
        // the same token as the one the picker returned.
        assertEquals(new GoogleSignInAccount("Ada Lovelace", "Ada.Lovelace@example.com", null).getIdToken(),
                quiz.getStringExtra("token"));
        assertEquals(15, quiz.getStringArrayListExtra("questions").size());
        // Four answers per question, so 15 questions give 60.
        assertEquals(60, quiz.getStringArrayListExtra("answers").size());
        assertEquals(15, quiz.getIntegerArrayListExtra("correct_answer").size());
        assertEquals(15, quiz.getStringArrayListExtra("phase").size());
    }

    @Test
    public void fifteenRightAnswersGoThroughThePhasesAndUpload300() throws Exception {
        List<String> phases = Host.play(startQuiz("Grace Hopper"), 15);
        assertEquals(List.of("E", "E", "E", "E", "E", "I", "I", "I", "I", "I", "A", "A", "A", "A", "A"), phases);
        assertEquals("Quiz finished!", ShadowToast.getTextOfLatestToast());
        assertTrue(new String(Files.readAllBytes(Host.RANKING.toPath()))
                .contains("{\"UserName\":\"Grace Hopper\",\"Points\":300}"));
    }

    @Test
    public void wrongAnswerUploadsPointsSoFar() throws Exception {
        // Two right answers make 40 points before the wrong one, and Host taps the wrong answer a
        // second time while the score uploads.
        Host.play(startQuiz("Alan Turing"), 2);
        assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());
        // The condition never holds, so this always waits the full half second.
        Host.idleUntil(500, () -> false); // for an upload of the second tap
        String ranking = new String(Files.readAllBytes(Host.RANKING.toPath()));
        assertTrue(ranking.contains("{\"UserName\":\"Alan Turing\",\"Points\":40}"));
        // The first and last positions of the name are equal, so the player is listed only once
        // and the second tap did not add an entry.
        assertEquals(ranking.indexOf("Alan Turing"), ranking.lastIndexOf("Alan Turing"));
    }

    @Test
    public void quizDialogsShowTheirTexts() throws Exception {
        // QuizActivity is built from the intent that startQuiz recorded.
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, startQuiz("Ada Lovelace")).setup().get();
        // Each help button opens a dialog whose android.R.id.message view must hold that button's
        // string resource.
        quiz.findViewById(R.id.acronism).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(quiz.getString(R.string.dialog_acronyms_body),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        quiz.findViewById(R.id.explanation).performClick();
        assertEquals(quiz.getString(R.string.dialog_explanation_body),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void rankingListsPeopleByPointsWithMedalsAndRefreshes() throws Exception {
        // Empties the shared ranking, since earlier tests may have added entries.
        Files.write(Host.RANKING.toPath(), "[]".getBytes());
        upload("Bea", 60);
        upload("Cai", 200);
        upload("Dan", 20);
        upload("Eve", 100);
        main.findViewById(R.id.button5).performClick();
        RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = ranking.findViewById(R.id.rv);
        SwipeRefreshLayout refresh = ranking.findViewById(R.id.layout_swipe_refresh);
        // The four scores were uploaded in mixed order, so this waits for the load and expects
        // them sorted by points, highest first.
        Host.idleUntil(10000, () -> !refresh.isRefreshing());
        String[] rows = {"1 Cai 200", "2 Eve 100", "3 Bea 60", "4 Dan 20"};
        int[] medals = {R.drawable.ic_medal_gold, R.drawable.ic_medal_silver, R.drawable.ic_medal_bronze};
        for (int i = 0; i < rows.length; i++) {
            RVAdapter.RankingViewHolder row = (RVAdapter.RankingViewHolder) list.findViewHolderForAdapterPosition(i);
            assertEquals(rows[i], row.positionView.getText() + " " + row.nameView.getText() + " " + row.pointsView.getText());
            // The first three rows carry gold, silver and bronze backgrounds, and the fourth has
            // none.
            if (i < 3) assertEquals(medals[i], shadowOf(row.positionView.getBackground()).getCreatedFromResId());
            else assertNull(row.positionView.getBackground());
        }

        // Fay's 280 is added, so the next refresh must show five rows.
        upload("Fay", 280);
        ranking.onRefresh();
        Host.idleUntil(10000, () -> !refresh.isRefreshing());
        assertEquals(5, list.getAdapter().getItemCount());

        // An entry without Points cannot be read. The error toast must show, and the spinner must
        // still stop.
        Files.write(Host.RANKING.toPath(), "[{\"UserName\":\"Gus\"}]".getBytes());
        ranking.onRefresh();
        Host.idleUntil(10000, () -> !refresh.isRefreshing());
        assertEquals("The ranking could not be read", ShadowToast.getTextOfLatestToast());
        assertFalse(refresh.isRefreshing());
    }
}
