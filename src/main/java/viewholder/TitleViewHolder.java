/*
 * Section header that shows a label from the item's ShortcutEntry and, when that entry is checked,
 * the clear-all and refresh icons.
 */
package viewholder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.MainPageItem;
import com.dorlara.filemanager.bean.ShortcutEntry;

public class TitleViewHolder extends BaseViewHolder implements View.OnFocusChangeListener {

    private TextView title;
    private ImageView clearAll;
    private ImageView refresh;

    public TitleViewHolder(Context context, @NonNull View view) {
        super(view);
        this.title = (TextView) view.findViewById(R.id.titleTV);
        this.clearAll = view.findViewById(R.id.clearAllIV);
        this.refresh = view.findViewById(R.id.refreshRecordsIV);
    }

    public void bind(MainPageItem item) {
        ShortcutEntry moreEntry = item.getMoreEntry();
        title.setText(moreEntry.getLabel());
        // Both icons get the same listener, so any distinction between them rests on the clicked
        // view. When the entry is unchecked, both icons are hidden and keep any listener from an
        // earlier bind.
        if(moreEntry.isChecked()){
            // Focus changes are registered only for clear-all, and only in this branch.
            clearAll.setOnFocusChangeListener(this);
            clearAll.setVisibility(View.VISIBLE);
            clearAll.setOnClickListener(moreEntry.getListener());
            refresh.setVisibility(View.VISIBLE);
            refresh.setOnClickListener(moreEntry.getListener());
        }else {
            clearAll.setVisibility(View.GONE);
            refresh.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
    }
}
