/*
 * Holds one file row's views, looked up once when the holder is built so binding does not search
 * the layout again. rootView is the inflated row itself, which the adapter uses for click
 * handling.
 */
package app.filelist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlara.filemanager.R;

public class FileViewHolder extends RecyclerView.ViewHolder

{
    public ImageView iconView;
    public TextView nameView;
    public TextView sizeView;
    public TextView timeView;
    public TextView suffixView;
    View rootView;


    public FileViewHolder(View view) {
        super(view);
        this.rootView = view;
        this.nameView = view.findViewById(R.id.textView);
        this.iconView = view.findViewById(R.id.imageView);
        this.sizeView = view.findViewById(R.id.fileSizeTV);
        this.timeView = view.findViewById(R.id.fileModifyTimeTV);
        this.suffixView = view.findViewById(R.id.suffixTV);
    }

    public View getRootView() {
        return this.rootView;
    }
}
