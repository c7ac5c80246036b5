/*
 * GradientDrawable whose stroke colour follows the drawable state through strokeColors. While
 * autoRadius is set, its corner radius is half the shorter side of its bounds, which gives a pill
 * or circle shape.
 */
package ui.drawable;

import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

public final class TintedCornerDrawable extends GradientDrawable {
    public static final int UNSET_VALUE = 0;
    public ColorStateList strokeColors;
    public boolean autoRadius = true;
    public int strokeWidth = UNSET_VALUE;

    @Override
    public final boolean isStateful() {
        ColorStateList colorStateList = this.strokeColors;
        // Reporting stateful when strokeColors is stateful makes the framework pass state changes
        // to onStateChange.
        return (colorStateList != null && colorStateList.isStateful()) || super.isStateful();
    }

    @Override
    public final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (this.autoRadius) {
            // For example, bounds of 100 by 40 give a radius of 20; integer division truncates odd
            // sides.
            setCornerRadius(Math.min(bounds.width(), bounds.height()) / 2);
        }
    }

    @Override
    public final boolean onStateChange(int[] stateSet) {
        boolean changed = super.onStateChange(stateSet);
        ColorStateList colorStateList = this.strokeColors;
        if (colorStateList != null) {
            // Falls back to 0, a fully transparent colour, when no state in the list matches.
            int colorForState = colorStateList.getColorForState(stateSet, UNSET_VALUE);
            setStroke(this.strokeWidth, colorForState);
            changed = true;
        }
        return changed;
    }
}
