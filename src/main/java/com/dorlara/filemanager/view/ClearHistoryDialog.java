/*
 * Shows a confirmation dialog for clearing the access history, with a padded text view holding the
 * prompt. The commit button wipes the stored access records and then the list adapter's history.
 * setAdapter both supplies the adapter and installs the commit and cancel buttons, so it must be
 * called before the dialog is shown.
 */
package com.dorlara.filemanager.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import adapter.MainPageListAdapter;
import app.device.AccessRecords;
import app.device.DensityUtils;

import com.dorlara.filemanager.R;

public class ClearHistoryDialog extends BaseDialog
        implements BaseDialog.PositiveClickListener {
    /**
     * Set only by setAdapter; onClick dereferences it, so committing before setAdapter would
     * throw.
     */
    private MainPageListAdapter adapter;

    public ClearHistoryDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        LinearLayout linearLayout = new LinearLayout(context);
        // 30 dp converted to pixels for the current screen density; the bottom edge gets half of
        // it.
        int padding = DensityUtils.dpToPx(context, 30.0F);
        linearLayout.setPadding(
                padding,
                padding,
                padding,
                padding / 2
        );
        TextView textView = new TextView(context);
        textView.setTextSize(16f);
        textView.setText(context.getString(R.string.confirmDeleteAccHisInfo));
        linearLayout.addView(textView);
        return linearLayout;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Persisted records are cleared first, then the adapter's in-memory copy, then the adapter
        // is notified so the list redraws without the entries and the history heading updates.
        AccessRecords.clear(context);
        adapter.clearHistory();
        adapter.notifyDataSetChanged();
        adapter.refreshHistoryTitle();
    }

    public void setAdapter(MainPageListAdapter adapter) {
        this.adapter = adapter;
        this.setPositiveButton(
                context.getString(R.string.commit),
                this
        );
        this.setNegativeButton(
                context.getString(R.string.cancel),
                new NegativeClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
    }
}
