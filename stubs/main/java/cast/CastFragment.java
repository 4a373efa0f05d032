/*
 * Stand-in for the DLNA/UPnP cast screen cast.CastFragment (no UPnP library is served, no renderer is
 * rebuilt): a plain framework fragment that shows the file to cast, says that no TV renderer was found
 * and offers a refresh button that asks the host for the file again (OnCastListener.onRefresh).
 */
package cast;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CastFragment extends Fragment {

    public interface OnCastListener {
        void onPlay(String title, String url);

        void onRefresh();
    }

    private String filePath;
    private OnCastListener onCastListener;
    private TextView infoTV;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
        showInfo();
    }

    public void setOnCastListener(OnCastListener listener) {
        this.onCastListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        infoTV = new TextView(getActivity());
        root.addView(infoTV);
        Button refresh = new Button(getActivity());
        refresh.setText("刷新");
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCastListener != null) {
                    onCastListener.onRefresh();
                }
            }
        });
        root.addView(refresh);
        showInfo();
        return root;
    }

    private void showInfo() {
        if (infoTV != null) {
            infoTV.setText((filePath == null ? "" : filePath + "\n") + "未发现可投屏的电视");
        }
    }
}
