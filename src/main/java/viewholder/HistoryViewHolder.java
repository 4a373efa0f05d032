/*
 * Displays one file-history entry with its thumbnail, name, last-access hint and source label,
 * plus a delete control. The constructor wires all click handlers once. They read their data from
 * view tags that bind sets: a FileCell on the name and source views, and a JSON string on the
 * delete button. bind must therefore run before any click. Clicks report paths to the
 * MainPageCallback, and delete also removes the stored record through AccessRecords.
 */
package viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.FileCell;
import com.dorlara.filemanager.bean.FileInfo2;
import com.dorlara.filemanager.bean.MainPageItem;
import com.dorlara.filemanager.bean.ThumbnailLoader;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import adapter.MainPageListAdapter;
import app.device.AccessRecords;
import app.device.ArchiveFormats;
import app.log.LogUtil;

public class HistoryViewHolder extends BaseViewHolder implements View.OnFocusChangeListener {

    private Context context;
    private ImageView icon;
    private TextView name;
    private TextView accessTime;
    private TextView suffix;
    private RelativeLayout content;
    private TextView fromText;
    private TextView deleteButton;
    /**
     * One loader and one builder per holder, reused across binds.
     */
    private ThumbnailLoader imageLoader = new ThumbnailLoader();
    private StringBuilder builder = new StringBuilder();
    private MainPageListAdapter.MainPageCallback listener;
    private static String TAG = "FileHisViewHolder";

    public HistoryViewHolder(@NonNull View view, MainPageListAdapter.MainPageCallback listener) {
        super(view);
        this.context = view.getContext();
        this.listener = listener;
        this.icon = (ImageView) view.findViewById(R.id.iv01);
        this.name = (TextView) view.findViewById(R.id.tv01);
        this.accessTime = view.findViewById(R.id.accessTimeTV);
        this.suffix = view.findViewById(R.id.suffixTV);
        this.content = (RelativeLayout) view.findViewById(R.id.contentRL);
        content.setOnFocusChangeListener(this);
        content.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The content layout contains the name view, whose tag is the FileCell from the
                // last bind.
                TextView nameTV = (TextView) view.findViewById(R.id.tv01);
                FileCell cell = (FileCell) nameTV.getTag();
                String path = cell.getFile().getAbsolutePath();
                String rootPath = cell.getSubtitle();
                File file = new File(path);
                // Opening is reported only when the file still exists on disk; otherwise the click
                // does nothing.
                if (file.exists()) {
                    if (listener != null) {
                        listener.onItemClick(path, rootPath);
                    }
                }
            }
        });
        content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                TextView nameTV = (TextView) view.findViewById(R.id.tv01);
                FileInfo2 file = ((FileCell) nameTV.getTag()).getFile();
                String path = file.getAbsolutePath();
                if (listener != null) {
                    listener.onPathSelected(path);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        this.fromText = view.findViewById(R.id.fileFromTV);
        fromText.setOnFocusChangeListener(this);
        fromText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // findViewById called on the view itself returns that view, since its own id
                // matches.
                TextView tv = (TextView)view.findViewById(R.id.fileFromTV);
                FileCell cell=(FileCell)tv.getTag();
                File file=new File(cell.getFile().getAbsolutePath());
                if(file.exists()){
                    String path=file.getAbsolutePath();
                    String rootPath=cell.getSubtitle();
                    if(listener!=null){
                        listener.onSourceClick(path,rootPath);
                    }
                }
            }
        });
        this.deleteButton = view.findViewById(R.id.deleteItemIV);
        deleteButton.setOnFocusChangeListener(this);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The tag is the JSON built in bind. pos is the adapter position and
                    // hisFirstPos the position of the first history row, so the record index is
                    // their difference: pos 7 and hisFirstPos 5 remove record 2.
                    JSONObject obj=new JSONObject(view.getTag().toString());
                    int pos=obj.getInt("position");
                    int hisFirstPos=obj.getInt("hisFirstPos");
                    LogUtil.debug(TAG,"pos="+pos+",hisFirstPos="+hisFirstPos);
                    AccessRecords.removeRecord(view.getContext(),(pos-hisFirstPos));
                    if(listener!=null){
                        // The listener receives the adapter position, not the record index.
                        listener.onItemDeleted(pos);
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    public void bind(MainPageItem item,int pos, int hisFirstPos, ViewGroup container) {
        FileCell cell = item.getFileCell();
        FileInfo2 file = cell.getFile();
        try {
            // The icon is reset first so a recycled row does not show its previous thumbnail while
            // the new one loads.
            icon.setImageResource(R.drawable.thumbnail_default);
            final JSONObject thumbnailIVTag = new JSONObject();
            // The icon's tag is a JSON string holding the file path, and the same string is passed
            // to onIconLoaded along with the bitmap.
            thumbnailIVTag.put("thumbnailIVTag", file.getAbsolutePath());
            icon.setTag(thumbnailIVTag.toString());
            imageLoader.loadThumbnail(file.getAbsolutePath(), icon,
                    ArchiveFormats.thumbnailDir, file.getFileName(), context, container, suffix,
                    new ThumbnailLoader.ThumbnailCallback() {
                        @Override
                        public void onThumbnailLoaded(Bitmap bitmap, String path, ViewGroup container) {
                            if (listener!=null) {
                                listener.onIconLoaded(bitmap, thumbnailIVTag.toString(), container);
                            }
                        }
                    });
            // The shared builder is cleared before each use.
            builder.setLength(0);
            String hint=cell.getHint();
            // With a hint, the time line shows a symbol, two spaces and the hint; without one, the
            // line is hidden.
            if(!TextUtils.isEmpty(hint)) {
                builder.append("\u23F1");
                builder.append("  ");
                builder.append(hint);
                accessTime.setText(builder.toString());
                accessTime.setVisibility(View.VISIBLE);
            }else{
                accessTime.setVisibility(View.GONE);
            }
            name.setText(file.getFileName());
            name.setTag(cell);
            builder.setLength(0);
            builder.append(cell.getTitle());
            builder.append("  ");
            builder.append(" \u3009");
            fromText.setText(builder.toString());
            fromText.setTag(cell);
            // The delete tag carries position, the file's access time under key, and hisFirstPos,
            // which the delete handler reads back.
            JSONObject obj=new JSONObject();
            obj.put("position",pos);
            obj.put("key", file.getAccessTime());
            obj.put("hisFirstPos",hisFirstPos);
            deleteButton.setTag(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
    }
}
