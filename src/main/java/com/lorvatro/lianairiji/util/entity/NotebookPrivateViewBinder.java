/*
 * Binds NotebookEntity items into rows showing the title, the content, a concise form of the add
 * time, and a top badge when the entity's top value is above zero. The more button is made
 * INVISIBLE on each bind. A row tap that passes the double-click guard opens
 * NoteBookOnlyViewActivity with the entity as the "obj" extra.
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
import com.lorvatro.lianairiji.activity.NoteBookOnlyViewActivity;
import com.lorvatro.lianairiji.adapter.multitype.ItemViewBinder;
import com.lorvatro.lianairiji.util.PreventDoubleClickUtil;
import com.lorvatro.lianairiji.util.TimeUtils;
import com.mxq.pq.BeveLabelView;

public class NotebookPrivateViewBinder extends ItemViewBinder<NotebookEntity, NotebookPrivateViewBinder.ViewHolder> {

    private ClickInterface clickInterface;

    public interface ClickInterface {
        void onMoreClick(View view, NotebookEntity notebookEntity);
    }

    public void setOnclick(ClickInterface clickInterface) {
        this.clickInterface = clickInterface;
    }


    @NonNull
    @Override
    protected NotebookPrivateViewBinder.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.notes_item_layout, parent, false);

        return new NotebookPrivateViewBinder.ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull NotebookPrivateViewBinder.ViewHolder holder, @NonNull final NotebookEntity localEntity) {
        final Context context = holder.itemView.getContext();
        holder.note_label_text.setText(localEntity.getTitle());
        holder.note_content_text.setText(localEntity.getContent());
        // add_time is parsed as a long before formatting. A null, empty or non-numeric value
        // throws NumberFormatException here and ends the bind.
        holder.note_last_edit_text.setText(TimeUtils.getConciseTime(Long.parseLong(localEntity.getAdd_time()), context));
        // An empty or null top counts as "0": "" becomes 0 and hides the badge, while "3" shows
        // it. Non-numeric text still throws when parsed below.
        String top = localEntity.getTop();
        if (TextUtils.isEmpty(top)) {
            top = "0";
        }
        if (Long.parseLong(top) > 0) {
            holder.blv_top.setVisibility(View.VISIBLE);
        } else {
            holder.blv_top.setVisibility(View.GONE);
        }

        // INVISIBLE keeps the button's space in the shared layout, which GONE would remove.
        holder.note_more.setVisibility(View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    // This opens the viewing screen, whereas NotebookViewBinder opens the editor
                    // for the same entity type.
                    Intent intent = new Intent(context, NoteBookOnlyViewActivity.class);
                    intent.putExtra("obj", localEntity);
                    context.startActivity(intent);
                }
            }
        });
        holder.note_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickInterface != null) {
                    clickInterface.onMoreClick(holder.note_more, localEntity);
                }
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView note_label_text;
        private TextView note_content_text;
        private TextView note_last_edit_text;
        private ImageButton note_more;

        /**
         * Badge whose visibility is set from the top value on each bind.
         */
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
