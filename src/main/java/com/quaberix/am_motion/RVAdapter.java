/*
 * Backs the ranking RecyclerView. The constructor sorts the given people by points, highest first.
 * Each bound row shows the person's name, their points and their 1-based rank, with medal
 * backgrounds on the top three rows.
 */
package com.quaberix.am_motion;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RVAdapter extends RecyclerView.Adapter<RVAdapter.RankingViewHolder> {
    /**
     * Held by reference and sorted in place, so the caller's list is reordered too.
     */
    private List<Person> people;

    RVAdapter(List<Person> people){
        this.people = people;
        // Sort by points in descending order
        Collections.sort(people, new Comparator<Person>() {
            @Override
            public int compare(Person person, Person person2) {
                // Arguments are swapped to get descending order; Integer.compare avoids the
                // overflow a subtraction could hit. Collections.sort is stable, so tied scores
                // keep their input order.
                return Integer.compare(person2.points,person.points);
            }
        });
    }

    static final class RankingViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView pointsView;
        TextView positionView;

        RankingViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            pointsView = itemView.findViewById(R.id.tv_points);
            positionView = itemView.findViewById(R.id.tv_position);
        }
    }

    @NonNull
    @Override
    public RankingViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ranking, viewGroup, false);

        return new RankingViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RankingViewHolder rankingViewHolder, int position) {
        rankingViewHolder.nameView.setText(people.get(position).userName);
        rankingViewHolder.pointsView.setText(String.valueOf(people.get(position).points));
        // Rank is position + 1, so the first row shows 1.
        rankingViewHolder.positionView.setText(String.valueOf(position + 1));

        // Set drawable's according to position
        switch (position) {
            case 0:
                rankingViewHolder.positionView.setBackgroundResource(R.drawable.ic_medal_gold);
                break;
            case 1:
                rankingViewHolder.positionView.setBackgroundResource(R.drawable.ic_medal_silver);
                break;
            case 2:
                rankingViewHolder.positionView.setBackgroundResource(R.drawable.ic_medal_bronze);
                break;
            default:
                // Clearing the background is needed because recycled holders may still carry a
                // medal from an earlier top-three row.
                rankingViewHolder.positionView.setBackground(null);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return people.size();
    }
}
