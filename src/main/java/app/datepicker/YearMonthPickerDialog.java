/*
 * Year and month picker for the retirement tool. It copies the start Calendar and builds fixed
 * lists of the years 1900 to 2099 and the 12 months. It attaches these lists to two wheels, then
 * posts PickerScroller runs that move each wheel to the copied date. The wheels have no position
 * listeners; DateConfirmClickListener reads their positions on confirm.
 */
package app.datepicker;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.ui.activity.ToolDateRetireActivity;
import cn.sollelor.bigdays.ui.view.PickerView;

import java.util.ArrayList;
import java.util.Calendar;

public final class YearMonthPickerDialog extends PickerDialog {

    /**
     * 监听日期选择事件
     */
    public interface OnConfirmListener {
    }

    /**
     * Working copy that DateConfirmClickListener fills with the chosen year and month and then
     * hands to the activity.
     */
    public final Calendar calendar = Calendar.getInstance();
    public PickerView yearPicker;
    public PickerView monthPicker;

    public YearMonthPickerDialog(ToolDateRetireActivity context, Calendar startTime) {
        super(context, R.layout.year_month_picker_dialog);
        calendar.setTimeInMillis(startTime.getTimeInMillis());

        // 生成年份列表
        ArrayList<String> yearList = new ArrayList<>();
        for (int i = 1900; i <= 2099; i++) {
            yearList.add(i + "年");
        }

        // 填充年月选择器数据
        yearPicker = (PickerView) findChildView(R.id.picker_year);
        yearPicker.setLayoutManager(new LinearLayoutManager(context, PickerView.VERTICAL, false));
        yearPicker.setAdapter(new PickerView.PickerAdapter(yearList));
        yearPicker.post(new PickerScroller(this, 1));

        // 生成月份列表
        ArrayList<String> monthList = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            monthList.add(i + "月");
        }

        monthPicker = (PickerView) findChildView(R.id.picker_month);
        monthPicker.setLayoutManager(new LinearLayoutManager(context, PickerView.VERTICAL, false));
        monthPicker.setAdapter(new PickerView.PickerAdapter(monthList));
        monthPicker.post(new PickerScroller(this, 0));
    }
}
