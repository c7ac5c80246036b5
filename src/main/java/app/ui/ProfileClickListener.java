/*
 * Routes the profile screen's clicks by the action code fixed at construction. Codes 0 to 3 open
 * the four date tools, and 4 opens user info or login depending on the session. Code 5 opens this
 * app's store listing, 6 opens a feedback page in the in-app web screen, and any other code, such
 * as 7 for settings, opens the about screen.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import cn.sollelor.bigdays.ui.activity.AboutActivity;
import cn.sollelor.bigdays.ui.activity.LoginActivity;
import cn.sollelor.bigdays.ui.activity.ToolDateCalculateActivity;
import cn.sollelor.bigdays.ui.activity.ToolDateConversionActivity;
import cn.sollelor.bigdays.ui.activity.ToolDateIntervalActivity;
import cn.sollelor.bigdays.ui.activity.ToolDateRetireActivity;
import cn.sollelor.bigdays.ui.activity.UserInfoActivity;
import cn.sollelor.bigdays.ui.activity.WebActivity;

import util.AppInfo;

public final class ProfileClickListener implements View.OnClickListener {
    public final ProfileFragment owner;
    public final int action;

    public ProfileClickListener(ProfileFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                this.owner.startActivity(new Intent(this.owner.context, ToolDateIntervalActivity.class));
                break;
            case 1:
                this.owner.startActivity(new Intent(this.owner.context, ToolDateCalculateActivity.class));
                break;
            case 2:
                this.owner.startActivity(new Intent(this.owner.context, ToolDateConversionActivity.class));
                break;
            case 3:
                this.owner.startActivity(new Intent(this.owner.context, ToolDateRetireActivity.class));
                break;
            case 4:
                // Decided on each click, so logging in or out between clicks changes which screen
                // opens.
                this.owner.startActivity(this.owner.session.isLogin() ? new Intent(this.owner.context, UserInfoActivity.class) : new Intent(this.owner.context, LoginActivity.class));
                break;
            case 5:
                Intent goMarket = new Intent();

                Context thisContext = this.owner.context;
                String packageName = thisContext.getPackageName();

                // Built from the running package name, so the link points to this app's own
                // listing.
                String appMarketUrl = "market://details?id=" + packageName;
                goMarket.setAction("android.intent.action.VIEW");
                goMarket.setData(Uri.parse(appMarketUrl));
                goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    this.owner.startActivity(goMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(thisContext, "未安装应用市场", Toast.LENGTH_SHORT).show();
                }
                break;
            case 6:
                    // The version name is appended as the last query parameter of the feedback URL
                    // passed to WebActivity.
                    String versionKey = AppInfo.getVersionName(this.owner.context);

                    String url = "http://www.feedback-site.example/b/feedback/?product=4&submit_bg=42DDBE&submit_color=ffffff&version=" + versionKey;
                    Intent intent = new Intent(this.owner.context, WebActivity.class);
                    intent.putExtra("url", url);
                    this.owner.startActivity(intent);
                    break;
            // Reached by code 7, which the settings row uses.
            default:
                this.owner.startActivity(new Intent(this.owner.context, AboutActivity.class));
                break;
        }
    }
}
