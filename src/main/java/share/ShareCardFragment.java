/*
 * Builds the shared card's view in one pass: it resolves the activity and event, fills the count,
 * title and date texts in the event's text colour, decodes the background synchronously, then
 * posts DeferredActionRunnable kind 1 for the activity. layoutId is the only hook a style subclass
 * overrides.
 */
package share;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.InputStream;

import app.callback.DeferredActionRunnable;
import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.ui.activity.ShareActivity;
import event.model.RecurringEvent;
import util.DateUtil;
import util.DayCountFormat;

/** Share style 1: the event's count, title and date over its background, drawn into the picture. */
public class ShareCardFragment extends Fragment {
    public ShareActivity activity;
    public RecurringEvent event;

    /**
     * Used when the system recreates the fragment; onCreateView then takes the activity and its
     * event from the host.
     */
    public ShareCardFragment() {
    }

    public ShareCardFragment(ShareActivity activity, RecurringEvent event) {
        this.activity = activity;
        this.event = event;
    }

    public int layoutId() {
        return R.layout.fragment_share_event_1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId(), container, false);
        // Only the no-argument constructor leaves activity null, and in that case the host must be
        // a ShareActivity.
        if (activity == null) {
            activity = (ShareActivity) requireActivity();
            event = activity.event;
        }
        Context context = requireContext();
        int days = event.getDaysUntil();
        int color = event.getTextColorValue();
        TextView title = view.findViewById(R.id.title);
        TextView dayCount = view.findViewById(R.id.day_count);
        TextView date = view.findViewById(R.id.date);
        title.setText(event.name + DayCountFormat.format(days));
        // Zero days shows 今天; otherwise the sign is dropped, so -3 and 3 both show 3.
        dayCount.setText(days != 0 ? String.valueOf(Math.abs(days)) : "今天");
        date.setText(DateUtil.format(event.getNextDate().getTime(), "yyyy-MM-dd ") + DateUtil.getWeekText(context, event.getNextDate()));
        title.setTextColor(color);
        dayCount.setTextColor(color);
        date.setTextColor(color);
        // Decoded here rather than loaded later, so the picture taken after layout holds it.
        Uri uri = event.getImageUri(context);
        // An asset uri's path starts with a slash that AssetManager.open does not take, so a path
        // of /images/bg.jpg opens images/bg.jpg. The stream is closed by try-with-resources.
        try (InputStream in = "asset".equals(uri.getScheme()) ? context.getAssets().open(uri.getPath().substring(1))
                : context.getContentResolver().openInputStream(uri)) {
            ((ImageView) view.findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            // a remote picture not in the cache: the picture keeps the plain background
        }
        // After layout, the activity draws the preview into the picture that save and share use.
        view.post(new DeferredActionRunnable(1, activity));
        return view;
    }
}
