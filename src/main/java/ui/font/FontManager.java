/*
 * Provides one shared TaskExecutor that forwards disk-IO work, main-thread posting and main-thread
 * checks to a DefaultTaskExecutor it owns.
 */
package ui.font;

import androidx.arch.core.executor.DefaultTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;

public final class FontManager extends TaskExecutor {

    public static volatile FontManager instance;
    public final DefaultTaskExecutor delegate;

    public FontManager() {
        delegate = new DefaultTaskExecutor();
    }

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock, and the check
     * inside the lock ensures only one instance is created when threads race.
     */
    public static FontManager getInstance() {
        if (null != instance) {
            return instance;
        }
        synchronized (FontManager.class) {
            if (null == instance) {
                instance = new FontManager();
            }
        }
        return instance;
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        delegate.executeOnDiskIO(runnable);
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        delegate.postToMainThread(runnable);
    }

    @Override
    public boolean isMainThread() {
        return delegate.isMainThread();
    }


}
