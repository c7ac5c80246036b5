/*
 * Stand-in for uCrop's aspect ratio label (uCrop is not served here): one ratio of the crop
 * screen's ratio row; 0 stands for the picture's own ratio.
 */
package com.yalantis.ucrop.view.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AspectRatioTextView extends TextView {
    public float mAspectRatio;
    public float mAspectRatioX;
    public float mAspectRatioY;

    public AspectRatioTextView(Context context, float x, float y) {
        super(context);
        mAspectRatioX = x;
        mAspectRatioY = y;
        mAspectRatio = y == 0 ? 0 : x / y;
        setGravity(Gravity.CENTER);
        setPadding(0, 24, 0, 24);
        // The row marks the chosen ratio by selecting its parent, which selects this label too.
        setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{Color.rgb(0xFF, 0x98, 0x00), Color.LTGRAY}));
        setTitle();
    }

    public void setTitle() {
        setText(mAspectRatio == 0 ? "原图" : (int) mAspectRatioX + ":" + (int) mAspectRatioY);
    }
}
