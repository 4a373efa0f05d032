/*
 * Switches the file observer activity's list view on any subtitle selection; the position and
 * items passed in are not looked at.
 */
package listeners;

import com.dorlara.filemanager.FileObserverActivity;
import com.dorlara.filemanager.view.AppSubTitleView;

public class FileObserverSubTitleListener implements AppSubTitleView.AppSubTitleViewCallback{

    private FileObserverActivity activity;

    public FileObserverSubTitleListener(FileObserverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSubTitleSelected(int position, String[] items) {
        activity.switchListView();
    }
}
