/*
 * Opens a storage device chosen from the main page list: USB devices open in UsbOTGActivity, and
 * other devices open in the file list at their mount path.
 */
package listeners;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorlara.filemanager.MainActivity;
import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.DiskDevice;
import com.dorlara.filemanager.fragment.mainPage.view.MainPageFragment;
import com.dorlara.filemanager.usb.UsbOTGActivity;

import adapter.OnItemClickListener;
import app.log.LogUtil;

/**
 * SD Card U 盘点击事件
 */
public class SdCardItemClickListener implements OnItemClickListener {
    private static String TAG = "SDCardListItemClickListener";
    private MainPageFragment fragment;


    public SdCardItemClickListener(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View v, int position) {

        // The DiskDevice comes from the tag on the row's name TextView, so the adapter must set
        // that tag.
        TextView item = (TextView) v.findViewById(R.id.itemFileNameTv);
        DiskDevice d = (DiskDevice) item.getTag();
        MainActivity activity = (MainActivity) fragment.getActivity();
        // A non-null USB device is passed to the activity as the "usbDevice" extra.
        if (d.getUsbDevice() != null) {//usb
            Intent intent = new Intent(activity, UsbOTGActivity.class);
            intent.putExtra("usbDevice", d.getUsbDevice());
            activity.startActivity(intent);
        } else {
            String sdcardpath = d.getMountPath();
            LogUtil.debug(TAG, "sdcardpath=" + sdcardpath);
            // The mount path is used as both the path to open and the root path.
            activity.openFileList(sdcardpath, sdcardpath);
        }
    }
}
