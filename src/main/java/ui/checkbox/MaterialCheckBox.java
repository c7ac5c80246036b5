/*
 * Checkbox that can tint its box from three theme colours. The constructor wraps the context in a
 * Material theme overlay, applies an explicit buttonTint when the attributes give one, and records
 * useMaterialThemeColors. The theme tint is applied when the view is attached, and only if no tint
 * is set by then. The tint list is built on first use and cached in tintList.
 */
package ui.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.android.material.R;

import com.google.android.material.resources.MaterialResources;

import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public final class MaterialCheckBox extends AppCompatCheckBox {
    /**
     * The rows are matched in order: enabled and checked, enabled and unchecked, disabled and
     * checked, disabled and unchecked. The colour array built for tintList follows the same order.
     */
    public static final int[][] stateList = {new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}};
    public boolean materialColorsEnabled;
    public ColorStateList tintList;

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A buttonTint from XML, set in the constructor, makes getButtonTintList non-null, so it
        // takes precedence over the theme colours.
        if (this.materialColorsEnabled && getButtonTintList() == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialColors) {
        this.materialColorsEnabled = useMaterialColors;
        if (useMaterialColors) {
            setButtonTintList(getMaterialThemeColorsTintList());
        } else {
            setButtonTintList(null);
        }
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.tintList == null) {
            int activeColor = MaterialColors.getColor(this, 2130903272);
            int inactiveColor = MaterialColors.getColor(this, 2130903281);
            int baseColor = MaterialColors.getColor(this, 2130903288);
            // Each colour is laid over the base colour at an alpha: 1.0 for the active colour when
            // enabled and checked, 0.54 for enabled and unchecked, and 0.38 for both disabled
            // states.
            this.tintList = new ColorStateList(stateList, new int[]{MaterialColors.layer(baseColor, activeColor, 1.0f), MaterialColors.layer(baseColor, inactiveColor, 0.54f), MaterialColors.layer(baseColor, inactiveColor, 0.38f), MaterialColors.layer(baseColor, inactiveColor, 0.38f)});
        }
        return this.tintList;
    }

    public MaterialCheckBox(Context context, AttributeSet attrs) {
        super(MaterialThemeOverlay.wrap(context, attrs, 2130904206, 2131755750), attrs);
        int[] checkBoxAttrs = R.styleable.MaterialCheckBox;
        // getContext returns the wrapped context, so the attributes resolve against the overlay.
        Context themedContext = getContext();
        TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(themedContext, attrs, checkBoxAttrs, 2130904206, 2131755750);
        if (attributes.hasValue(R.styleable.MaterialCheckBox_buttonTint)) {
            setButtonTintList(MaterialResources.getColorStateList(themedContext, attributes, R.styleable.MaterialCheckBox_buttonTint));
        }
        // The flag is only recorded here; the colours are applied in onAttachedToWindow.
        this.materialColorsEnabled = attributes.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
        attributes.recycle();
    }
}
