/*
 * Counts the days between two picked dates. The two date rows and the include-end switch each get
 * a DateIntervalClickListener, with codes 0, 1 and 2, and updateInterval writes the count followed
 * by 天 once both dates are set.
 */
package cn.sollelor.bigdays.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import cn.sollelor.bigdays.R;

import base.BaseActivity;
import app.callback.DateIntervalClickListener;
import util.DateUtil;
import widget.TitleBar;

import java.util.Calendar;

public class ToolDateIntervalActivity extends BaseActivity {

    public Calendar startDate, endDate;
    public SwitchCompat includeEndSwitch;

    public TextView startDateText, endDateText, resultText;
    public int startPickerMode = 1, endPickerMode = 1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_interval);
        new TitleBar(this, "间隔天数计算器");

        startDateText = findViewById(R.id.interval_start_text);
        endDateText = findViewById(R.id.end_date_text);
        resultText = findViewById(R.id.interval_result_text);
        includeEndSwitch = findViewById(R.id.include_end_switch);

        findViewById(R.id.date_choose_layout1).setOnClickListener(new DateIntervalClickListener(this, 0));

        findViewById(R.id.date_choose_layout2).setOnClickListener(new DateIntervalClickListener(this, 1));

        includeEndSwitch.setOnClickListener(new DateIntervalClickListener(this, 2));

    }

    /**
     * Shows nothing until both dates exist. With the switch on, the count moves one step further
     * from zero to include the end day: 5 becomes 6, -5 becomes -6, and 0 becomes 1.
     */
    public final void updateInterval() {
        if (startDate != null && endDate != null) {

            int diff = DateUtil.daysBetween(startDate, endDate);
            if (includeEndSwitch.isChecked()) {

                if (diff < 0) {
                    --diff;
                } else {
                    ++diff;
                }
            }

            String result = diff + "天";
            resultText.setText(result);
        }
    }
}
