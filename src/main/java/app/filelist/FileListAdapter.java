/*
 * Binds a list of FileItem objects to RecyclerView rows and forwards taps and long presses to a
 * FileItemListener. onCreateViewHolder inflates a row and records its context, which
 * onBindViewHolder then uses for density and icon lookups. Binding therefore depends on a holder
 * having been created first.
 */
package app.filelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlara.filemanager.R;

import java.util.List;

import model.FileItem;
import app.device.BitmapUtils;
import app.device.DensityUtils;
import app.device.FileUtils;

public class FileListAdapter extends RecyclerView.Adapter<FileViewHolder>

{
    /**
     * Set from an inflated row in onCreateViewHolder, not in the constructor.
     */
    Context context;

    private List<FileItem> items;
    FileItemListener listener;

    public FileListAdapter(List<FileItem> items, FileItemListener listener) {
        this.items = items;
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(final FileViewHolder holder, int position) {
        TextView nameView = holder.nameView;
        ImageView iconView = holder.iconView;
        TextView sizeView = holder.sizeView;
        TextView timeView = holder.timeView;
        TextView suffixView = holder.suffixView;
        final FileItem item = this.items.get(position);
        String name = item.getName();
        nameView.setText(name);
        // Holders are reused, so each branch below sets padding, background, icon and size text
        // again, and the suffix text is cleared first so an earlier row's suffix does not remain.
        int padding = DensityUtils.dipToPx(context,10);
        suffixView.setText("");
        if (item.isDirectory()) {
            iconView.setPadding(padding, padding, padding, padding);
            iconView.setBackgroundResource(R.drawable.circle_view_selector_show);
            iconView.setImageResource(R.drawable.format_folder_white);
            sizeView.setText("");
        } else {
            if (BitmapUtils.isApkFile(name) || BitmapUtils.isMediaFile(name)) {
                iconView.setPadding(0, 0, 0, 0);
                iconView.setBackgroundResource(R.drawable.circle_view_selector_hide);

            } else {
                iconView.setPadding(padding, padding, padding, padding);
                iconView.setBackgroundResource(R.drawable.circle_view_selector_show);

            }
            // When no icon is found, a name with a dot shows its upper-cased suffix as text and
            // the image is set to null; a name without a dot gets the unknown-format drawable
            // instead.
            Bitmap bitmap=BitmapUtils.getFileIconForPath(context,name);
            if (bitmap == null) {
                if(name.contains(".")){
                    suffixView.setText(FileUtils.getFileSuffix(name).toUpperCase());
                }else {
                    Drawable drawable = context.getDrawable(R.drawable.file_format_unknown);
                    bitmap = BitmapUtils.toBitmap(drawable);
                }
            }
            iconView.setImageBitmap(bitmap);
            sizeView.setText(FileUtils.formatFileSize(item.getSize()));
        }
        timeView.setText(item.getModifyTime());
        // Listeners are replaced on every bind so they capture this position's item, not one bound
        // earlier to the same holder.
        holder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemTap(item);
            }
        });
        holder.getRootView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no click follows it.
                listener.onLongItemClick(item);
                return true;
            }
        });
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ftp_client_file_row, parent, false);
        context= view.getContext();
        return new FileViewHolder(view);
    }

    /**
     * Only swaps the list reference; RecyclerView redraws once the caller notifies the adapter of
     * the change.
     */
    public void setItems(List<FileItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

}
