/*
 * Shows a centred row of large letters: two turned "Y" views with hidden "ou" and "oung" tails,
 * animated from XML resources as soon as the view is built, with the end of the first turn fading
 * the tails in. Alongside this, a Handler steps a four-stage state machine through shared fields
 * (rotation angle, rotation progress, fade and move offsets, and the two display strings). Each
 * stage invalidates the view and re-posts a delayed message to itself or to the next stage. Stages
 * run 0, 1, 2, then 3 and back to 0 while repeat is true; otherwise stage 2 ends by calling the
 * OnFinishListener.
 */
package com.dorlara.filemanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlara.filemanager.R;
import app.device.DensityUtils;
import app.device.NumberFormatUtil;

public class LoadingAnimView extends RelativeLayout {

    private static String logTag = LoadingAnimView.class.getSimpleName();

    /**
     * Progress values for the Handler stages: rotateAngle climbs to 90 in stage 0 and
     * rotateProgress to 1.5 in stage 1, while alphaOffset and moveOffset fall to 0 in stage 2 and
     * rise back to 1 in stage 3.
     */
    private float rotateAngle = 0, rotateProgress = 0,alphaOffset = 0,moveOffset = 0;

    /**
     * Checked before every re-post, so once it is true the stage chain ends after the message
     * being handled.
     */
    private boolean stopped = false;

    private String firstText, secondText;

    /**
     * Called when stage 2 finishes with repeat false; if it is null the chain simply stops there.
     */
    private OnFinishListener callback;

    /**
     * True sends stage 2 on to stage 3 and round again; false ends the cycle after stage 2.
     */
    private boolean repeat = true;

