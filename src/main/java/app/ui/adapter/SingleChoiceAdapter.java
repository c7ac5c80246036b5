/*
 * Binds one preview per SizeConfig, each showing the event's background with that style's optional
 * text and decoration overlays, and marks the item at selectedPosition. Taps go to
 * SelectClickListener, which is given this adapter and the tapped holder.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import cn.sollelor.bigdays.R;
import listener.PositionListener;

/** The share styles as small previews over the event's background; exactly one is selected. */
public final class SingleChoiceAdapter extends RecyclerView.Adapter<SingleChoiceAdapter.ChoiceHolder> {
    public final List<SizeConfig> configs;
    public final String imageUrl;
    public final PositionListener listener;
    /**
     * Starts at 0, so the first style is marked before any tap; a position past the end of the
     * list marks nothing.
     */
    public int selectedPosition = 0;

    public SingleChoiceAdapter(List<SizeConfig> configs, String imageUrl, PositionListener listener) {
        this.configs = configs;
        this.imageUrl = imageUrl;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return configs.size();
    }

    @Override
    public ChoiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChoiceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_share_style_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ChoiceHolder holder, int position) {
        // imageUrl must not be null, because startsWith is called on it at every bind. A value
        // starting with // gets http: prepended, and any other value is a file name in the assets'
        // images/event_bg/small folder.
        SizeConfig config = configs.get(position);
        // The same background rule as the event's own: "//..." is remote, anything else a preset.
        holder.background.setImageURI(imageUrl.startsWith("//") ? "http:" + imageUrl : "asset:///images/event_bg/small/" + imageUrl);
        // Both visibility branches are set on every bind because holders are reused: a zero
        // textRes hides an overlay that an earlier style may have shown.
        holder.text.setVisibility(config.textRes != 0 ? View.VISIBLE : View.GONE);
        if (config.textRes != 0) {
            holder.text.setImageResource(config.textRes);
            holder.text.setColorFilter(config.textColor);
        }
        // decorateRes follows the same rule, where zero means no overlay.
        holder.decorate.setVisibility(config.decorateRes != 0 ? View.VISIBLE : View.GONE);
        if (config.decorateRes != 0) {
            holder.decorate.setImageResource(config.decorateRes);
        }
        // Only the position equal to selectedPosition shows the marker, so changing the selection
        // needs the affected items rebound.
        holder.selected.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        // A fresh listener is set on every bind, since a reused holder may now show a different
        // position.
        holder.itemView.setOnClickListener(new SelectClickListener(this, holder));
    }

    /** One share style: the preview size in pixels, its page, and the overlays of its list item. */
    public static final class SizeConfig {
        public int width;
        public int height;
        public Fragment fragment;
        /** The text overlay, tinted with the event's text colour (textColor). */
        public int textRes;
        /** The decoration overlay. */
        public int decorateRes;
        public int textColor;
    }

    public static final class ChoiceHolder extends RecyclerView.ViewHolder {
        public final SimpleDraweeView background;
        public final ImageView decorate;
        public final ImageView text;
        public final View selected;

        /**
         * Looks the four views up once per holder, so binds only set them.
         */
        public ChoiceHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.style_bg);
            decorate = itemView.findViewById(R.id.style_decorate);
            text = itemView.findViewById(R.id.style_text);
            selected = itemView.findViewById(R.id.style_selected);
        }
    }
}
