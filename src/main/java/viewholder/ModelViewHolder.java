/*
 * Row with two mode tiles that share one click listener from the bound item. The bound flag makes
 * only the first bind attach it, so a recycled holder keeps the first item's listener.
 */
package viewholder;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.MainPageItem;

public class ModelViewHolder extends BaseViewHolder
        implements View.OnFocusChangeListener {

    private boolean bound=false;
    private RelativeLayout appModel;
    private RelativeLayout face2faceModel;

    public ModelViewHolder(@NonNull View view) {
        super(view);
        this.appModel = (RelativeLayout) view.findViewById(R.id.appModelRL);
        this.face2faceModel = (RelativeLayout) view.findViewById(R.id.face2faceModelRL);
        // Both tiles report focus changes to this holder.
        appModel.setOnFocusChangeListener(this);
        face2faceModel.setOnFocusChangeListener(this);
    }

    public void bind(MainPageItem item) {
        if(!bound){
            bound=true;
            appModel.setOnClickListener(item.getClickListener());
            face2faceModel.setOnClickListener(item.getClickListener());
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
    }
}
