/*
 * Serves the event detail screen as both a position listener and a dialog action, with action
 * picking the behaviour. Position clicks open sharing or editing for the event at that position,
 * toggle the panel, or apply a background from the picker list. An empty image name means the
 * album entry, which needs a login. The dialog path dismisses and opens login.
 */
package app.callback;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import listener.PositionListener;
import event.model.EventRegistry;
import event.model.RecurringEvent;
import cn.sollelor.bigdays.ui.activity.EventDetailActivity;
import cn.sollelor.bigdays.ui.activity.EventEditActivity;
import cn.sollelor.bigdays.ui.activity.LoginActivity;
import cn.sollelor.bigdays.ui.activity.ShareActivity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

// 事件详情页多种回调合一, 0分享, 1面板切换, 2编辑, 3背景选择, 4登录
public final class EventDetailActionListener implements
  PositionListener, QMUIDialogAction.ActionListener {
  public final EventDetailActivity activity;
  public final int action;

  public EventDetailActionListener(EventDetailActivity activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public final void onPositionClick(int position) {
    switch (action) {
      case 0: {
        var intent = new Intent(activity, ShareActivity.class);
        // position indexes activity.events, so it must be a valid page index or get throws.
        intent.putExtra("clientId", activity.events.get(position).clientId);
        activity.startActivity(intent);
        return;
      }
      case 1:
        activity.togglePanel();
        return;
      case 2: {
        var intent = new Intent(activity, EventEditActivity.class);
        intent.putExtra("clientId", activity.events.get(position).clientId);
        // The edit screen is started through imagePickerLauncher, so its result returns to that
        // launcher's callback rather than to onActivityResult.
        activity.imagePickerLauncher.launch(intent);
        return;
      }
      default:
        // Here position indexes bgImageNames, not the event list; an empty name marks the
        // pick-from-album entry.
        String imageName = activity.bgImageNames.get(position);
        if (imageName.isEmpty()) {
          Cursor cursor = activity.eventDao.dbHelper.getWritableDatabase()
              .rawQuery("SELECT * FROM user WHERE user_key = ?", new String[]{"isLogin"});
          String isLogin;
          if (cursor.moveToNext()) {
            // Same login test as category deletion: a missing row counts as logged out, and only
            // exactly "true" counts as logged in.
            isLogin = cursor.getString(cursor.getColumnIndexOrThrow("user_value"));
          } else {
            isLogin = "false";
          }
          cursor.close();
          boolean loggedIn = isLogin != null && isLogin.equals("true");
          if (loggedIn) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            // Request code 1 identifies this album pick when the result reaches the activity.
            activity.startActivityForResult(intent, 1);
          } else {
            // 提示登录
            var builder = new QMUIDialog.MessageDialogBuilder(activity);
            builder.setMessage("从相册上传背景需要先登录！");
            builder.addAction(0, "放弃", QMUIDialogAction.ACTION_PROP_NEUTRAL, new DialogDismissCallback(0));
            // Reuses this class with action 4. That action is only meaningful through onClick(), which
            // opens login.
            builder.addAction(0, "去登录", QMUIDialogAction.ACTION_PROP_POSITIVE, new EventDetailActionListener(activity, 4));
            // 显示
            builder.show();
          }
        } else {
          // 使用图片
          activity.bgAdapter.setSelectedPosition(position);

          // 更新数据库
          RecurringEvent currEvent = activity.events.get(activity.viewPager.getCurrentItem());
          currEvent.setImageUrl(imageName);
          var uri = currEvent.getImageUri(activity);
          activity.setBackground(uri);
          // The event is keyed by id. The text-colour update matches this same value
          // against _id.
          activity.eventDao.updateEventBackground(currEvent.id, imageName);
          // 通知缓存更新
          activity.cacheUpdater.restartUpload();
          // At-home events also set the registry's reloadHome flag. This matches the registry update
          // done after a text-colour change.
          if (currEvent.atHome) EventRegistry.reloadHome = true;
          // markChanged gets the event's category on every background change, at home or not.
          EventRegistry.markChanged(currEvent.category);
        }
    }
  }

  // 前往登录点击回调
  @Override
  public final void onClick(QMUIDialog dialog, int index) {
    // The dialog is dismissed first, then the login screen opens over the detail screen.
    dialog.dismiss();
    activity.startActivity(new Intent(activity, LoginActivity.class));
  }
}
