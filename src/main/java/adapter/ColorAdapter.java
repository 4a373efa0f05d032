/*
 * Shows one CircleView per ScanState in a grid, reusing recycled cells and rebinding the colour
 * and check mark on every call. The click listener is rebuilt on each bind around the final
 * position, so a recycled cell always reports the row it currently shows.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.ScanState;
import com.dorlara.filemanager.view.CircleView;

import java.util.ArrayList;

/**
 * Grid of the theme colours: ScanState.progress is the colour resource, finished marks the
 * current theme. A tap hands the position (the theme index) to the listener.
 */
public class ColorAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private int layoutId;
    private ArrayList<ScanState> items;
    /**
     * May stay null; clicks are then ignored.
     */
    private ColorClickListener listener;

    public ColorAdapter(Context context, int layoutId, ArrayList<ScanState> items) {
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.items = items;
    }

    public void setListener(ColorClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
        }
        ScanState item = items.get(position);
        CircleView colorCV = (CircleView) convertView.findViewById(R.id.colorCV);
        colorCV.setColorId(item.getProgress());
        // INVISIBLE rather than GONE keeps the check mark's space, so a cell has the same size
        // whether it is checked or not.
        convertView.findViewById(R.id.checkedIV).setVisibility(item.isFinished() ? View.VISIBLE : View.INVISIBLE);
        // position is fixed here, but the listener field is read only at click time, so a
        // setListener call made after binding still takes effect.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onColorClick(v, position);
                }
            }
        });
        return convertView;
    }

    public interface ColorClickListener {
        void onColorClick(View v, int themeIndex);
    }
}
