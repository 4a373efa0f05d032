/*
 * Shows one disk device row in the main list. bind copies the device's icon, name, size text and
 * usage percent into the looked-up views. When the item supplies a click listener, clicks are
 * forwarded to it with the row's position.
 */
package viewholder;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.DiskDevice;
import com.dorlara.filemanager.bean.MainPageItem;

import adapter.MainPageListAdapter;
import adapter.OnItemClickListener;

public class FileItemViewHolder extends BaseViewHolder {

    private ImageView icon;
    private TextView nameText;
    private ProgressBar progressBar;
    private TextView sizeText;
    private TextView percentText;

    public FileItemViewHolder(@NonNull View view, MainPageListAdapter.MainPageCallback listener) {
        super(view);
        view.getContext();
        this.icon = (ImageView) view.findViewById(R.id.fileImgIV);
        this.nameText = (TextView) view.findViewById(R.id.itemFileNameTv);
        this.progressBar = (ProgressBar) view.findViewById(R.id.itemProBar);
        this.sizeText = (TextView) view.findViewById(R.id.itemFileSizeTv);
        this.percentText = (TextView) view.findViewById(R.id.itemPercentValueTv);
    }

    public void bind(MainPageItem item) {
        DiskDevice fileItem = item.getDiskDevice();
        icon.setImageBitmap(fileItem.getIcon());
        nameText.setText(fileItem.getName());
        // The name view is tagged with the DiskDevice itself.
        nameText.setTag(fileItem);
        sizeText.setText(fileItem.getSize());
        progressBar.setProgress(fileItem.getPercent());
        // The same percent drives both the bar and the label; for example, 42 sets the bar's
        // progress to 42 and the text to 42%.
        percentText.setText(fileItem.getPercent() + "%");
        OnItemClickListener listener = item.getBinder();
        if (listener != null) {
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position is read at click time, not at bind time, so it follows later moves
                    // of the row.
                    int position = getLayoutPosition();
                    listener.onItemClick(view, position);
                }
            });
        }
    }
}
