/*
 * Handles the main page's popup menu: the scan-QR item starts ScannerActivity from the fragment's
 * activity, and other items do nothing here.
 */
package listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.dorlara.QRScanner.ScannerActivity;
import com.dorlara.filemanager.R;
import com.dorlara.filemanager.fragment.mainPage.view.MainPageFragment;

public class ScanQrMenuListener implements PopupMenu.OnMenuItemClickListener {

    private MainPageFragment fragment;

    public ScanQrMenuListener(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch ( item.getItemId() ) {
            case R.id.action_scan_qr :
                Activity activity = fragment.getActivity();
                Intent qrIntent = new Intent( activity, ScannerActivity.class );
                activity.startActivity( qrIntent );
                break;
        }
        // Returns false in every case, including after starting the scanner, so the click is
        // reported as not consumed.
        return false;
    }
}
