/*
 * Click listener bound to one mood item. It passes the fixed position it was created with to the
 * activity's selectMood, so each item needs its own instance.
 */
package app.callback;

import android.view.View;

import cn.sollelor.bigdays.ui.activity.MoodEditActivity;

public final class MoodItemClickListener implements View.OnClickListener {
    public final MoodEditActivity activity;
    public final int position;

    public MoodItemClickListener(MoodEditActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        activity.selectMood(position);
    }
}
