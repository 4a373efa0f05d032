/*
 * Binds a list of file entries to RecyclerView rows, showing name, icon, size, modification date
 * and an extension label. onCreateViewHolder inflates the row layout and stores its Context, which
 * onBindViewHolder then uses for pixel sizes and drawables, so binding relies on a holder having
 * been created first. Each bind reads the entry at the given position. If an ItemClickListener was
 * set by then, it also wires taps and long presses to that listener, passing the row's current
 * position.
 */
package com.dorlara.filemanager.usb;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlara.filemanager.R;

import usbstorage.fs.FileEntry;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import app.device.BitmapUtils;
import app.device.DateFormatter;
import app.device.DensityUtils;
import app.device.FileUtils;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {

    /**
     * Holds the caller's list by reference, so changes the caller makes to it show up in later
     * binds and in getItemCount.
     */
    private List<FileEntry> files;

    public FileListAdapter(List<FileEntry> files) {
        this.files = files;
    }

    @Override
    public void onBindViewHolder(final FileViewHolder holder, int position) {
        TextView nameView = holder.nameView;
        ImageView imageView = holder.iconView;
        TextView sizeView = holder.sizeView;
        TextView fileModifyTimeTV = holder.dateView;
        TextView suffixTV = holder.suffixView;
        FileEntry file = files.get(position);
        String name = file.getName();
        nameView.setText(name);
        int padding = DensityUtils.dp2px(context, 10.0F);
        // Holders are recycled, so the extension label is cleared first; otherwise a previous
        // row's label would remain on a directory or an iconed file.
        suffixTV.setText("");
        if (file.isDirectory()) {
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setBackgroundResource(R.drawable.circle_view_selector_show);
            imageView.setImageResource(R.drawable.format_folder_white);
            sizeView.setText("");
        } else {
            // APK and media names get no padding and the hidden circle background, so their bitmap
            // fills the view; other files get 10dp padding on the visible circle.
            if (BitmapUtils.isApkFile(name) || BitmapUtils.isMediaFile(name)) {
                imageView.setPadding(0, 0, 0, 0);
                imageView.setBackgroundResource(R.drawable.circle_view_selector_hide);
            } else {
                imageView.setPadding(padding, padding, padding, padding);
                imageView.setBackgroundResource(R.drawable.circle_view_selector_show);
            }

            Bitmap bitmapForFile = BitmapUtils.getFileIconForPath(context, name);
            // With no bitmap, a name containing a dot shows its extension upper-cased in the label
            // and the image is cleared by setImageBitmap(null); a name without a dot gets the
            // unknown-format drawable instead.
            if (bitmapForFile == null) {
                if (name.contains(".")) {
                    suffixTV.setText(FileUtils.getFileExtension(name).toUpperCase());
                } else {
                    bitmapForFile = BitmapUtils.toBitmap(context.getDrawable(R.drawable.file_format_unknown));
                }
            }
            imageView.setImageBitmap(bitmapForFile);
            sizeView.setText(FileUtils.formatSize(file.getLength()));
        }

        // If formatting the date throws, the exception is printed and the date view keeps whatever
        // text it already had.
        try {
            fileModifyTimeTV.setText(DateFormatter.formatDate(new Date(file.getLastModified())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //设置监听
        if (itemClickListener != null) {
            // The position is read at click time with getLayoutPosition rather than captured at
            // bind time, so the reported index follows items that moved without a rebind.
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getLayoutPosition();  //获取当前位置
                    itemClickListener.onItemClick(v, position);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getLayoutPosition();  //获取当前位置
                    itemClickListener.onItemLongClick(v, position);
                    // Returning true consumes the long press, so the ordinary click does not also
                    // fire.
                    return true;
                }
            });
        }
    }

    /**
     * Assigned on every onCreateViewHolder and null until the first one; onBindViewHolder
     * dereferences it.
     */
    private Context context;

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.usb_file_item, parent, false);
        context = inflate.getContext();
        return new FileViewHolder(inflate);
    }

    /**
     * Looks up the row's child views once so binds reuse them instead of searching the layout
     * again.
     */
    class FileViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public ImageView iconView;
        public TextView sizeView;
        public TextView dateView;
        public TextView suffixView;

        /**
         * Hides the inherited itemView field; the constructor sets both to the same inflated view,
         * and getItemView returns this one.
         */
        View itemView;

        public FileViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameView = ((TextView) itemView.findViewById(R.id.textView));
            iconView = ((ImageView) itemView.findViewById(R.id.imageView));
            sizeView = ((TextView) itemView.findViewById(R.id.fileSizeTV));
            dateView = ((TextView) itemView.findViewById(R.id.fileModifyTimeTV));
            suffixView = ((TextView) itemView.findViewById(R.id.suffixTV));
        }

        public View getItemView() {
            return itemView;
        }
    }

    private ItemClickListener itemClickListener;

    /**
     * Must be set before rows are bound, because listeners are attached only during binding when
     * this is non-null.
     */
    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }


    public interface ItemClickListener {
        //单击事件
        void onItemClick(View view, int pos);

        //长按事件
        void onItemLongClick(View view, int pos);
    }
}
