/*
 * Handles the event detail colour swatches. Action 0 marks the tapped swatch and applies its tag
 * colour to the current event's title and stored row. It then flags the change for sync, the cache
 * and the registry; any other action toggles the panel.
 */
package app.callback;

import android.view.View;

import event.model.EventRegistry;
import event.model.RecurringEvent;
import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.ui.activity.EventDetailActivity;

import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;

public final class TextColorClickListener implements View.OnClickListener {
  public final EventDetailActivity activity;
  public final int action;
  public TextColorClickListener(EventDetailActivity activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    switch (action) {
      case 0:
        // All swatches are cleared first, so only the tapped one shows the selected mark.
        for (QMUIRadiusImageView2 item : activity.bgChoiceViews) {
          item.setImageDrawable(null);
        }
        ((QMUIRadiusImageView2) view).setImageResource(R.drawable.ic_color_selected);

        // 颜色值作为 View 的 tag 传入
        String textColor = (String) view.getTag();
        // The colour goes to the page shown in the view pager, because the swatch carries only the
        // colour.
        RecurringEvent event = activity.events.get(activity.viewPager.getCurrentItem());
        event.textColor = textColor;
        activity.titleBar.setTitleColor(event.getTextColorValue());

        // 保存配色到数据库
        activity.eventDao.dbHelper.getWritableDatabase()
            .execSQL("UPDATE event SET event_text_color = ?, event_sync_state = ? WHERE _id = ?",
                new Object[]{textColor, 1, event.id});
        // After the row is saved with sync state 1, the current pager item is redrawn.
        activity.pagerAdapter.notifyItemChanged(activity.viewPager.getCurrentItem());

        // 通知缓存更新
        activity.cacheUpdater.restartUpload();
        if (event.atHome) EventRegistry.reloadHome = true;
        EventRegistry.markChanged(event.category);
        break;
      default:
        activity.togglePanel();
    }
  }
}
