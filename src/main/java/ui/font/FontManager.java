package ui.font;

import androidx.arch.core.executor.DefaultTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;

public final class FontManager extends TaskExecutor {

    /**
     * volatile lets the double-checked lock below publish a fully built instance.
     */
    public static volatile FontManager instance;
    public final DefaultTaskExecutor store;

    public FontManager() {
        store = new DefaultTaskExecutor();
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

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        store.executeOnDiskIO(runnable);
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        store.postToMainThread(runnable);
    }

    @Override
    public boolean isMainThread() {
        return store.isMainThread();
    }


}
