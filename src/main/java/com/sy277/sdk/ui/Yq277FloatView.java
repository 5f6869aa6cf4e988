/*
 * A FrameLayout filling its parent that holds one square button 48dp wide. Its label and
 * background come from isGame. Click listeners go to the button rather than the frame. Attach and
 * detach set a static flag for each kind, so other code can tell whether that float is currently
 * in a window.
 */
package com.sy277.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvadex.union.R;

/** 悬浮按钮：铺满窗口但只有左侧的小按钮接收点击，其余触摸交给游戏 */
public class Yq277FloatView extends FrameLayout {
    /**
     * Static, so the flags are shared by all instances; each one is true while a view of that kind
     * is attached.
     */
    public static boolean isAddGameFloat = false;
    public static boolean isAddTrialFloat = false;
    private final boolean isGame;
    private final TextView button;

    public Yq277FloatView(Context context, AttributeSet attrs, boolean isGame) {
        super(context, attrs);
        this.isGame = isGame;
        // 48dp converted to pixels, e.g. density 3.0 gives 144 px.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        button.setText(isGame ? "用户" : "试玩");
        button.setBackgroundResource(isGame ? R.drawable.float_game_bg : R.drawable.float_trial_bg);
        LayoutParams lp = new LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL);
        // The trial button is pushed down by three button sizes, e.g. 432 px at density 3.0, so it
        // sits below the game button.
        lp.topMargin = isGame ? 0 : size * 3;
        addView(button, lp);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        button.setOnClickListener(l);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setAdded(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setAdded(false);
    }

    private void setAdded(boolean added) {
        if (isGame) isAddGameFloat = added;
        else isAddTrialFloat = added;
    }
}
