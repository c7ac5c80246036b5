package ui.font;

import androidx.fragment.app.v_2;

public final class FontManager extends v_2 {

    /**
     * volatile lets the double-checked lock below publish a fully built instance.
     */
    public static volatile FontManager instance;
    public final FontStore store;

    public FontManager() {
        store = new FontStore();
    }

    public static FontManager getInstance() {
        if (null != instance) {
            return instance;
        }
        // The second check inside the lock stops racing threads from each creating an instance.
        synchronized (FontManager.class) {
            if (null == instance) {
                instance = new FontManager();
            }
        }
        return instance;
    }


}