    /**
     * Bound to the looper of the thread that constructs the view, so every stage runs and
     * invalidates on that thread.
     */
    private Handler animHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            Log.d(logTag, "------- handleMessage,message.what=" + message.what);
            switch (message.what) {
                // Stage 0: the angle grows by 2 per message every 5 ms, so 45 messages take it
                // from 0 to 90, after which stage 1 begins.
                case 0:
                    firstText = "Y";
                    secondText = "Y";
                    rotateAngle += 2;
                    invalidate();
                    if (rotateAngle < 90) {
                        if (!stopped)
                            animHandler.sendEmptyMessageDelayed(0, 5);
                    } else {
                        if (!stopped)
                            animHandler.sendEmptyMessageDelayed(1, 5);
                    }
                    break;
                // Stage 1: progress grows by 0.05 every 10 ms; about 30 messages reach 1.5 and
                // hand over to stage 2.
                case 1:
                    firstText = "Y";
                    secondText = "Y";
                    invalidate();
                    rotateProgress += 0.05f;
                    if (rotateProgress < 1.5f) {
                        if (!stopped)
                            animHandler.sendEmptyMessageDelayed(1, 10);
                    } else {
                        if (!stopped)
                            animHandler.sendEmptyMessageDelayed(2, 10);
                    }
                    break;
                // Stage 2 first lowers alphaOffset by 0.05 per message, then moveOffset, and
                // finally clears both before choosing between repeating and finishing.
                case 2:
                    firstText = "You";
                    secondText = "Young";
                    invalidate();
                    if(alphaOffset > 0.05f){
                        alphaOffset -= 0.05f;
                        // When NumberFormatUtil.formatFloat gives 0.95f for the alpha, the next
                        // message is delayed 200 ms rather than 10, holding this step longer.
                        if(NumberFormatUtil.formatFloat(alphaOffset) == 0.95f){
                            if (!stopped)
                                animHandler.sendEmptyMessageDelayed(2, 200);
                        }else{
                            if (!stopped)
                                animHandler.sendEmptyMessageDelayed(2, 10);
                        }
                    }else{
                        // Only reached once alpha is at or below 0.05; the move offset then steps
                        // down the same way until it too is at or below 0.05.
                        if(moveOffset > 0.05f){
                            moveOffset -= 0.05f;
                            if (!stopped)
                                animHandler.sendEmptyMessageDelayed(2, 10);
                        }else{
                            // Both offsets are forced to exactly 0 so float drift from the 0.05
                            // steps does not carry into stage 3.
                            moveOffset = 0;
                            alphaOffset = 0;
                            if (repeat){
                                if (!stopped)
                                    animHandler.sendEmptyMessageDelayed(3, 10);
                            }else{
                                invalidate();
                                if(callback != null)
                                    callback.onFinish();
                            }
                        }
                    }
                    break;
                // Stage 3 resets the rotation fields and raises both offsets by 0.05 every 10 ms
                // until neither is below 1, then restarts stage 0; starting from 0 that takes
                // about 20 messages.
                case 3:
                    firstText = "Y";
                    secondText = "Y";
                    invalidate();
                    rotateAngle = 0;
                    rotateProgress = 0;
                    if(moveOffset < 1 || alphaOffset < 1){
                        moveOffset += 0.05f;
                        alphaOffset += 0.05f;
                        if (!stopped)
                            animHandler.sendEmptyMessageDelayed(3, 10);
                    }else{
                        if (!stopped)
                            animHandler.sendEmptyMessageDelayed(0, 10);
                    }
                    break;
            }
            // Returning true marks the message handled, so the Handler's own handleMessage is not
            // called.
            return true;
        }
    });

    public LoadingAnimView(Context context) {
        super(context);
        initLayout();
    }

    public LoadingAnimView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public LoadingAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    /**
     * Builds the letter row and starts its animations; every constructor calls it, so each
     * instance starts animating on creation.
     */
    private void initLayout(){
        LinearLayout linearLayout = new LinearLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        textParams.setLayoutDirection(LinearLayout.HORIZONTAL);
        int margin = DensityUtils.dp2px(getContext(),5);
        TextView yTextView1 = new TextView(getContext());
        yTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP,60);
        yTextView1.setRotation(90f);
        yTextView1.setText("Y");
        // The margins go on the shared textParams object after yTextView1 took it, so both Y views
        // and the "ou" view get them.
        textParams.setMargins(margin, 0, margin, 0);
        yTextView1.setLayoutParams(textParams);

        TextView ouTextView = new TextView(getContext());
        ouTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,60);
        ouTextView.setText("ou");
        ouTextView.setLayoutParams(textParams);
        ouTextView.setVisibility(View.GONE);

        TextView yTextView2 = new TextView(getContext());
        yTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP,60);
        yTextView2.setText("Y");
        yTextView2.setRotation(-90f);
        yTextView2.setLayoutParams(textParams);

        TextView oungTextView = new TextView(getContext());
        oungTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,60);
        oungTextView.setText("oung");
        oungTextView.setVisibility(View.GONE);
        linearLayout.addView(yTextView1);
        linearLayout.addView(ouTextView);
        linearLayout.addView(yTextView2);
        linearLayout.addView(oungTextView);
        Animation yAnimRotate1 = AnimationUtils.loadAnimation(getContext(),R.anim.y_anim_rotate_1);
        Animation yAnimRotate2 = AnimationUtils.loadAnimation(getContext(),R.anim.y_anim_rotate_2);
        final Animation alphaAnim = AnimationUtils.loadAnimation(getContext(),R.anim.y_alpha);
        yAnimRotate1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The tails start GONE and only take space in the row once this turn ends.
                ouTextView.setVisibility(View.VISIBLE);
                oungTextView.setVisibility(View.VISIBLE);
                ouTextView.startAnimation(alphaAnim);
                oungTextView.startAnimation(alphaAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        linearLayout.setLayoutParams(params);
        addView(linearLayout);
        // The two Y letters turn upright; the end of the first turn shows the word tails.
        yTextView1.startAnimation(yAnimRotate1);
        yTextView2.startAnimation(yAnimRotate2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Log.d(logTag,"onWindowVisibilityChanged");
    }
    public void setCallback(OnFinishListener callback){
        this.callback = callback;
    }

    public interface OnFinishListener{
        void onFinish();
    }
}
