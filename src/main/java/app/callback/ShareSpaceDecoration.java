/*
 * Spaces share-preview items in a RecyclerView using the content_margin dimension. Every item gets
 * this space on its right, and the first adapter item also gets it on its left, so the outer edges
 * and the gaps between items are equal.
 */
package app.callback;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.ui.activity.ShareActivity;

public final class ShareSpaceDecoration extends RecyclerView.ItemDecoration {
    public final ShareActivity activity;

    public ShareSpaceDecoration(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view,
                        RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);
        // 每项右侧留间距，第一项左侧也留同样间距
        int space = outRect.right = activity.getResources().getDimensionPixelSize(R.dimen.content_margin);
        if (pos == 0) {
            outRect.left = space;
        }
    }

    /**
     * The drawing hooks are empty; this decoration only adds offsets.
     */
    @Override
    public final void onDraw(Canvas c, RecyclerView parent) {
    }

    @Override
    public final void onDrawOver(Canvas c, RecyclerView parent) {
    }
}
