/*
 * Puts several deferred UI steps behind one Runnable, with kind choosing the step and target cast
 * to the class that step expects. The steps are: measure and collapse the event detail bottom
 * panel, snapshot the share preview, start a resend countdown, close the bind screen with
 * RESULT_OK, or reselect the calendar day.
 */
package app.callback;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import app.ui.CodeLoginFragment;
import app.ui.CountdownTimer;
import app.ui.MoodCalendarFragment;
import app.ui.SendCodeCallback;
import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.ui.activity.EventDetailActivity;
import cn.sollelor.bigdays.ui.activity.ShareActivity;

import java.lang.reflect.Method;

public final class DeferredActionRunnable implements Runnable {
  // 0: EventDetailActivity (加载底部面板)
  // 1: ShareActivity (重新绘制)
  // 2: VerCodeCallback (获取验证码成功)
  // 3: BindMobileCallback (绑定成功后返回)
  // 4: SendCodeCallback (验证码已发送)
  // 其他: MoodCalendarFragment (日期切换)
  public final int kind;
  public final Object target;
  public DeferredActionRunnable(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0: {
        EventDetailActivity activity = (EventDetailActivity) target;
        var res = activity.getResources();
        int navbar_height;
        boolean barExist = false;

        // An id of 0 means the system bool resource does not exist, and the code falls back to
        // checking for a permanent menu key.
        int rid = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (rid != 0) {
          boolean hasBar = res.getBoolean(rid);
          String navBarOverride = null;
          try {
            // SystemProperties is read by reflection; any failure leaves navBarOverride null, so
            // the resource value decides.
            var c = Class.forName("android.os.SystemProperties");
            Method m = c.getDeclaredMethod("get", String.class);
            m.setAccessible(true);
            navBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
          } catch (Throwable e) {
            // ignore
          }

          // The property overrides the resource: "1" forces no bar, "0" forces a bar, and anything
          // else keeps hasBar.
          if ("1".equals(navBarOverride)) {
            barExist = false;
          } else if ("0".equals(navBarOverride)) {
            barExist = true;
          } else {
            barExist = hasBar;
          }
        } else {
          barExist = !ViewConfiguration.get(activity).hasPermanentMenuKey();
        }

        if (barExist) {
          res = activity.getResources();
          int heightId = res.getIdentifier("navigation_bar_height", "dimen", "android");
          if (heightId > 0) {
            navbar_height = res.getDimensionPixelSize(heightId);
          } else {
            navbar_height = 0;
          }
        } else {
          navbar_height = 0;
        }
        // Adds the navigation bar height, so a 300 px panel with a 126 px bar gives 426. The panel
        // is read here, before its height is set to 0 below.
        activity.panelHeight = (activity.bottomPanel.getHeight() + navbar_height);

        // 折叠底部面板
        ViewGroup.LayoutParams layoutParams = activity.bottomPanel.getLayoutParams();
        layoutParams.height = 0;
        activity.bottomPanel.requestLayout();
        break;
      }
      case 1: {
        ShareActivity activity = (ShareActivity) target;
        // 获取预览图的 Bitmap, 使用 ImageView 显示
        activity.previewContainer.setDrawingCacheEnabled(true);
        activity.previewContainer.buildDrawingCache();
        // The bitmap is made from the cache before the cache is disabled and destroyed below.
        activity.shareBitmap = Bitmap.createBitmap(activity.previewContainer.getDrawingCache());
        activity.previewContainer.setDrawingCacheEnabled(false);
        activity.previewContainer.destroyDrawingCache();
        activity.previewImage.setImageBitmap(activity.shareBitmap);
        break;
      }
      case 2: {
        VerCodeCallback callback = (VerCodeCallback) target;
        var activity = callback.activity;
        activity.verifyInput.requestFocus();
        // A main-looper handler runs the first tick at once; each later tick is reposted a second
        // after the one before.
        activity.countingDown = true;
        activity.sendCodeButton.setTextColor(activity.activity.getColor(R.color.text_light));

        // 开始倒计时
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new CountdownRunnable(activity, handler));
        break;
      }
      case 3: {
        BindMobileCallback callback = (BindMobileCallback) target;
        var activity = callback.activity;
        // The screen that started this one receives RESULT_OK.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
        break;
      }
      case 4: {
        CodeLoginFragment owner = ((SendCodeCallback) target).owner;
        owner.codeInput.requestFocus();
        owner.countingDown = true;
        owner.sendCodeButton.setTextColor(owner.context.getColor(R.color.text_light));

        // 开始倒计时
        Handler handler = new Handler(Looper.getMainLooper());
        // Same steps as kind 2, but for the code-login fragment and its own CountdownTimer.
        handler.post(new CountdownTimer(owner, handler));
        break;
      }
      default: {
        // 重新选择日期
        MoodCalendarFragment fragment = ((MoodCalendarFragment) target);
        // Passes the fragment's current selectedDay back into selectDay.
        fragment.selectDay(fragment.selectedDay);
      }
    }
  }
}
