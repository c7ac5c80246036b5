/*
 * Routes three unrelated callbacks through one class: kind picks which of onResp, onPositionClick
 * or onChanged acts, and target is cast to the screen that kind belongs to. Any other kind falls
 * to default and does nothing, but a target of the wrong type for its kind throws
 * ClassCastException at the cast.
 */
package app.observer;

import android.content.Intent;

import androidx.lifecycle.Observer;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.Map;

import app.analytics.AnalyticsTracker;
import app.callback.LoginResultCallback;
import app.pay.SignedRequest;
import app.ui.CategoryEventsFragment;
import cn.sollelor.bigdays.ui.activity.EventDetailActivity;
import cn.sollelor.bigdays.ui.activity.LoginActivity;
import cn.sollelor.bigdays.ui.activity.ShareActivity;
import listener.PositionListener;
import cn.sollelor.bigdays.ui.activity.WhiteNoiseActivity;

/**
 * One listener class for several screens, told apart by kind: 1 LoginActivity's WeChat login
 * reply, 2 ShareActivity's style choice, 3 WhiteNoiseActivity's playing state, 4 a
 * CategoryEventsFragment row opening EventDetailActivity.
 */
public final class IndexedObserver implements AnalyticsTracker, PositionListener, Observer<Boolean> {
    /**
     * Fixed at construction and read by each method's switch, so one instance answers only the
     * callback its kind names.
     */
    public final int kind;
    public final Object target;

    public IndexedObserver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (kind) {
            case 1: {
                // WeChat login: a granted auth's code goes to the server, whose reply logs in.
                if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
                    // Any other error code, such as a cancelled or denied auth, ends here with no
                    // request sent.
                    break;
                }
                SignedRequest request = new SignedRequest("https://app.example/bigDays/api/user/bindWX.php");
                request.put("login", "type");
                // The cast holds only for replies to a SendAuth request; its code field is the
                // value sent.
                request.put(((SendAuth.Resp) resp).code, "wx_code");
                // The login screen is given to the callback, so the server's reply is handled
                // there.
                request.send(new LoginResultCallback((LoginActivity) target));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onPositionClick(int position) {
        switch (kind) {
            // The tapped position goes straight to showPage with no offset.
            case 2:
                ((ShareActivity) target).showPage(position);
                break;
            case 4: {
                // The row's event, shown in the pager of the same list it was tapped in.
                CategoryEventsFragment page = (CategoryEventsFragment) target;
                Intent intent = new Intent(page.context, EventDetailActivity.class);
                // categoryType is unboxed here, so it must be set before a row can be tapped.
                intent.putExtra("categoryType", page.categoryType.intValue());
                intent.putExtra("categoryClientId", page.categoryClientId);
                // Each element of events is a map, and its event_client_id value, cast to String,
                // names the event to open.
                intent.putExtra("eventClientId", (String) ((Map<?, ?>) page.events.get(position)).get("event_client_id"));
                page.startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onChanged(Boolean playing) {
        switch (kind) {
            case 3: {
                // The shown page's play icon follows WNPlayService's playing state.
                WhiteNoiseActivity activity = (WhiteNoiseActivity) target;
                // Only the page at the pager's current index gets the new flag; pages that were
                // swiped away keep the flag they last had.
                activity.items.get(activity.pager.getCurrentItem()).setPlaying(playing);
                break;
            }
            default:
                break;
        }
    }
}
