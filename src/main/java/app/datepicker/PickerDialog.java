/*
 * Base for the bottom picker popups. It creates a cancelable Dialog with the picker style and
 * inflates the given layout as its content. It wires the cancel button to dismiss and sizes the
 * window full width and content height. Subclasses reach views in that layout through
 * findChildView and bindClickListener, and call show() to display it.
 */
package app.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.sollelor.bigdays.R;

public class PickerDialog {
    /**
     * 弹窗的Dialog
     */
    public final Dialog dialog;
    /**
     * 弹窗内部的视图
     */
    public final View contentView;

    /**
     * 选择器弹窗
     *
     * @param context 上下文引用
     * @param layout  弹窗的布局ID
     */
    public PickerDialog(Context context, int layout) {
        dialog = new Dialog(context, R.style.DialogPickerStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        // 关联内部视图
        contentView = View.inflate(context, layout, null);

        // 绑定取消按钮的事件
        bindClickListener(R.id.picker_cancel, view -> dialog.dismiss());

        // 设置窗口属性
        Window window = dialog.getWindow();
        // Bottom gravity together with match-parent width makes the picker span the bottom edge of
        // the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(contentView);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 获取内部布局的控件
     *
     * @param id 控件ID
     */
    public final View findChildView(int id) {
        // Returns null when no view in the layout has that id.
        return contentView != null ? contentView.findViewById(id) : null;
    }

    /**
     * 绑定内部控件的监听事件
     *
     * @param id       控件ID
     * @param listener 点击回调
     */
    public final void bindClickListener(int id, View.OnClickListener listener) {
        // Ids absent from the layout are ignored silently, so a layout without a cancel or confirm
        // button still works.
        if (contentView != null) {
            View view = contentView.findViewById(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    /**
     * 显示弹窗
     */
    public final void show() {
        if (dialog != null) {
            dialog.show();
        }
    }
}
