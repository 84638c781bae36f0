// Stand-in for FlycoDialog's NormalDialog (com.flyco.dialog), which no registry serves: a centred
// alert with a title (default "温馨提示"), the content text and a left and a right button. Each
// button runs its OnBtnClickL, or dismisses when it has none. Built in code, no resources needed.
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;

public class NormalDialog extends Dialog {

    private CharSequence mTitle = "温馨提示";
    private String mContent = "";
    private String mBtnLeftText = "取消";
    private String mBtnRightText = "确定";
    private OnBtnClickL mOnBtnLeftClickL;
    private OnBtnClickL mOnBtnRightClickL;
    private TextView mTvTitle;
    private TextView mTvContent;
    private TextView mTvBtnLeft;
    private TextView mTvBtnRight;

    public NormalDialog(Context context) {
        super(context);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    public NormalDialog content(String content) {
        mContent = content;
        if (mTvContent != null) {
            mTvContent.setText(content);
        }
        return this;
    }

    /**
     * Only a left and a right button exist in this stub, so a third text here or a third listener
     * in setOnBtnClickL is ignored. FlycoDialog's NormalDialog also has a middle button, shown
     * with btnNum(3).
     */
    public NormalDialog btnText(String... btnTexts) {
        if (btnTexts.length > 0) {
            mBtnLeftText = btnTexts[0];
        }
        if (btnTexts.length > 1) {
            mBtnRightText = btnTexts[1];
        }
        if (mTvBtnLeft != null) {
            mTvBtnLeft.setText(mBtnLeftText);
            mTvBtnRight.setText(mBtnRightText);
        }
        return this;
    }

    public void setOnBtnClickL(OnBtnClickL... onBtnClickLs) {
        mOnBtnLeftClickL = onBtnClickLs.length > 0 ? onBtnClickLs[0] : null;
        mOnBtnRightClickL = onBtnClickLs.length > 1 ? onBtnClickLs[1] : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(5));
        root.setBackground(bg);

        mTvTitle = text(mTitle, 0xFF61AEDC, 22f);
        mTvTitle.setPadding(dp(15), dp(15), dp(15), dp(5));
        root.addView(mTvTitle);
        mTvContent = text(mContent, 0xFF383838, 17f);
        mTvContent.setPadding(dp(15), dp(10), dp(15), dp(15));
        root.addView(mTvContent);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        mTvBtnLeft = text(mBtnLeftText, 0x8A000000, 15f);
        mTvBtnRight = text(mBtnRightText, 0x8A000000, 15f);
        mTvBtnLeft.setOnClickListener(v -> {
            if (mOnBtnLeftClickL != null) {
                mOnBtnLeftClickL.onBtnClick();
            } else {
                dismiss();
            }
        });
        mTvBtnRight.setOnClickListener(v -> {
            if (mOnBtnRightClickL != null) {
                mOnBtnRightClickL.onBtnClick();
            } else {
                dismiss();
            }
        });
        buttons.addView(mTvBtnLeft, new LinearLayout.LayoutParams(0, dp(45), 1f));
        buttons.addView(mTvBtnRight, new LinearLayout.LayoutParams(0, dp(45), 1f));
        root.addView(buttons);

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.88f);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView text(CharSequence s, int color, float sp) {
        TextView tv = new TextView(getContext());
        tv.setText(s);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private int dp(float dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
