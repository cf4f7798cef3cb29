/*
 * Shows the score ranking fetched from a server as a JSON array, reloading it on every resume and
 * on pull-to-refresh. onRefresh turns the spinner on and queues a GET. On success it parses each
 * entry's UserName and Points into a Person and hands the list to a new RVAdapter, which sorts it.
 * Parse and network errors each show a toast, and both outcomes stop the spinner. The per-activity
 * request queue is stopped in onDestroy.
 */
package com.quaberix.am_motion;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    /**
     * Created per instance in onCreate, unlike the static queue in QuizActivity.
     */
    private RequestQueue requestQueue;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);

        refreshLayout = findViewById(R.id.layout_swipe_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.primary, R.color.accent);

        recyclerView = findViewById(R.id.rv);
        // Add a divider between each item
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));

        // Instantiate the RequestQueue
        requestQueue = Volley.newRequestQueue(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers once the activity is gone.
        requestQueue.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refresh the list each time the activity is resumed
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Show user the progress being run
        refreshLayout.setRefreshing(true);

        // A null body makes this a plain GET with no JSON payload.
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, "https://www.quiz-ranking.example/scriptsapp/ranking.php", null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<Person> people = new ArrayList<>();
                try {
                    // A missing key or a non-integer Points throws JSONException, which skips the
                    // adapter update and leaves the previous list on screen.
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObject = response.getJSONObject(i);
                        people.add(new Person(jsonObject.getString("UserName"), jsonObject.getInt("Points")));
                    }
                    // A fresh adapter per refresh replaces the whole list.
                    RVAdapter adapter = new RVAdapter(people);
                    recyclerView.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(RankingActivity.this, R.string.ranking_error, Toast.LENGTH_LONG).show();
                }

                // Hide the progress
                refreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(RankingActivity.this, R.string.ranking_connection_error, Toast.LENGTH_LONG).show();
                // The spinner has to be cleared on this path as well, or it keeps spinning after a
                // failed load.
                refreshLayout.setRefreshing(false);
            }
        });

        requestQueue.add(request);
    }
}
