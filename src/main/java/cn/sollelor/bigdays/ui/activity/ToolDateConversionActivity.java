/*
 * Shows a solar date and its lunar counterpart. date starts at the current time, and tapping the
 * start date row hands this activity to a DispatchClickListener with code 4. solarText and
 * lunarText are the two result views.
 */
package cn.sollelor.bigdays.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.sollelor.bigdays.R;

import base.BaseActivity;
import app.callback.DispatchClickListener;
import widget.TitleBar;

import java.util.Calendar;

public class ToolDateConversionActivity extends BaseActivity {

    public Calendar date = Calendar.getInstance();
    public int pickerMode = 1;

    public TextView solarText, lunarText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_conversion);
        new TitleBar(this, "阳历农历转换");

        solarText = findViewById(R.id.start_date_text);
        lunarText = findViewById(R.id.result_text);

        findViewById(R.id.start_date_layout).setOnClickListener(new DispatchClickListener(4, this));

    }

}
