/*
 * Runs a multiple-choice quiz from question data passed in the launching intent, then posts the
 * score to a ranking server and closes. onCreate loads the extras and wires the buttons. Each
 * correct tap adds points and calls showNextQuestion, which picks an unused question from the
 * current phase band and fills the header and the four buttons. A wrong tap, or getting past the
 * fifteenth question, calls submitScore. submitScore sets a flag that blocks further taps and
 * finishes the activity whether the POST succeeds or fails.
 */
package com.quaberix.am_motion;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The request queue is static, so one queue is shared by every instance of this activity.
 */
public class QuizActivity extends AppCompatActivity {
    // Volley's request queue
    private static RequestQueue requestQueue;

    // Layout
    private Button answerButton1;
    private Button answerButton2;
    private Button answerButton3;
    private Button answerButton4;
    private TextView headerTextView;
    private TextView pointsTextView;

    // App variables
    private ArrayList<String> questions;
    /**
     * Flat list holding four answer texts per question: question i's options sit at indices i*4 to
     * i*4+3.
     */
    private ArrayList<String> answers;
    /**
     * Phase code per question, parallel to questions; showNextQuestion draws only "E", "I" or "A"
     * entries depending on how many questions have been shown.
     */
    private ArrayList<String> phases;
    /**
     * Per question, the number (1 to 4) of the button holding the right answer, matched against
     * the tapped button in the click listener.
     */
    private ArrayList<Integer> correctAnswers;
    /**
     * Indices already shown, so no question repeats; seeded from the "random" extra when it is
     * present, else empty.
     */
    private ArrayList<Integer> usedIndices;
    /**
     * Index of the question on screen; the click listener looks up its correct answer with it.
     */
    private int currentIndex;
    private Random random = new Random();
    /**
     * Raised by 20 per correct answer, so fifteen correct answers give 15 × 20 = 300.
     */
    private int points;
    /**
     * Counts questions shown, not answered: showNextQuestion increments it after displaying each
     * one and uses it to choose the phase band.
     */
    private int answeredCount;
    /**
     * Sent as id_token alongside the score.
     */
    private String token;
    /**
     * Once true, answer taps are ignored.
     */
    private boolean scoreSubmitted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);

        // Created only on the first launch and reused by later instances, since the field is
        // static.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);

        answeredCount = 0;

        // Configure buttons and TextViews
        answerButton1 = findViewById(R.id.answer1);
        answerButton2 = findViewById(R.id.answer2);
        answerButton3 = findViewById(R.id.answer3);
        answerButton4 = findViewById(R.id.answer4);
        headerTextView = findViewById(R.id.HeaderTextView);
        headerTextView.setMinLines(2); // Reserve at least two lines of height for the question
        pointsTextView = findViewById(R.id.PointsTextView);

        // Get questions, answers, correct answers and phases from last activity
        Bundle b = getIntent().getExtras();
        // Without extras nothing is loaded and no question is displayed.
        if (b != null) {
            token = b.getString("token");
            questions = b.getStringArrayList("questions");
            answers = b.getStringArrayList("answers");
            correctAnswers = b.getIntegerArrayList("correct_answer");
            phases = b.getStringArrayList("phase");
            usedIndices = b.getIntegerArrayList("random");
            if (usedIndices == null)
                usedIndices = new ArrayList<>();

            // Display the first question
            currentIndex = random.nextInt(questions.size());
            showNextQuestion();
        }

        points = 0;

        // Button's onClick
        View.OnClickListener buttonListener = new View.OnClickListener() {
            public void onClick(View v) {
                // The quiz is over once the score is on its way
                if (scoreSubmitted)
                    return;
                // The tapped button must be the one whose number (1 to 4) equals correctAnswer;
                // any other tap counts as wrong.
                int correctAnswer = correctAnswers.get(currentIndex);
                if ((v == answerButton1 && correctAnswer == 1) ||
                        (v == answerButton2 && correctAnswer == 2) ||
                        (v == answerButton3 && correctAnswer == 3) ||
                        (v == answerButton4 && correctAnswer == 4)) {

                    // Update points and view
                    points += 20;
                    pointsTextView.setText(getString(R.string.quiz_points, points));
                    Toast.makeText(QuizActivity.this, R.string.quiz_correct, Toast.LENGTH_SHORT).show();

                    // Show next question
                    showNextQuestion();
                } else {
                    // Wrong answer
                    Toast.makeText(QuizActivity.this, R.string.quiz_wrong, Toast.LENGTH_SHORT).show();

                    // The player releases itself when playback completes.
                    final MediaPlayer gameOver = MediaPlayer.create(getApplicationContext(), R.raw.error);
                    gameOver.setOnCompletionListener(MediaPlayer::release);
                    gameOver.start();

                    // Submit the score and return to menu activity
                    submitScore();
                }
            }
        };

        answerButton1.setOnClickListener(buttonListener);
        answerButton2.setOnClickListener(buttonListener);
        answerButton3.setOnClickListener(buttonListener);
        answerButton4.setOnClickListener(buttonListener);

        // Onclick for acronyms button
        findViewById(R.id.acronism).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(QuizActivity.this);
                builder.setTitle(R.string.dialog_acronyms_title);
                builder.setMessage(R.string.dialog_acronyms_body);
                builder.setPositiveButton(R.string.dialog_close, null);
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Onclick for explanation button
        findViewById(R.id.explanation).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(QuizActivity.this);
                builder.setMessage(R.string.dialog_explanation_body);
                builder.setPositiveButton(R.string.dialog_close, null);
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    // Check if current index has already been used
    private boolean isCurrentIndexUsed() {
        // Linear scan; the int == Integer comparison unboxes each entry, so values are compared
        // rather than references.
        for (int i = 0; i < usedIndices.size(); i++) {
            if (currentIndex == usedIndices.get(i))
                return true;
        }
        return false;
    }

    // Show next question
    private void showNextQuestion() {
        // Allows fifteen questions: answeredCount runs 0 to 14 here, and the call after the
        // fifteenth question submits the score instead.
        if (answeredCount < 15) {
            currentIndex = random.nextInt(questions.size());
            // First 5 questions
            if (answeredCount < 5) {
                // Redraws at random until the index has the band's phase and is not already in
                // usedIndices; counts 0–4 take "E", 5–9 take "I" and 10–14 take "A". For example,
                // for the sixth question answeredCount is 5, so the "I" branch runs.
                while (!phases.get(currentIndex).equals("E") || (phases.get(currentIndex).equals("E") && isCurrentIndexUsed()))
                    currentIndex = random.nextInt(questions.size());
            // 6 to 10
            } else if (answeredCount > 4 && answeredCount < 10) {
                while (!phases.get(currentIndex).equals("I") || (phases.get(currentIndex).equals("I") && isCurrentIndexUsed()))
                    currentIndex = random.nextInt(questions.size());
            // Above 10
            } else if (answeredCount > 9) {
                while (!phases.get(currentIndex).equals("A") || (phases.get(currentIndex).equals("A") && isCurrentIndexUsed()))
                    currentIndex = random.nextInt(questions.size());
            }
            // Recorded before display so later draws skip it.
            usedIndices.add(currentIndex);

            // Set TextViews
            headerTextView.setText(questions.get(currentIndex));
            // Answers come from the flat list at currentIndex*4 onward; for example, index 2 uses
            // entries 8, 9, 10 and 11.
            answerButton1.setVisibility(View.GONE);
            answerButton1.setText(answers.get(currentIndex*4));
            answerButton1.setVisibility(View.VISIBLE);
            answerButton2.setVisibility(View.GONE);
            answerButton2.setText(answers.get(currentIndex*4+1));
            answerButton2.setVisibility(View.VISIBLE);
            answerButton3.setVisibility(View.GONE);
            answerButton3.setText(answers.get(currentIndex*4+2));
            answerButton3.setVisibility(View.VISIBLE);
            answerButton4.setVisibility(View.GONE);
            answerButton4.setText(answers.get(currentIndex*4+3));
            answerButton4.setVisibility(View.VISIBLE);

            // Runs only at the start of a new band: answeredCount is 5 or 10 here, before the
            // increment, which is when the sixth and eleventh questions are shown.
            if (answeredCount % 5 == 0 && answeredCount > 0) {
                MediaPlayer aplausos = MediaPlayer.create(this, R.raw.aplausos);
                aplausos.setOnCompletionListener(MediaPlayer::release);
                aplausos.start();
            }

            // Incremented after display, so the band checks above use the count of earlier
            // questions.
            answeredCount++;
        } else {
            // Reached only after all fifteen questions were answered correctly.
            Toast.makeText(getApplicationContext(), R.string.quiz_finished, Toast.LENGTH_SHORT).show();

            // Submit the score and return to menu activity
            submitScore();
        }
    }

    // Submit final score and return to menu activity
    private void submitScore() {
        // Set before queuing so the answer listener ignores taps while the request is in flight.
        scoreSubmitted = true;
        // POSTs the score as form parameters; both the success and the error listener call finish,
        // so the quiz closes whatever the server returns.
        StringRequest rankingRequest = new StringRequest(Request.Method.POST, "https://www.quiz-ranking.example/scriptsapp/insertranking.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Response
                Log.d("Ranking", response);

                finish();
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Error
                        if (error.networkResponse != null)
                            Log.d("Ranking", new String(error.networkResponse.data));

                        Toast.makeText(QuizActivity.this, R.string.quiz_error_upload, Toast.LENGTH_LONG).show();

                        // Get rid of activity and return to menu activity
                        finish();
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> headers = new HashMap<>();
                headers.put("Accept", "text/plain");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // token and points are read when Volley builds the body; scoreSubmitted keeps
                // points from changing in the meantime.
                Map<String, String> params = new HashMap<>();
                params.put("id_token", token);
                params.put("points", String.valueOf(points));
                return params;
            }

        };

        requestQueue.add(rankingRequest);
    }
}
