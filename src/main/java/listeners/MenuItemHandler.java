package listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.dorlara.filemanager.MainActivity;
import com.dorlara.filemanager.R;
import com.dorlara.filemanager.fragment.FileBrowserFragment;

import app.action.FileActionHandler;

public class MenuItemHandler implements PopupMenu.OnMenuItemClickListener {

    private FileBrowserFragment fragment;
    private FileActionHandler actions;

    public MenuItemHandler(FileBrowserFragment fragment) {
        this.fragment = fragment;
        this.actions = fragment.getInter();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each entry hands the current list view to the matching file action; ids not listed here
        // are ignored.
        switch (item.getItemId()) {
            case R.id.action_encrypt:
                actions.encrypt(fragment.getActivity(), fragment.getFileListView());
                break;
            case R.id.action_properties:
                actions.showProperties(fragment.getActivity(), fragment.getFileListView());
                break;
            case R.id.action_sort:
                actions.sort(fragment.getActivity(), fragment.getFileListView());
                break;
            case R.id.action_view_style:
                actions.changeViewStyle(fragment.getActivity(), fragment.getFileListView());
                break;
            case R.id.action_send:
                // Sending also needs the browser's root path, unlike the other actions.
                actions.sendFile((MainActivity) fragment.getActivity(), fragment.getFileListView(), fragment.getRootPath());
                break;
            case R.id.action_open_file_location:
                actions.openFileLocation((MainActivity) fragment.getActivity(), fragment.getFileListView());
                break;
            case R.id.action_cast_movie:
                actions.castMovie((MainActivity) fragment.getActivity(), fragment.getFileListView());
                break;
            case R.id.action_share:
                actions.share(fragment.getActivity(), fragment.getFileListView());
                break;
            case R.id.action_qrcode_file_share:
                actions.shareQrCodeFile((MainActivity) fragment.getActivity(), fragment.getFileListView());
                break;
            case R.id.action_qrcode_pic:
                actions.showQrCodePic((MainActivity) fragment.getActivity(), fragment.getFileListView());
                break;
            case R.id.action_compress:
                actions.compress(fragment.getActivity(), fragment.getFileListView());
                break;
            case R.id.action_upcompress:
                actions.uncompress(fragment.getActivity(), fragment.getFileListView());
                break;
            default:
                break;
        }
        // Returning false reports the click as unhandled, even when an action ran.
        return false;
    }
}
