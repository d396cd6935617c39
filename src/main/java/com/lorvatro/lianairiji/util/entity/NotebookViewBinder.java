/*
 * Binds NotebookEntity rows using the same notes_item_layout as NotebookPrivateViewBinder. Here
 * the time line also carries a visibility note chosen by is_private, and a row tap opens
 * NoteBookEditActivity. Both screens receive the entity as the "obj" extra and use the same
 * double-click guard. The top value turns the badge on or off, and the more button forwards the
 * entity to the ClickInterface set through setOnclick.
 */
package com.lorvatro.lianairiji.util.entity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.activity.NoteBookEditActivity;
import com.lorvatro.lianairiji.adapter.multitype.ItemViewBinder;
import com.lorvatro.lianairiji.util.PreventDoubleClickUtil;
import com.lorvatro.lianairiji.util.TimeUtils;
import com.mxq.pq.BeveLabelView;

public class NotebookViewBinder extends ItemViewBinder<NotebookEntity, NotebookViewBinder.ViewHolder> {

    private ClickInterface clickInterface;

    public interface ClickInterface {
        void onMoreClick(View view, NotebookEntity notebookEntity);

    }

    public void setOnclick(ClickInterface clickInterface) {
        this.clickInterface = clickInterface;
    }


    @NonNull
    @Override
    protected NotebookViewBinder.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.notes_item_layout, parent, false);

        return new NotebookViewBinder.ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull NotebookViewBinder.ViewHolder holder, @NonNull final NotebookEntity localEntity) {
        final Context context = holder.itemView.getContext();
        holder.note_label_text.setText(localEntity.getTitle());
        holder.note_content_text.setText(localEntity.getContent());
        // Only the exact string "0" selects the first note; null, "1" or any other text selects
        // the second. Both branches begin with the same concise time parsed from add_time, so a
        // null or non-numeric add_time throws before either text is set.
        if ("0".equals(localEntity.getIs_private())) {
            holder.note_last_edit_text.setText(TimeUtils.getConciseTime(Long.parseLong(localEntity.getAdd_time()), context) + "   对象可看");
        } else {
            holder.note_last_edit_text.setText(TimeUtils.getConciseTime(Long.parseLong(localEntity.getAdd_time()), context) + "   对象不可看");
        }
        // Same fallback as the private binder: an empty top counts as 0, so the badge shows only
        // for values above 0. For example, "2" shows it and "0" hides it.
        String top = localEntity.getTop();
        if (TextUtils.isEmpty(top)) {
            top = "0";
        }
        if (Long.parseLong(top) > 0) {
            holder.blv_top.setVisibility(View.VISIBLE);
        } else {
            holder.blv_top.setVisibility(View.GONE);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor starts with the entity as "obj" only when noDoubleClick returns true.
                if (PreventDoubleClickUtil.noDoubleClick()) {

                    Intent intent = new Intent(context, NoteBookEditActivity.class);
                    intent.putExtra("obj", localEntity);
                    context.startActivity(intent);
                }
            }
        });

        holder.note_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickInterface != null) {
                    // The more button, not the row, is passed as the view argument.
                    clickInterface.onMoreClick(holder.note_more, localEntity);
                }
            }
        });

    }

    /**
     * Views are looked up by id. If blv_top were absent from notes_item_layout, the setVisibility
     * call during bind would hit a null view.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView note_label_text;
        private TextView note_content_text;
        private TextView note_last_edit_text;
        private ImageButton note_more;

        private BeveLabelView blv_top;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            note_label_text = itemView.findViewById(R.id.note_label_text);
            note_content_text = itemView.findViewById(R.id.note_content_text);
            note_last_edit_text = itemView.findViewById(R.id.note_last_edit_text);
            note_more = itemView.findViewById(R.id.note_more);

            blv_top = itemView.findViewById(R.id.blv_top);
        }
    }




}
