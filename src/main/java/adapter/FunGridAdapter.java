/*
 * Feeds a RecyclerView grid of function entries, each drawn as a coloured circle holding either an
 * image or an icon-font glyph, with a title beneath. Clicks are passed to an optional
 * FunItemClickListener together with the holder's current layout position, and the focus listener
 * it registers does nothing.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.FunctionItem;
import com.dorlara.filemanager.view.CircleView;
import com.dorlara.fontawesomelibrary.fontAwesome.IconFontSolid;

import java.util.List;

public class FunGridAdapter extends RecyclerView.Adapter<FunGridAdapter.FunViewHolder> implements View.OnFocusChangeListener {

    private Context context;
    private List<FunctionItem> items;
    private FunItemClickListener listener;

    public FunGridAdapter(Context context, List<FunctionItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public FunViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.gridview_funs_item,
                viewGroup, false);
        return new FunViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FunViewHolder holder, int i) {
        FunctionItem item = items.get(i);
        holder.circle.setColorId(item.getColor());
        // An empty description means the item uses its drawable; otherwise the description is
        // shown as a font glyph. Each branch clears the other view so a recycled holder never
        // shows both.
        if (TextUtils.isEmpty(item.getDescription())) {
            holder.icon.setImageDrawable(item.getIcon());
            holder.iconFont.setText("");
        } else {
            holder.iconFont.setText(item.getDescription());
            holder.icon.setImageDrawable(null);
        }
        holder.name.setText(item.getTitle());
        // Click handling is attached only when a listener was set before this bind; setting one
        // later affects only rows bound afterwards.
        if (listener != null) {
            holder.container.setOnFocusChangeListener(this);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens rather than taken from i, so it
                    // stays correct if items moved without a rebind.
                    int position = holder.getLayoutPosition();
                    listener.onItemClick(v, position);
                }
            });
        }
    }

    public void setListener(FunItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Registered on each clickable container but performs no action.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface FunItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * All row views are looked up once, when the holder is created, and reused on every bind.
     */
    class FunViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        CircleView circle;
        ImageView icon;
        IconFontSolid iconFont;
        TextView name;

        public FunViewHolder(View view) {
            super(view);
            container = (RelativeLayout) view.findViewById(R.id.funRL);
            circle = (CircleView) view.findViewById(R.id.funIconIV);
            icon = (ImageView) view.findViewById(R.id.iconIV);
            iconFont = (IconFontSolid)view.findViewById(R.id.iconFont);
            name = (TextView) view.findViewById(R.id.funNameTV);
        }
    }
}
