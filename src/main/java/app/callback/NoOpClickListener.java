/*
 * A click listener with an empty body, so a view given it reacts to taps with nothing.
 */
package app.callback;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
  @Override
  public final void onClick(View view) {
    // 仅拦截点击, 不做处理
  }
}
