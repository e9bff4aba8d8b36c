/*
 * Generic RecyclerView adapter base that holds the host Activity, its LayoutInflater and a list of
 * items for subclasses to bind. getItemCount reports the list size, and addItem appends one item
 * and announces that insertion.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Activity activity;
    protected List<T> items;
    protected LayoutInflater inflater;

    public BaseListAdapter(Activity activity) {
        try {
            this.activity = activity;
            items = new ArrayList<>();
            // If activity is null this line throws and the exception is caught, so items already
            // exists but inflater stays null.
            this.inflater = activity.getLayoutInflater();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * An empty hook that addItem runs, under the same lock, before it announces the insertion.
     */
    synchronized void notifyItemsChanged() {
    }

    public synchronized void addItem(T item) {
        try {
            items.add(item);
            notifyItemsChanged();
            // The item was appended, so the insertion is at the last position.
            notifyItemInserted(items.size() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
