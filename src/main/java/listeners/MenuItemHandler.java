/*
 * Dispatches popup menu clicks in the file browser to the fragment's FileActionHandler, passing
 * the fragment's activity and file list view, plus the root path when sending. Several actions
 * cast the activity to MainActivity, so the fragment must be hosted by one.
 */
package listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.dorlara.filemanager.MainActivity;
import com.dorlara.filemanager.R;
import com.dorlara.filemanager.fragment.FileBrowserFragment;

import app.contract.FileActionHandler;

public class MenuItemHandler implements PopupMenu.OnMenuItemClickListener {

    private FileBrowserFragment fragment;
    private FileActionHandler actions;

    public MenuItemHandler(FileBrowserFragment fragment) {
        this.fragment = fragment;
        // The action handler is read from the fragment once, at construction; if the fragment
        // later returns a different one, this listener keeps using the old one.
        this.actions = fragment.getInter();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each case forwards to one handler method; ids not listed fall to the default case and do
        // nothing.
        switch (item.getItemId()) {
            case R.id.action_encrypt:
                actions.lockAndCopyFile(fragment.getActivity(), fragment.getFileListView());
                break;
            case R.id.action_properties:
                actions.showProperties(fragment.getActivity(), fragment.getFileListView());
                break;
            case R.id.action_sort:
                actions.showSortDialog(fragment.getActivity(), fragment.getFileListView());
                break;
            case R.id.action_view_style:
                actions.changeViewStyle(fragment.getActivity(), fragment.getFileListView());
                break;
            case R.id.action_send:
                actions.sendSelectedFiles((MainActivity) fragment.getActivity(), fragment.getFileListView(), fragment.getRootPath());
                break;
            case R.id.action_open_file_location:
                actions.openContainingFolder((MainActivity) fragment.getActivity(), fragment.getFileListView());
                break;
            case R.id.action_cast_movie:
                actions.startTinyServer((MainActivity) fragment.getActivity(), fragment.getFileListView());
                break;
            case R.id.action_share:
                actions.shareFiles(fragment.getActivity(), fragment.getFileListView());
                break;
            case R.id.action_qrcode_file_share:
                actions.shareViaServer((MainActivity) fragment.getActivity(), fragment.getFileListView());
                break;
            case R.id.action_qrcode_pic:
                actions.scanQrCode((MainActivity) fragment.getActivity(), fragment.getFileListView());
                break;
            case R.id.action_compress:
                actions.compressFiles(fragment.getActivity(), fragment.getFileListView());
                break;
            case R.id.action_upcompress:
                actions.moveFiles(fragment.getActivity(), fragment.getFileListView());
                break;
            default:
                break;
        }
        // False is returned for every item, handled or not, so PopupMenu treats the click as not
        // consumed.
        return false;
    }
}
