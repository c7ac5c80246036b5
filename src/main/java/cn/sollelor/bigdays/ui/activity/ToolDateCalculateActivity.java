/*
 * Adds or subtracts a typed amount of days, weeks, months or years to a base date and shows the
 * result with its lunar date. operationIndex and unitIndex pick from the two label arrays. The
 * start date, operation and unit rows each get a DateDialogClickListener, and recalculate runs
 * after every edit of the amount field.
 */
package cn.sollelor.bigdays.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import cn.sollelor.bigdays.R;

import base.BaseActivity;
import app.callback.DateDialogClickListener;
import util.DateUtil;
import widget.TitleBar;

import java.util.Calendar;

public class ToolDateCalculateActivity extends BaseActivity {

    /**
     * operationIndex picks from these; recalculate negates the amount when it is 1.
     */
    public final String[] operations = new String[]{"增加", "减少"};
    /**
     * unitIndex picks from these; recalculate maps 0 to days, 1 to days times seven, 2 to months
     * and 3 to years.
     */
    public final String[] units = new String[]{"天", "周", "月", "年"};

    public Calendar baseDate = Calendar.getInstance();

    public EditText amountInput;

    public TextView startDateText, operationText, unitText, resultText;

    public int pickerMode = 1, operationIndex = 0, unitIndex = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_calculate);
        new TitleBar(this, "日期加减计算");

        startDateText = findViewById(R.id.start_date_text);
        operationText = findViewById(R.id.operation_text);
        unitText = findViewById(R.id.unit_text);
        resultText = findViewById(R.id.result_text);
        amountInput = findViewById(R.id.interval_amount_input);

        findViewById(R.id.start_date_layout).setOnClickListener(new DateDialogClickListener(this, 0));

        findViewById(R.id.operation_layout).setOnClickListener(new DateDialogClickListener(this, 1));

        findViewById(R.id.unit_layout).setOnClickListener(new DateDialogClickListener(this, 2));

        startDateText.setText(DateUtil.format(baseDate.getTime(), "yyyy-MM-dd ") + DateUtil.getLunarDate(this, baseDate));

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                recalculate(ToolDateCalculateActivity.this);
            }
        });
    }

    /**
     * Works on a copy of baseDate, so the base stays unchanged, then applies Calendar.add with the
     * unit's field and a signed amount. For example, 3 with unit 1 and operation 1 adds -21 days.
     * An empty field clears the result instead.
     */
    public static void recalculate(ToolDateCalculateActivity activity) {
        if (activity.baseDate == null || activity.amountInput.getText().length() == 0) {
            activity.resultText.setText("");
            return;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(activity.baseDate.getTimeInMillis());

        // The default also covers any unitIndex outside 0 to 3.
        int field = Calendar.DAY_OF_MONTH;

        switch (activity.unitIndex) {
            case 0:
            case 1:
                field = Calendar.DAY_OF_MONTH;
                break;
            case 2:
                field = Calendar.MONTH;
                break;
            case 3:
                field = Calendar.YEAR;
                break;
        }

        int amount = Integer.parseInt(activity.amountInput.getText().toString());
        if (activity.unitIndex == 1) {
            amount = amount * 7;
        }

        if (activity.operationIndex == 1) {
            amount = -amount;
        }

        // Calendar.add carries into larger fields and clamps the day for months and years, so 31
        // January plus one month lands on the last day of February.
        calendar.add(field, amount);
        activity.resultText.setText(DateUtil.format(calendar.getTime(), "yyyy-MM-dd ") + DateUtil.getLunarDate(activity, calendar));
    }

}
