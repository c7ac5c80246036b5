/*
 * Wraps an InputConnection so that content an input method commits, such as an image, goes first
 * to an OnCommitContentListener; content the listener declines is passed on to the wrapped
 * connection.
 */
package widget.input;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

public final class ContentCommitConnection extends InputConnectionWrapper {
    public final InputConnectionCompat.OnCommitContentListener commitListener;

    public ContentCommitConnection(InputConnection target, InputConnectionCompat.OnCommitContentListener listener) {
        super(target, false);
        commitListener = listener;
    }

    @Override
    public boolean commitContent(InputContentInfo inputInfo, int flags, Bundle opts) {
        InputContentInfoCompat contentInfo = null;
        // InputContentInfoCompat.wrap is used only from API 25 (N_MR1) onward, so earlier versions
        // and null input give the listener a null contentInfo.
        if (inputInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            contentInfo = InputContentInfoCompat.wrap(inputInfo);
        }
        // A true result means the listener consumed the content, and the wrapped connection never
        // sees it.
        if (commitListener.onCommitContent(contentInfo, flags, opts)) {
            return true;
        }
        return super.commitContent(inputInfo, flags, opts);
    }
}
