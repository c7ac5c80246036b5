/*
 * Constructing a PopupHolder shows it at once: the constructor inflates the note's layout, fills
 * in its title and description, and shows it full width at the top of the activity's window. The
 * static popup field holds the note while it is on screen.
 */
package app.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sollelor.bigdays.R;

/** A note at the top of the screen telling why a permission is asked, shown while the system asks. */
public final class PopupHolder extends PopupWindow {
    /** The note on screen, dismissed when the permission answer comes. */
    public static PopupWindow popup;

    public PopupHolder(Activity activity, String title, String description) {
        // Inflated with no parent because the popup window hosts the view; the width spans the
        // screen and the height fits the text.
        super(activity.getLayoutInflater().inflate(R.layout.popup_permission_des, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View content = getContentView();
        ((TextView) content.findViewById(R.id.title)).setText(title);
        ((TextView) content.findViewById(R.id.des)).setText(description);
        setAnimationStyle(R.style.TopPopupAnimation);
        showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
    }
}
