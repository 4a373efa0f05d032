package arc;

import android.view.View;
import android.widget.ImageView;

import com.dorlara.filemanager.view.slidingArcView.SlidingArcView;

/**
 * One item of a SlidingArcView: its centre moves up and down by step and sits on the arc around
 * the view's layout centre; a tap or long press goes back to the view.
 */
public class SlidingArcItem {
    private final SlidingArcView parent;
    private final ImageView view;
    private final int index;
    private int centerY;

    public SlidingArcItem(final SlidingArcView parent, ImageView view, int index) {
        this.parent = parent;
        this.view = view;
        this.index = index;
        centerY = parent.getStartLocation() + index * parent.getStep();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.onItemClicked(SlidingArcItem.this);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return parent.onItemLongClicked(SlidingArcItem.this);
            }
        });
    }

    public int getCenterY() {
        return centerY;
    }

    /**
     * x of the arc point at centerY: the left side of the circle around the layout centre.
     */
    public int getCenterX() {
        int r = parent.getLayoutRadius();
        int dy = centerY - parent.getLayoutCenterY();
        return parent.getLayoutCenterX() - (int) Math.sqrt(Math.max(0, r * r - dy * dy));
    }

    public void move(int dy) {
        centerY += dy;
    }

    public void draw() {
        int half = parent.getViewSize() / 2;
        view.layout(getCenterX() - half, centerY - half, getCenterX() + half, centerY + half);
    }

    public ImageView getView() {
        return view;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Selecting an item clears the selection of the others.
     */
    public void setSelected(boolean selected) {
        if (selected) {
            for (SlidingArcItem item : parent.getViews()) {
                item.view.setSelected(false);
            }
        }
        view.setSelected(selected);
    }
}
