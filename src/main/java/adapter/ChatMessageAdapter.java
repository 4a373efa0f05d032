/*
 * Backs a ListView with ChatMsgEntity rows of three view types. Entities of type 1 become file
 * rows with a name, a progress bar and percent/speed text; all others become received or sent text
 * rows, depending on getMsgType. getView inflates the matching layout only when no recycled row is
 * given, then rebinds every field. Clicks on file rows go to an AdapterClickListener and long
 * presses on text go to a LongClickHandler. Both receive this adapter, whose getMsgClickListener
 * exposes the registered MsgClickListener.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlara.fileTransfer.bean.ChatMsgEntity;
import com.dorlara.fileTransfer.bean.ChatTransferFileEntity;
import com.dorlara.filemanager.R;

import java.util.List;

import listeners.AdapterClickListener;
import ui.input.LongClickHandler;

/**
 * 面对面聊天列表适配器：收到的文字、发送的文字和文件传输进度三种行
 */
public class ChatMessageAdapter extends BaseAdapter {
    /**
     * These are view-type ids and must stay within 0..getViewTypeCount()-1, as ListView requires.
     */
    private static final int TYPE_TEXT_RECEIVE = 0;
    private static final int TYPE_TEXT_SEND = 1;
    private static final int TYPE_FILE = 2;

    private Context context;
    private List<ChatMsgEntity> data;
    private LayoutInflater inflater;
    /**
     * Null until setChatMsgListener is called.
     */
    private MsgClickListener msgClickListener;

    public interface MsgClickListener {
        /** 点击文件行，行内R.id.fileNameTV的tag为文件路径 */
        void onFileClick(View v);

        /** 长按文字信息，复制 */
        void onCopyText(View v);
    }

    public ChatMessageAdapter(Context context, List<ChatMsgEntity> data) {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
    }

    public void setChatMsgListener(MsgClickListener listener) {
        this.msgClickListener = listener;
    }

    public MsgClickListener getMsgClickListener() {
        return msgClickListener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across inserts or removals.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        ChatMsgEntity entity = data.get(position);
        // Example: an entity with getType()==1 is a file row whatever its msgType; any other type
        // with getMsgType() true is a received text row.
        if (entity.getType() == 1) {
            return TYPE_FILE;
        }
        return entity.getMsgType() ? TYPE_TEXT_RECEIVE : TYPE_TEXT_SEND;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMsgEntity entity = data.get(position);
        int viewType = getItemViewType(position);
        // ListView hands back only views of the same view type, so a recycled convertView already
        // has the right layout; no holder is kept, so views are looked up on every bind.
        if (convertView == null) {
            int layout = viewType == TYPE_FILE ? R.layout.chatting_item_file
                    : viewType == TYPE_TEXT_RECEIVE ? R.layout.chatting_item_msg_left : R.layout.chatting_item_msg_right;
            convertView = inflater.inflate(layout, parent, false);
        }
        TextView dateTV = (TextView) convertView.findViewById(R.id.chatDateTV);
        TextView nameTV = (TextView) convertView.findViewById(R.id.chatNameTV);
        dateTV.setText(entity.getDate());
        // Both header views get their visibility on every bind, so a recycled row never keeps the
        // previous row's date or name state.
        dateTV.setVisibility(entity.isShowDate() ? View.VISIBLE : View.GONE);
        nameTV.setText(entity.getName());
        nameTV.setVisibility(entity.isShowHeaderPic() ? View.VISIBLE : View.GONE);
        if (viewType == TYPE_FILE) {
            ChatTransferFileEntity file = entity.getChatTransferFileEntity();
            TextView fileNameTV = (TextView) convertView.findViewById(R.id.fileNameTV);
            TextView fileInfoTV = (TextView) convertView.findViewById(R.id.fileInfoTV);
            ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.fileProgressPB);
            fileNameTV.setText(file.getFilename());
            // The path travels as the tag of fileNameTV, where the file-click handler reads it.
            fileNameTV.setTag(file.getFilePath());
            progressBar.setProgress(file.getPro());
            // Example: pro 45 with speed "1.2MB/s" shows "45%  1.2MB/s"; a null speed shows just
            // "45%".
            fileInfoTV.setText(file.getPro() + "%" + (file.getSpeed() == null ? "" : "  " + file.getSpeed()));
            // A new listener replaces the one left from the view's previous row on every bind; the
            // same holds for the long-click handler below.
            convertView.setOnClickListener(new AdapterClickListener(this));
        } else {
            TextView contentTV = (TextView) convertView.findViewById(R.id.chatContentTV);
            contentTV.setText(entity.getText());
            contentTV.setOnLongClickListener(new LongClickHandler(context, this));
        }
        return convertView;
    }
}
