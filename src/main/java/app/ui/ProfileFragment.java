/*
 * Builds the profile screen: the signed-in user's avatar, name and days since registering, the
 * share of the current year still left, and buttons handled by ProfileClickListener. Profile
 * fields are refreshed when the view is created and on each resume. The year figures are computed
 * only once, in onCreateView.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import widget.TitleBar;
import app.daydb.DayStore;
import util.DateUtil;
import cn.sollelor.bigdays.R;

public class ProfileFragment extends Fragment {
    public Context context;
    public QMUIRadiusImageView2 imageView;
    public TextView nameTextView;
    public View rootView;
    public TextView startDaysTextView;
    /**
     * Created in onCreateView before refreshProfile first reads it.
     */
    public DayStore session;

    @Override
    public final void onResume() {
        super.onResume();
        refreshProfile();
    }

    public final void refreshProfile() {
        // When no user is logged in, nothing is changed, so the views keep their earlier content.
        if (this.session.isLogin()) {
            String avatar = this.session.getAvatarUrl();
            // Null values and strings of four characters or fewer are not loaded.
            if (avatar != null && avatar.length() > 4) {
                Glide.with(this.context).load(avatar).into(this.imageView);
            }
            this.nameTextView.setText(this.session.getUserValue("nice_name", ""));
            Calendar registerCal = null;
            String registerDateStr = this.session.getUserValue("register_date", null);
            if (registerDateStr != null) {
                long time;
                // Expects year-month-day followed by 24-hour time with seconds. Text that fails to
                // parse leaves time at 0, and no day count is shown.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date registerDate = formatter.parse(registerDateStr);
                    time = registerDate.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                    time = 0;
                }
                if (time != 0) {
                    registerCal = Calendar.getInstance();
                    registerCal.setTimeInMillis(time);
                }
            }
            if (registerCal != null) {
                DateUtil.clearTime(registerCal);
                Calendar currentCal = Calendar.getInstance();
                DateUtil.clearTime(currentCal);
                // The +1 makes the registration day count as the first day: if daysBetween gives 0
                // for the same day, a user who registered today sees 1.
                int count = DateUtil.daysBetween(registerCal, currentCal) + 1;
                this.startDaysTextView.setText("与你相遇的第" + count + "天");
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        int daysInYear;
        this.rootView = layoutInflater.inflate(R.layout.fragment_profile, viewGroup, false);
        new TitleBar(getActivity(),
                this.rootView.findViewById(R.id.toolbar), getString(R.string.profile_title), false);
        this.context = requireContext();
        this.session = new DayStore(this.context, 1);
        this.imageView = (QMUIRadiusImageView2) this.rootView.findViewById(R.id.profile_avatar_view);
        this.nameTextView = (TextView) this.rootView.findViewById(R.id.profile_name_text_view);
        this.startDaysTextView = (TextView) this.rootView.findViewById(R.id.profile_started_days_text_view);
        this.rootView.findViewById(R.id.profile_userinfo_layout).setOnClickListener(new ProfileClickListener(this, 4));
        this.rootView.findViewById(R.id.profile_feature_shoppingmall_layout).setOnClickListener(new ProfileClickListener(this, 5));
        this.rootView.findViewById(R.id.profile_feature_feedback_layout).setOnClickListener(new ProfileClickListener(this, 6));
        this.rootView.findViewById(R.id.profile_feature_setting_layout).setOnClickListener(new ProfileClickListener(this, 7));
        refreshProfile();
        Calendar now = Calendar.getInstance();
        int nowYear = now.get(Calendar.YEAR);
        TextView yearTitleTextView = (TextView) this.rootView.findViewById(R.id.profile_year_title_text_view);
        yearTitleTextView.setText(nowYear + "年剩余");
        // Gregorian rule: 2024 is a leap year, 1900 is not, and 2000 is.
        boolean isLeapYear = (nowYear % 4 == 0 && nowYear % 100 != 0) || nowYear % 400 == 0;
        if (isLeapYear) {
            daysInYear = 366;
        } else {
            daysInYear = 365;
        }
        ProgressBar yearProgressBar = (ProgressBar) this.rootView.findViewById(R.id.profile_year_progress_bar);
        yearProgressBar.setMax(daysInYear);
        // DAY_OF_YEAR starts at 1 on 1 January.
        int nowDay = now.get(Calendar.DAY_OF_YEAR);
        // The bar holds the days before today, so with the remaining days it makes up the year.
        yearProgressBar.setProgress(nowDay - 1);
        int daysAfterToday = daysInYear - now.get(Calendar.DAY_OF_YEAR);
        // Today counts as remaining, so on the last day of a 365-day year daysAfterToday is 0 and
        // remainingDays is 1.
        int remainingDays = daysAfterToday + 1;
        // The double ratio is rounded half-up to one decimal. For example, 100 of 365 days gives
        // 27.397… and shows 27.4, and on 1 January of a 365-day year it shows 100.0.
        BigDecimal remainingPercent = new BigDecimal((double) remainingDays / daysInYear).multiply(BigDecimal.valueOf(100L)).setScale(1, RoundingMode.HALF_UP);
        TextView yearSurplusRateTextView = (TextView) this.rootView.findViewById(R.id.profile_year_surplus_rate_text_view);
        yearSurplusRateTextView.setText(remainingPercent + "%");
        TextView yearSurplusTextView = (TextView) this.rootView.findViewById(R.id.profile_year_surplus_text_view);
        yearSurplusTextView.setText(remainingDays + "天");
        // Codes 0 to 3 select the four date tools in ProfileClickListener.
        this.rootView.findViewById(R.id.blue_calculate_button).setOnClickListener(new ProfileClickListener(this, 0));
        this.rootView.findViewById(R.id.blue_calculate2_button).setOnClickListener(new ProfileClickListener(this, 1));
        this.rootView.findViewById(R.id.blue_ext1_button).setOnClickListener(new ProfileClickListener(this, 2));
        this.rootView.findViewById(R.id.blue_election_button).setOnClickListener(new ProfileClickListener(this, 3));
        return this.rootView;
    }
}
