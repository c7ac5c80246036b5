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
        InputContentInfoCompat InputCacheInfo = null;
        // InputContentInfo exists only from API 25; below that, or for null input, the listener
        // receives null.
        if (inputInfo != null && Build.VERSION.SDK_INT >= 25) {
            InputCacheInfo = InputContentInfoCompat.wrap(inputInfo);
        }
        // When the listener returns true, the wrapped connection is not called.
        if (commitListener.onCommitContent(InputCacheInfo, flags, opts)) {
            return true;
        }
        return super.commitContent(inputInfo, flags, opts);
    }
}
