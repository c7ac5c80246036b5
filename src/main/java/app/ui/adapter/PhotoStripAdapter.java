/*
 * Shows a strip of background photos from the app's assets, with a check mark on the selected one.
 * Taps go through RoutingClickListener mode 0 to selectionListener with the tapped position. The
 * check mark moves only when setSelectedPosition is called, which redraws the old and the new row.
 */
package app.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.sollelor.bigdays.R;

import listener.PositionListener;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public final class PhotoStripAdapter extends RecyclerView.Adapter<PhotoStripAdapter.PhotoHolder> {
	public final List<String> photos;
	public final LayoutInflater inflater;
	/**
	 * -1 means no photo is checked.
	 */
	public int selectedPosition = -1;
	public PositionListener selectionListener;

	public PhotoStripAdapter(Context ctx, List<String> items) {
		photos = items;
		inflater = LayoutInflater.from(ctx);
	}

	// 总数量
	@Override
	public final int getItemCount() {
		return photos.size();
	}

	@Override
	public final PhotoHolder onCreateViewHolder(ViewGroup parent, int type) {
		View view = inflater.inflate(R.layout.listitem_photo_strip, parent, false);
		return new PhotoHolder(view);
	}

	@Override
	public final void onBindViewHolder(PhotoHolder holder, int position) {
		String photo = photos.get(position);
		// An empty name stands for the default bg_photos.jpg tile, and any other name is a file in
		// the small event background folder.
		Uri photoUri = Uri.parse(photo.isEmpty() ? "asset:///images/event_bg/small/bg_photos.jpg":
				"asset:///images/event_bg/small/" + photo);
		holder.photoView.setImageURI(photoUri);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) 
				holder.root.getLayoutParams();
		// The first photo gets a left margin equal to its right margin, and the others get none.
		// E.g. with an 8px right margin, the strip starts with 8px, each gap is 8px and it ends
		// with 8px.
		if (position == 0) {
			lp.setMargins(lp.rightMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
		} else {
			lp.setMargins(0, lp.topMargin, lp.rightMargin, lp.bottomMargin);
		}
		if (position == selectedPosition) {
			holder.checkMark.setVisibility(View.VISIBLE);
		} else {
			holder.checkMark.setVisibility(View.GONE);
		}
		// Without a selection listener, no click listener is set on the photo here.
		if (selectionListener != null) {
			holder.photoView.setOnClickListener(
					new RoutingClickListener(0, this, holder));
		}
	}

	public final void setSelectedPosition(int index) {
		int oldIndex = selectedPosition;
		selectedPosition = index;
		// Out-of-range indices, including -1 to clear the check, are still stored but skip the notifyItemChanged
		// call.
		if(oldIndex >= 0 && oldIndex < photos.size()) {
			notifyItemChanged(oldIndex);
		}
		if(index >= 0 && index < photos.size()) {
			notifyItemChanged(index);
		}
	}

	public static final class PhotoHolder extends RecyclerView.ViewHolder {
		public final View root;
		public final SimpleDraweeView photoView;
		public final ImageView checkMark;

		public PhotoHolder(View itemView) {
			super(itemView);
			this.root = itemView;
			photoView = (SimpleDraweeView) itemView.findViewById(R.id.photo);
			checkMark = (ImageView) itemView.findViewById(R.id.check_mark);
		}
	}
}
