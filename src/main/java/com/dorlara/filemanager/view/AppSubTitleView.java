/*
 * Builds a horizontal strip of equally weighted title tabs and tracks which one is selected.
 * setTitles adds one clickable frame per title, holding a TextView with id index+100 and a 3dp
 * bottom line with id index+200, plus 1dp vertical dividers between neighbours. The first tab
 * starts bold with a gray line. onClick finds the tapped frame's text and line by tag, resets
 * every tab through the id scheme, highlights the tapped one and reports its index, recovered as
 * line id minus 200. setTitles must run before any click, since onClick loops over titles.
 */
package com.dorlara.filemanager.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlara.filemanager.R;

import app.device.DensityUtils;
import app.log.LogUtil;

public class AppSubTitleView extends LinearLayout implements View.OnClickListener {

    private String tag = "AppSubTitleView";
    private String[] titles;

    public AppSubTitleView(Context context) {
        super(context);
    }

    public AppSubTitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The margin is 0dp, so the line spans the full tab width along the bottom edge.
     */
    private View createBottomLine(int index, int color) {
        final View lineView = new View(getContext());
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getContext(), 3));
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        final int margin = DensityUtils.dp2px(getContext(), 0);
        layoutParams.setMarginStart(margin);
        layoutParams.setMarginEnd(margin);
        // The id offset of 200 lets onClick find each line by index and turn the selected line's
        // id back into an index.
        lineView.setId(index + 200);
        lineView.setTag("bottom_line");
        lineView.setBackgroundColor(color);
        lineView.setLayoutParams(layoutParams);
        return lineView;
    }

    private TextView createTitleView(int index, String title) {
        final TextView titleView = new TextView(getContext());
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getContext(), 40));
        titleView.setGravity(Gravity.CENTER);
        titleView.setLayoutParams(layoutParams);
        titleView.setText(title);
        titleView.setTextColor(getContext().getResources().getColor(R.color.gray));
        titleView.setId(index + 100);
        titleView.setTag("text_view_tag");
        // Only index 0 starts bold, matching the initial selectedId of 200.
        if (index == 0) {
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        return titleView;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
        // Each call appends new views and does not remove earlier ones; a null array throws here.
        for (int i = 0; i < titles.length; i++) {
            final FrameLayout titleLayout = new FrameLayout(getContext());
            titleLayout.setFocusable(true);
            final LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Width is shared out by weight 1, so each tab gets an equal part of the spare width.
            layoutParams.weight = 1;
            titleLayout.addView(createTitleView(i, titles[i]));
            if (i == 0) {
                titleLayout.addView(createBottomLine(i, getContext().getResources().getColor(R.color.gray)));
            } else {
                titleLayout.addView(createBottomLine(i, getContext().getResources().getColor(R.color.transparent)));
            }
            titleLayout.setLayoutParams(layoutParams);
            titleLayout.setClickable(true);
            titleLayout.setBackground(getContext().getDrawable(R.drawable.app_title_bg_selector));
            titleLayout.setOnClickListener(this);

            addView(titleLayout);
            // Dividers go only between tabs, so three titles give the child order tab, divider,
            // tab, divider, tab.
            if (i != titles.length - 1) {
                final View lineView = new View(getContext());
                final LayoutParams layoutParams2 = new LayoutParams(DensityUtils.dp2px(getContext(), 1), DensityUtils.dp2px(getContext(), 30));
                layoutParams2.gravity = Gravity.CENTER_VERTICAL;
                lineView.setLayoutParams(layoutParams2);
                lineView.setBackground(getContext().getResources().getDrawable(R.drawable.line_vertical_selector));
                addView(lineView);
            }
        }
    }

    /**
     * Starts at 200, which is the bottom line id of tab 0, so tab 0 counts as selected before any
     * click.
     */
    private int selectedId = 200;

    @Override
    public void onClick(View v) {
        // Both tags are searched only inside the tapped frame, so they resolve to that tab's own
        // title and line.
        final TextView titleView = v.findViewWithTag("text_view_tag");
        final View bottomLine = v.findViewWithTag("bottom_line");
        LogUtil.debug(tag, "id=" + bottomLine.getId());
        // Tapping the already selected tab returns early, with no restyling and no callback.
        if (selectedId == bottomLine.getId()) {
            return;
        }
        selectedId = bottomLine.getId();
        // Clears every tab by id; findViewById searches this strip's descendants, so ids 100
        // upward and 200 upward must stay unique within it.
        for (int i = 0; i < titles.length; i++) {
            final TextView titleTV = findViewById(i + 100);
            titleTV.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            View lineView = findViewById(i + 200);
            LogUtil.debug(tag, "tag==" + lineView.getTag());
            lineView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        }
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        bottomLine.setBackgroundColor(getContext().getResources().getColor(R.color.gray));
        if (callback != null) {
            // The index is the line id minus 200; for example, the third tab's line has id 202, so
            // it reports index 2.
            callback.onSubTitleSelected(selectedId - 200, titles);
        }
    }

    private AppSubTitleViewCallback callback;

    public void setAppSubTitleViewCallback(AppSubTitleViewCallback callback) {
        this.callback = callback;
    }

    public interface AppSubTitleViewCallback {
        void onSubTitleSelected(int index, String[] titles);
    }
}
