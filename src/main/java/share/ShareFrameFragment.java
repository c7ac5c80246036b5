/*
 * Differs from ShareCardFragment only in layoutId, so the second layout needs the same title,
 * day_count, date and image ids.
 */
package share;

import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.ui.activity.ShareActivity;
import event.model.RecurringEvent;

/** Share style 2: the same texts in a framed card. */
public class ShareFrameFragment extends ShareCardFragment {
    public ShareFrameFragment() {
    }

    public ShareFrameFragment(ShareActivity activity, RecurringEvent event) {
        super(activity, event);
    }

    @Override
    public int layoutId() {
        return R.layout.fragment_share_event_2;
    }
}
