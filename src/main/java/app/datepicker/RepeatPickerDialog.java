/*
 * Two-wheel dialog for choosing a repeat cycle as a count and a unit. The constructor stores the
 * starting selection and wires each wheel to an adapter over its item list. Each wheel also gets a
 * PositionListener that keeps the two columns consistent. It then posts ListFiller runs that fill
 * the lists and scroll to the selection. ConfirmClickListener later reads the wheels and reports
 * the result through OnPickListener.
 */
package app.datepicker;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.ui.view.PickerView;

import java.util.ArrayList;

/**
 * 重复周期选择器
 */
public final class RepeatPickerDialog extends PickerDialog {

    /**
     * 重复周期选择回调
     */
    public interface OnPickListener {
        /**
         * cycleType is the unit index (0 to 4), cycle is the count index (0 to 99), and text is
         * the label shown.
         */
        void onPick(int cycleType, String text, int cycle);
    }

    public final Context context;

    // 关联控件
    public final PickerView numberPicker;
    public final PickerView unitPicker;

    // 列表数据
    public final ArrayList<String> numberItems = new ArrayList<>();
    public final ArrayList<String> unitItems = new ArrayList<>();

    // 列表适配器
    public final PickerView.PickerAdapter numberAdapter;
    public final PickerView.PickerAdapter unitAdapter;

    // 当前选择
    public int selectedNumber, selectedUnit;

    /**
     * 重复周期选择器弹窗
     *
     * @param context  上下文引用
     */
    public RepeatPickerDialog(Context context, int cycle, int cycleType) {
        // cycle seeds the number column (0..99) and cycleType seeds the unit column (0..4). 0
        // means no repeat.
        super(context, R.layout.repeat_picker_dialog);

        this.context = context;
        // Both values are used directly as wheel indexes once the lists are filled.
        this.selectedNumber = cycle;
        this.selectedUnit = cycleType;

        // 初始化周期滚轮
        numberPicker = (PickerView) findChildView(R.id.cycle_number);
        unitPicker = (PickerView) findChildView(R.id.cycle_unit);

        // 设置2列滚轮
        numberAdapter = new PickerView.PickerAdapter(numberItems);
        numberPicker.setLayoutManager(new LinearLayoutManager(context, PickerView.VERTICAL, false));
        numberPicker.setAdapter(numberAdapter);
        numberPicker.setOnPositionChangeListener(new PositionListener(this, 0));

        unitAdapter = new PickerView.PickerAdapter(unitItems);
        unitPicker.setLayoutManager(new LinearLayoutManager(context, PickerView.VERTICAL, false));
        unitPicker.setAdapter(unitAdapter);
        unitPicker.setOnPositionChangeListener(new PositionListener(this, 1));

        // The lists start empty and are filled when these posted runs execute.
        numberPicker.post(new ListFiller(this, 0));
        unitPicker.post(new ListFiller(this, 1));
    }
}
