/*
 * A vertical list of text rows that settles on whole rows and reports the selected one. When
 * scrolling goes idle, onScrollStateChanged snaps the offset to a multiple of itemHeight; at the
 * next idle with no remainder, getCurrentPosition turns the offset into a row and the listener
 * hears of it if it differs from selectedPosition. PickerAdapter supplies rows from a string list
 * through TextViewHolder. The arithmetic assumes each row is itemHeight tall.
 */
package cn.sollelor.bigdays.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.sollelor.bigdays.R;

import java.util.ArrayList;
import java.util.List;

public class PickerView extends RecyclerView {
    /**
     * -1 means nothing reported yet, so the first settled row, even 0, reaches the listener.
     */
    public int selectedPosition = -1;
    public final int itemHeight;
    public OnPositionChangeListener positionListener;

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        itemHeight = (int) context.getResources().getDimension(R.dimen.list_item_height);
        // One row of padding above and below, with clipping off so rows still draw into the
        // padding while scrolling.
        setPadding(getPaddingLeft(), itemHeight, getPaddingRight(), itemHeight);
        setClipToPadding(false);
    }

    @Override
    public final void onScrollStateChanged(int state) {
        if (state == SCROLL_STATE_IDLE) {
            // Snap to the nearest item once scrolling has stopped
            int offset = computeVerticalScrollOffset();
            // With itemHeight 100, offset 230 leaves 30, under half, so it scrolls back 30 to 200;
            // offset 270 leaves 70, so it scrolls forward 30 to 300.
            float opset = offset % itemHeight;
            if (opset > 0) {
                if (opset < itemHeight / 2) {
                    opset = -opset;
                } else {
                    opset = itemHeight - opset;
                }
                smoothScrollBy(0, (int) opset);
                // The row is reported when the snap has settled and the idle state comes again.
                return;
            }

            // Without a listener selectedPosition is not updated, so a listener set later still
            // hears the first settled row.
            if (positionListener != null && getCurrentPosition() != selectedPosition) {
                selectedPosition = getCurrentPosition();
                positionListener.onPositionChanged(selectedPosition);
            }
        }
    }

    @Override
    public final void scrollToPosition(int position) {
        // Scrolls relative to the current offset: position 3 with itemHeight 100 at offset 120
        // scrolls by 180 to reach 300.
        int offset = position * itemHeight;
        scrollBy(0, offset - computeVerticalScrollOffset());
    }

    // Rounds up to the next item only when more than 90% of it has been scrolled past
    public int getCurrentPosition() {
        int position = 0;
        int offset = computeVerticalScrollOffset();
        position = offset / itemHeight;
        float opset = computeVerticalScrollOffset() % itemHeight;
        // With itemHeight 100, offset 295 gives 2 with a remainder of 95, above 90, so 3; offset
        // 280 stays 2.
        if (opset > itemHeight * 0.9) {
            position ++;
        }
        return position;
    }

    public static final class PickerAdapter extends Adapter<TextViewHolder> {
        public final List<String> items;

        public PickerAdapter(ArrayList<String> items) {
            // Keeps the caller's list itself, so later changes to it show once the adapter is
            // notified.
            this.items = items;
        }

        @Override
        public final TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.picker_item, parent, false);
            return new TextViewHolder(itemView);
        }

        @Override
        public final void onBindViewHolder(TextViewHolder holder, int position) {
            CharSequence item = items.get(position);
            holder.textView.setText(item);
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }
    }

    public static final class TextViewHolder extends ViewHolder {
        public final TextView textView;

        public TextViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
        }
    }

    public interface OnPositionChangeListener {
        void onPositionChanged(int position);
    }

    public void setOnPositionChangeListener(OnPositionChangeListener listener) {
        this.positionListener = listener;
    }
}
