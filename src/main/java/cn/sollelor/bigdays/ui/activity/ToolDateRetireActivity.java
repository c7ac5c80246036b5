/*
 * Computes a retirement age and date from a rule chosen by selectedType among three rules. Each
 * rule is a base age in months plus a delay that grows over a range of months. updateRetireInfo
 * needs both the birth and input date labels filled in, then counts today as a month number, adds
 * the delay, and shows the age, the retirement year and month, and the delay in months. Both
 * layout rows get a RetireClickListener, with codes 0 and 1.
 */
package cn.sollelor.bigdays.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.sollelor.bigdays.R;

import base.BaseActivity;
import app.callback.RetireClickListener;
import util.DateUtil;
import widget.TitleBar;

import java.util.Calendar;

public class ToolDateRetireActivity extends BaseActivity {
    /**
     * Indexed by selectedType, so that value must stay within 0 to 2.
     */
    public final RetireRule[] retireRules = new RetireRule[3];
    public Calendar today = Calendar.getInstance();
    public int selectedType;

    public TextView birthDateText, inputDateText, resultText, retireDateText, delayText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_retire);
        new TitleBar(this, "法定退休年龄计算器");

        RetireRule retireRuleMan = new RetireRule("男职工", 12 * 60, 23569, 23712, 4);
        retireRules[0] = retireRuleMan;

        RetireRule retireRuleWoman = new RetireRule("女职工(原法定退休年龄55周岁)", 12 * 55, 23629, 23772, 4);
        retireRules[1] = retireRuleWoman;

        retireRuleWoman = new RetireRule("女职工(原法定退休年龄50周岁)", 12 * 50, 23689, 23808, 2);
        retireRules[2] = retireRuleWoman;

        birthDateText = findViewById(R.id.birth_date_text);
        inputDateText = findViewById(R.id.retire_input_date_text);
        resultText = findViewById(R.id.retire_age_text);
        retireDateText = findViewById(R.id.retire_date_text);
        delayText = findViewById(R.id.delay_text);

        findViewById(R.id.yilai_layout).setOnClickListener(new RetireClickListener(this, 0));

        findViewById(R.id.work_time_layout).setOnClickListener(new RetireClickListener(this, 1));

    }

    public static void updateRetireInfo(ToolDateRetireActivity activity) {
        if (activity.birthDateText.getText().length() == 0 || activity.inputDateText.getText().length() == 0) {
            return;
        }

        RetireRule rule = activity.retireRules[activity.selectedType];
        // Months counted from year 1: year Y with zero-based month M gives (Y - 1) * 12 + M + 1,
        // the scale that startMonth and endMonth use. The count comes from today; the two labels
        // are only checked for text.
        int totalMonths = (activity.today.get(Calendar.YEAR) - 1) * 12 + activity.today.get(Calendar.MONTH) + 1;

        int retireMonthsTotal = rule.baseMonths;

        // Inside the range, both ends included, the delay is one month per started step: with step
        // 4, the 6th month of the range gives ceil(6 / 4) = 2. After the range, the delay is the
        // range length divided by step, rounded down; before the range there is no delay.
        if (totalMonths >= rule.startMonth && totalMonths <= rule.endMonth) {
            int diffMonths = totalMonths - rule.startMonth + 1;
            retireMonthsTotal += (int) Math.ceil((double) diffMonths / rule.step);
        } else if (totalMonths > rule.endMonth) {
            retireMonthsTotal += (rule.endMonth - rule.startMonth + 1) / rule.step;
        }

        int retireYears = retireMonthsTotal / 12;
        int retireMonths = retireMonthsTotal % 12;

        String retireAgeText = retireYears + "岁";
        if (retireMonths > 0) {
            retireAgeText = retireAgeText + retireMonths + "个月";
        }

        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(activity.today.getTimeInMillis());

        // Adds the whole retirement age in months to today's date, so the shown year and month are
        // today plus that age.
        calendar.add(Calendar.MONTH, retireMonthsTotal);
        activity.resultText.setText(retireAgeText);

        activity.retireDateText.setText(DateUtil.format(calendar.getTime(), "yyyy年MM月"));

        // The part added to baseMonths; 0 before the rule's range starts.
        activity.delayText.setText((retireMonthsTotal - rule.baseMonths) + "个月");
    }

    /**
     * Immutable rule. startMonth and endMonth are on the month scale computed in updateRetireInfo,
     * and both ends count as inside the delay range.
     */
    public final class RetireRule {
        // 类型名称
        public final String label;
        // 当月法定退休年龄(单位：月)
        public final int baseMonths;
        // 延迟月数(从什么时候开始延长)
        public final int startMonth;
        // 延迟月数(到什么时候结束延长)
        public final int endMonth;
        // 延迟步长
        public final int step;

        public RetireRule(String label, int baseMonths, int startMonth, int endMonth, int step) {
            this.label = label;
            this.baseMonths = baseMonths;
            this.startMonth = startMonth;
            this.endMonth = endMonth;
            this.step = step;
        }
    }
}
