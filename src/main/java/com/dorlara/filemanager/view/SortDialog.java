/*
 * Lets the user choose a sort field among name, size, time and type, then apply it ascending or
 * descending. Row taps only change the position in the file list's sort option in memory. Either
 * button then sets the direction, saves the option through SettingsUtil, refreshes the list and
 * dismisses. bindSortOption must supply the option and list before the content is built or a
 * button is pressed.
 */
package com.dorlara.filemanager.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import adapter.SortAdapter;

import app.device.SettingsUtil;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.ViewState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*Dialog for choosing the sort order of files*/
public class SortDialog extends BaseDialog implements AdapterView.OnItemClickListener {
    /**
     * Used only to draw the initial rows; edits go to fileList.getSortOption().
     */
    private ViewState sortOption;
    private FileListView fileList;

    public SortDialog(Context context) {
        super(context);
        // The positive button means ascending: scrolled true is the ascending flag here, matching
        // the isAscending value the rows show.
        setPositiveButton(context.getString(R.string.order_asc), new PositiveClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                fileList.getSortOption().setScrolled(true);
                SettingsUtil.setSortOption(context, fileList.getSortOption());
                fileList.refreshCurrentPath2();
                dialog.dismiss();
            }
        });
        // Descending: the same save and refresh with scrolled set to false.
        setNegativeButton(context.getString(R.string.order_des), new NegativeClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                fileList.getSortOption().setScrolled(false);
                SettingsUtil.setSortOption(context, fileList.getSortOption());
                fileList.refreshCurrentPath2();
                dialogInterface.dismiss();
            }
        });
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_sort_files,null);
        ListView sortLV = (ListView) contentView.findViewById(R.id.sortLV);
        List<Map<String, Object>> sortData = new ArrayList<Map<String, Object>>();

        // Default arrow direction for rows that are not the current choice: name and type
        // ascending, size and time descending.
        boolean[] isAscending = {true,false,false,true};
        String[] strTitle = { context.getString(R.string.sortbyName), context.getString(R.string.sortbySize), context.getString(R.string.sortbyTime), context.getString(R.string.sortbyType)};
        for (int i = 0; i < 4; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            // The current row shows the saved direction instead; e.g. position 2 with scrolled
            // false marks time as checked and descending.
            if(sortOption.getPosition() == i){
                map.put("checkBox", true);
                map.put("isAscending", sortOption.isScrolled());
            }else {
                map.put("checkBox", false);
                map.put("isAscending", isAscending[i]);
            }
            map.put("sortType", strTitle[i]);
            sortData.add(map);
        }
        sortLV.setAdapter(new SortAdapter(context, sortData));
        sortLV.setOnItemClickListener(this);
        return contentView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Checks the tapped row's radio button directly, then unchecks the other rows' buttons,
        // giving a single choice without going through the adapter data.
        RadioButton rb = (RadioButton) view.findViewById(R.id.sortRB);
        rb.setChecked(true);
        ImageView imageView = (ImageView) view.findViewById(R.id.sortIV);
        //判断哪个已经选中，去除其他radioButton的勾
        SortAdapter adapter = (SortAdapter) parent.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (i != position) {
                View childView = parent.getChildAt(i);
                RadioButton radioButton = (RadioButton) childView.findViewById(R.id.sortRB);
                radioButton.setChecked(false);
            }
        }
        // Positions 0 to 3 map to the same sort positions; any other position leaves the option
        // unchanged. Nothing is saved until a button is pressed.
        switch (position) {
            case 0:
                fileList.getSortOption().setPosition(0);
                break;
            case 1:
                fileList.getSortOption().setPosition(1);
                break;
            case 2:
                fileList.getSortOption().setPosition(2);
                break;
            case 3:
                fileList.getSortOption().setPosition(3);
                break;

            default:
                break;
        }
    }

    public void bindSortOption(ViewState info, FileListView fileList) {
        this.fileList = fileList;
        this.sortOption = info;
    }
}
