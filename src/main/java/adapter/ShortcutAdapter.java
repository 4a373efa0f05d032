/*
 * Binds a caller-owned FileItem list to a RecyclerView of shortcut labels and reports taps and
 * long presses with the holder's current layout position. addItem and removeItem edit that same
 * list and send single insert or remove notifications, so only the changed cell animates.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.FileItem;

import java.util.List;

/**
 * Horizontal row of shortcuts on the main page. The last item has no file: it is the "+" entry
 * that adds a shortcut, so new shortcuts go in before it. Each row's nameTV carries its FileItem
 * as tag.
 */
public class ShortcutAdapter extends RecyclerView.Adapter<ShortcutAdapter.ShortcutHolder> {

    private Context context;
    /**
     * Must always end with the "+" entry, since addItem inserts just before the last item.
     */
    private List<FileItem> items;
    private ShortcutItemClickListener listener;

    public ShortcutAdapter(Context context, List<FileItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ShortcutHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.shortcut_item, viewGroup, false);
        return new ShortcutHolder(view);
    }

    @Override
    public void onBindViewHolder(final ShortcutHolder holder, int i) {
        FileItem item = items.get(i);
        // The "+" entry is recognised by its null file, not by its position.
        holder.name.setText(item.getFile() == null ? "+" : item.getLabel());
        holder.name.setTag(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time, so a shortcut that moved after an insert
                    // still reports its current index.
                    listener.onItemClick(v, holder.getLayoutPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(v, holder.getLayoutPosition());
                }
                // Returns true even without a listener, so a long press never also fires the
                // click.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItem(FileItem item) {
        // Example: with three items (two shortcuts and "+"), the new item goes to index 2 and "+"
        // moves to 3. The list must not be empty, because index -1 makes add throw.
        int position = items.size() - 1;
        items.add(position, item);
        notifyItemInserted(position);
    }

    public void removeItem(FileItem item) {
        // Matches with equals and removes only the first match; an item not in the list is
        // ignored.
        int position = items.indexOf(item);
        if (position >= 0) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setListener(ShortcutItemClickListener listener) {
        this.listener = listener;
    }

    public interface ShortcutItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    static class ShortcutHolder extends RecyclerView.ViewHolder {
        TextView name;

        ShortcutHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.nameTV);
        }
    }
}
