/*
 * Supplies one page of the gift grid: each instance shows up to AvchatGiftView.GIFT_PER_PAGE gifts
 * from the shared static list, starting at startIndex. Selection is one static index shared by
 * every page's adapter, so a highlight refers to the same gift on all pages.
 */
package com.lorvatro.lianairiji.util.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorvatro.lianairiji.R;

public class AvchatGiftAdapter extends BaseAdapter {

    private Context context;
    private int startIndex;
    /**
     * This is a global index into AvchatGiftView.giftItemList, not a page position. It starts at
     * 1, so the second gift counts as selected until the user picks one.
     */
    public static int selected = 1;

    public static int getSelected() {
        return selected;
    }

    public static void setSelected(int selected) {
        AvchatGiftAdapter.selected = selected;
    }

    public AvchatGiftAdapter(Context context, int startIndex) {
        this.context = context;
        this.startIndex = startIndex;
    }

    @Override
    public int getCount() {
        // With 19 gifts, the page starting at 16 shows min(3, 8) = 3 cells.
        return Math.min( AvchatGiftView.giftItemList.size() - startIndex, AvchatGiftView.GIFT_PER_PAGE);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Returns the global list index, matching what selected stores.
        return startIndex + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Views are recycled through the tag holder, so every field set below must be reset on
        // each call.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.avchat_gift_item, null);
            holder = new ViewHolder();
            holder.imageView_gift = (ImageView)convertView.findViewById(R.id.imageView_gift_icon);
            holder.iv_gift_chosen = (ImageView)convertView.findViewById(R.id.iv_gift_chosen);
            holder.imageView_continue = (ImageView) convertView.findViewById(R.id.imageView_continue);
            holder.textView_price = (TextView)convertView.findViewById(R.id.textView_price);
            holder.textView_name = (TextView)convertView.findViewById(R.id.textView_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int size = AvchatGiftView.giftItemList.size();
        int index = startIndex + position;
        // Guards against the shared list being shorter than this page's range.
        if(index < size) {
            GiftEntity giftEntity = AvchatGiftView.giftItemList.get(index);
            Glide.with(context)
                    .load(AvchatGiftView.giftItemList.get(index).getImg())
                    .into(holder.imageView_gift);

            holder.iv_gift_chosen.setImageDrawable(
                    context.getResources().getDrawable(R.drawable.avchat_gift_chosen_pink_part_shape)
            );



            holder.imageView_continue.setVisibility(View.GONE);
           holder.textView_name.setText(giftEntity.getName());
            holder.textView_price.setText(giftEntity.getBuy_coin_number()+"");

            // The continue marker is shown only on the cell whose global index equals the static
            // selection; every other cell hides it, which clears stale highlights on recycled
            // views.
            if(selected != index) {
                holder.imageView_continue.setVisibility(View.GONE);
            } else {
                holder.imageView_continue.setImageDrawable(
                        context.getResources().getDrawable(R.drawable.avchat_gift_chosen)
                );
                holder.imageView_continue.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    class ViewHolder {
        ImageView imageView_gift;
        ImageView iv_gift_chosen;
        ImageView imageView_continue;
        TextView textView_price;
        TextView textView_name;
    }
}
