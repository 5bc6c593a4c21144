/*
 * Adapts a list of strings to a RecyclerView, inflating the platform's one-line list row for each
 * item and setting its text from the string at that position.
 */
package de.callara.froschwanderung;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Shows one text row for each string, as SyncActivity lists the local records.
 */
public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

    /**
     * Kept by reference, not copied; if the caller changes the list, the adapter has to be
     * notified before the RecyclerView shows the change.
     */
    private final List<String> data;

    public MyRecyclerViewAdapter(List<String> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; passing parent still
        // gives the row the right layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.textView.setText(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            // The TextView is looked up once per holder, so binding a recycled row only sets its
            // text.
            textView = itemView.findViewById(android.R.id.text1);
        }
    }
}
