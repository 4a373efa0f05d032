/*
 * Adapter for the note grid that binds each NoteItem to a text tile with a random height and the
 * item's colour, followed by one footer row. The items list and the inherited itemHeights list are
 * kept index-aligned: every insert or remove changes both at the same position before notifying
 * the RecyclerView. The tag of each tile holds its NoteItem, which the click listeners read back.
 */
package com.dorlara.notelibrary;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import note.NoteItem;

public class NoteFlowAdapter extends BaseFlowAdapter {

    private List<NoteItem> items;

    public NoteFlowAdapter(Context context,List<NoteItem> items){
        this.context=context;
        this.items=items;
        // Heights are random from 100 to 299 (nextInt(200) gives 0 to 199, plus 100), chosen again
        // every time an adapter is constructed.
        itemHeights=new ArrayList<>();
        //随机生成高度
        for(int i=0;i<items.size();i++){
            itemHeights.add(new Random().nextInt(200)+100);
        }
    }

    public void insertItem(int pos,NoteItem item){

        // Clamps the position into 0..size, e.g. with 3 items pos 7 becomes 3 and the note is
        // appended.
        if(pos>items.size()){
            pos=items.size();
        }
        if(pos<0) pos=0;

        items.add(pos,item);
        // A height is inserted at the same index so the two lists stay aligned.
        itemHeights.add(pos,new Random().nextInt(200)+100);
        notifyItemInserted(pos);
    }

    public NoteItem removeItem(int pos){
        // A position past the last note, including the footer position, returns null and changes
        // nothing.
        if(pos>items.size()-1) return null;
        // Both lists lose the entry at the same index before the RecyclerView is told.
        itemHeights.remove(pos);
        NoteItem item=items.remove(pos);
        notifyItemRemoved(pos);
        return item;
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer that BaseFlowAdapter types as 2.
        return items.size()+1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ItemViewHolder){
            ItemViewHolder itemViewHolder= (ItemViewHolder) holder;
            NoteItem item=items.get(position);
            itemViewHolder.textView.setText(""+item.getText());
            //重新设置控件高度
            ViewGroup.LayoutParams params=itemViewHolder.textView.getLayoutParams();
            // Applies this row's stored height in pixels to give the staggered grid uneven tiles.
            params.height=itemHeights.get(position);
            itemViewHolder.textView.setLayoutParams(params);
            // The NoteItem is kept as the view's tag so listeners can find the item without
            // indexing the list.
            itemViewHolder.textView.setTag(item);
            itemViewHolder.textView.setBackgroundColor(item.getColor());

            // Listeners are attached while binding, and only when set, so a listener set later
            // reaches only rows bound after it was set.
            if (onItemClickListener != null) {
                itemViewHolder.textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition is read at click time, so it reflects inserts and
                        // removes made after binding.
                        onItemClickListener.onItemClick(v, holder.getLayoutPosition());
                    }
                });
            }
            if (onItemLongClickListener != null) {
                itemViewHolder.textView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onItemLongClickListener.onItemLongClick(v, holder.getLayoutPosition());
                        // Returning true consumes the long press so no ordinary click follows it.
                        return true;
                    }
                });
            }

        }else if(holder instanceof FooterViewHolder){
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // With the default loadState 2 the footer stays invisible; 1 and 3 show a loading text
            // or an end-of-list text.
            switch (loadState) {
                case 1:
                    footerHolder.loadingText.setText("正在加载中...");
                    footerHolder.loadingText.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    footerHolder.loadingText.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    footerHolder.loadingText.setVisibility(View.VISIBLE);
                    footerHolder.loadingText.setText("------------ 我是有底线的 -----------");
                    break;
            }
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder{
        TextView textView;
        public ItemViewHolder(View itemView) {
            super(itemView);
            textView=(TextView)itemView.findViewById(R.id.textView);
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates a note tile and type 2 the footer, matching getItemViewType.
        if(viewType==1){
            View view=LayoutInflater.from(context).inflate(R.layout.recycler_item_layout,parent,false);
            return new ItemViewHolder(view);
        }else if(viewType==2){
            View footView = LayoutInflater.from(context)
                    .inflate(R.layout.layout_refresh_footer, parent, false);
            return new FooterViewHolder(footView);
        }
        return null;
    }
}
