/*
 * Wires a screen's title bar views. The constructors look up the title, back button and action box
 * inside the given bar view, set back's visibility and click handler, then show the title. The
 * public fields let the owning screen add action buttons to actionContainer and set
 * backClickListener after construction.
 */
package widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.callback.DispatchClickListener;
import cn.sollelor.bigdays.R;

/**
 * A screen's own title bar (layout_action_bar): the title, a back button and a box for action
 * buttons. Back runs backClickListener when set, else finishes the activity.
 */
public final class TitleBar {
    public final Activity activity;
    public final LayoutInflater inflater;
    public final ViewGroup actionContainer;
    public final TextView titleView;
    public View.OnClickListener backClickListener;

    /** The bar the activity's layout includes (id action_bar), with a back button. */
    public TitleBar(Activity activity, String title) {
        // findViewById searches the activity's content, so this must run after setContentView. If
        // no bar is found, the lookups in the other constructor fail with a NullPointerException.
        this(activity, activity.findViewById(R.id.action_bar), title, true);
    }

    /** The bar in actionBar (a fragment's included layout_action_bar); showBack false hides back. */
    public TitleBar(Activity activity, View actionBar, String title, boolean showBack) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.titleView = actionBar.findViewById(R.id.action_bar_title);
        this.actionContainer = actionBar.findViewById(R.id.action_bar_right_btn_box);
        View back = actionBar.findViewById(R.id.action_bar_left_btn);
        back.setVisibility(showBack ? View.VISIBLE : View.GONE);
        back.setOnClickListener(new DispatchClickListener(8, this));
        // Runs last, once titleView has been assigned.
        setTitle(title);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }
}
