/*
 * Fits a day-count string into an event card. Key 0 only re-posts this runnable on the unit view
 * with key 1. Key 1 shrinks the count view's text until the string fits, then sets the text.
 */
package app.ui.adapter;

import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

public final class AutoSizeTextRunnable implements Runnable {
	public final EventAdapter.EventHolder holder;
	public final String text;
	public final int key;

	@Override
	public final void run() {
		switch (this.key) {
		case 0:
			this.holder.unitView.post(new AutoSizeTextRunnable(this.holder, this.text, 1));
			break;
		default:
			int width = this.holder.card.getWidth();
			// The width budget is the card width minus twice the unit width. E.g. a 1000px card
			// with a 100px unit leaves 800px; if 140sp measures 900px and 130sp measures 780px,
			// the loop stops at 130sp.
			int textWidth = width - this.holder.unitView.getWidth() * 2;
			float textSize = 140;
			TextView textView;
			for(;;) {
				textView = this.holder.dayCountView;
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
				textSize -= 10;
				Paint paint = textView.getPaint();
				if (paint.measureText(this.text) <= textWidth) break;
			}
			textView.setText(this.text);
			break;
		}
	}

	public AutoSizeTextRunnable(EventAdapter.EventHolder holder, String text, int key) {
		this.key = key;
		this.holder = holder;
		this.text = text;
	}
}
