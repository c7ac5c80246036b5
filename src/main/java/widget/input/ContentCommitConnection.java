package widget.input;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.appcompat.widget.s_2;

public final class ContentCommitConnection extends InputConnectionWrapper {
    public final CommitContentListener commitListener;

    public ContentCommitConnection(InputConnection target, s_2 listener) {
        super(target, false);
        commitListener = listener;
    }

    @Override
    public boolean commitContent(InputContentInfo inputInfo, int flags, Bundle opts) {
        InputContentInfoWrapper InputCacheInfo = null;
        // InputContentInfo exists only from API 25; below that, or for null input, the listener
        // receives null.
        if (inputInfo != null && Build.VERSION.SDK_INT >= 25) {
            InputCacheInfo = new InputContentInfoWrapper(new InputContentInfoWrapper.Impl(inputInfo));
        }
        // When the listener returns true, the wrapped connection is not called.
        if (((s_2) commitListener).a(InputCacheInfo, flags, opts)) {
            return true;
        }
        return super.commitContent(inputInfo, flags, opts);
    }
}
