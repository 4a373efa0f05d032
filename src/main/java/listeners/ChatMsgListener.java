package listeners;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.device.ArchiveFormats;
import app.device.ClipboardUtil;
import app.log.LogUtil;

import com.dorlara.common.BaseActivity;
import com.dorlara.filemanager.MainActivity;
import com.dorlara.filemanager.R;
import com.dorlara.filemanager.fragment.Face2FaceFragment;

import java.io.File;

import adapter.ChatMessageAdapter;

/**
 * Handles chat message taps. Files whose path contains a storage root open as a file list under
 * that root; copy actions report success or failure with a toast.
 */
public class ChatMsgListener implements ChatMessageAdapter.MsgClickListener {

    private static String TAG = "MyChatMsgViewAdapterListener";
    private Face2FaceFragment fragment;

    public ChatMsgListener(Face2FaceFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onFileClick(View v) {
        TextView fileNameView = (TextView) v.findViewById( R.id.fileNameTV );
        String path = (String) fileNameView.getTag();
        LogUtil.debug(TAG, "tag=="+path);
        MainActivity mainActivity = (MainActivity) fragment.getActivity();
        boolean found = false;
        String rootPath = "";
        for( String root : ArchiveFormats.getStoragePaths(mainActivity) ) {
            // The match is a substring test in storage-path order, so the first listed root found
            // anywhere in the path wins, even in a folder name.
            if( path.contains( root )) {
                found = true;
                rootPath = root;
                break;
            }
        }
        if( found ) {
            mainActivity.openFileList(new File(path).getAbsolutePath(), rootPath);
        }else {
            mainActivity.showToastLong( mainActivity.getString( R.string.installed_app) );
        }
    }

    @Override
    public void onCopyText(View v) {
        TextView msgContent = (TextView) v;
        Context context = v.getContext();
        String content = msgContent.getText().toString();
        boolean isCopy = ClipboardUtil.copyToClipboard( context, content );
        BaseActivity mainActivity = (MainActivity) fragment.getActivity();
        if( isCopy ) {
            mainActivity.showToastShort( context.getString( R.string.copySucc ) );
        }else {
            mainActivity.showToastShort( context.getString( R.string.copyFail ) );
        }
    }
}
