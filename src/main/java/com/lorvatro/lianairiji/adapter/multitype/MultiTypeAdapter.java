/*
 * register fills two parallel lists, so classes.get(i) is always served by binders.get(i).
 * getItemViewType returns that index i for each item. onCreateViewHolder and onBindViewHolder then
 * use the index to pick the binder. Register every item class before the list is bound.
 */
package com.lorvatro.lianairiji.adapter.multitype;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** A RecyclerView adapter whose rows are bound by the binder registered for each item's class. */
public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Class<?>> classes = new ArrayList<>();
    private final List<ItemViewBinder<?, ?>> binders = new ArrayList<>();
    private List<?> items = new ArrayList<>();

    public <T> void register(@NonNull Class<? extends T> clazz, @NonNull ItemViewBinder<T, ?> binder) {
        // Registering a class again swaps its binder in place, so the view type numbers already
        // handed out stay valid.
        int index = classes.indexOf(clazz);
        if (index >= 0) {
            binders.set(index, binder);
        } else {
            classes.add(clazz);
            binders.add(binder);
        }
    }

    public void setItems(@NonNull List<?> items) {
        // The list is stored by reference without copying. The caller must still notify the
        // adapter of the change.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Class<?> clazz = items.get(position).getClass();
        for (int i = 0; i < classes.size(); i++) {
            // The first assignable class in registration order wins, so a superclass registered
            // before a subclass also takes the subclass's items.
            if (classes.get(i).isAssignableFrom(clazz)) {
                return i;
            }
        }
        throw new IllegalStateException("No binder registered for " + clazz.getName());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return binders.get(viewType).onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewBinder<Object, RecyclerView.ViewHolder> binder =
                (ItemViewBinder<Object, RecyclerView.ViewHolder>) binders.get(holder.getItemViewType());
        binder.onBindViewHolder(holder, items.get(position));
    }
}
