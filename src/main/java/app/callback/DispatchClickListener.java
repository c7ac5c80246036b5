/*
 * Routes a click to one of several screens according to an action code fixed at construction.
 * target holds the object that action works on and is cast to the type its branch expects, so a
 * mismatched pair throws ClassCastException on click. The branches leave category management,
 * confirm a widget's event, cancel an alert, switch a main tab, open the date-conversion picker,
 * validate and send a password change, close a picker, toggle white-noise playback and handle a
 * title bar's back button.
 */
package app.callback;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.ui.adapter.DayCountAdapter;
import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.ui.activity.CategoryManageActivity;
import cn.sollelor.bigdays.ui.activity.EventWidgetConfigureActivity;
import cn.sollelor.bigdays.ui.activity.MainActivity;
import cn.sollelor.bigdays.ui.activity.ToolDateConversionActivity;
import cn.sollelor.bigdays.ui.activity.UserModifyPasswordActivity;
import app.datepicker.LunarDatePickerDialog;
import app.datepicker.PickerDialog;
import app.daydb.EventStore;
import app.pay.SignedRequest;
import event.model.RecurringEvent;
import app.ui.WhiteNoiseItem;
import util.AppInfo;
import widget.TitleBar;

import java.util.Map;
import java.util.regex.Pattern;

public final class DispatchClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 to 7 name specific actions, and any other value is treated
     * as a TitleBar back action.
     */
    public final int action;
    public final Object target;

    public DispatchClickListener(final int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0: {
                final CategoryManageActivity activity = (CategoryManageActivity) target;
                if (activity.categoriesChanged) {  //修改过数据
                    // RESULT_OK is reported only when categoriesChanged is set, as
                    // CategoryRenameListener does after a rename; otherwise finish() leaves the
                    // activity's default result.
                    activity.setResult(Activity.RESULT_OK);
                }
                activity.finish();
                break;
            }
            case 1: {
                final EventWidgetConfigureActivity activity = (EventWidgetConfigureActivity) target;
                String eventClientId = null;
                DayCountAdapter adapter = activity.adapter;
                // When getItemCount() is zero, no row is read and the first toast is shown.
                if (adapter.getItemCount() != 0) {
                    // The row at selectedPosition supplies the event id.
                    final Map<String, ?> row = adapter.items.get(adapter.selectedPosition);
                    // A value that is not a String makes the cast fail, which is handled the same
                    // as having no selection.
                    try {
                        eventClientId = (String) row.get("event_client_id");
                    } catch (Exception e) {
                        eventClientId = null;
                    }
                }
                String message;
                // A null id shows a toast asking the user to choose an event; an id with no stored
                // event shows one saying the event does not exist.
                if (null == eventClientId) {
                    message = "请选择事项！";
                } else {
                    EventStore eventStore = new EventStore(activity, 0);
                    RecurringEvent event = eventStore.getEventByClientId(eventClientId);
                    if (null == event) {
                        message = "事项不存在！";
                    } else {
                        // Store the event shown by this widget.
                        SharedPreferences.Editor prefs = activity.getSharedPreferences(
                                "widgetPreferences", Context.MODE_PRIVATE).edit();
                        // event.clientId is stored under a key built from the widget id, e.g. id 12
                        // gives "widget_12_event_id".
                        prefs.putString("widget_" + activity.appWidgetId
                                + "_event_id", event.clientId);
                        prefs.apply();
                        // Return OK to Activity that created this Activity.
                        Intent resultValue = new Intent();
                        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.appWidgetId);
                        activity.setResult(Activity.RESULT_OK, resultValue);
                        // Finish activity.
                        activity.finish();
                        // providerName comes from the intent, or else from the placed widget's info.
                        if (null != activity.providerName) {
                            // Update the widget.
                            final int[] appWidgetIds = new int[]{activity.appWidgetId};
                            // The update broadcast carries only this widget's id and is addressed
                            // to the provider component explicitly.
                            Intent updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                            updateIntent.setComponent(activity.providerName);
                            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                            activity.sendBroadcast(updateIntent);
                        }
                        // This break leaves the switch, so a successful configuration shows no
                        // toast.
                        break;
                    } // if (null == event)
                }
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                break;
            }
            case 2: {
                final AlertDialog dialog = (AlertDialog) target;
                dialog.cancel();
                break;
            }
            case 3: {
                final MainActivity.NavTab tab = (MainActivity.NavTab) target;
                tab.mainActivity.switchTab(tab.tag);
                break;
            }
            case 4: {
                final ToolDateConversionActivity activity = (ToolDateConversionActivity) target;
                final LunarDatePickerDialog datePickerDialog = new LunarDatePickerDialog(
                        activity, activity.date, activity.pickerMode, true
                );
                datePickerDialog.show();
                datePickerDialog.setOnConfirmListener(
                        new ConversionDateListener(activity)
                );
                break;
            }
            case 5: {
                final UserModifyPasswordActivity activity = (UserModifyPasswordActivity) target;
                // The confirm button is disabled while input is checked and re-enabled below only
                // when validation fails; when a request is sent, it stays disabled here.
                activity.confirmButton.setEnabled(false);

                EditText oldPasswordEditText = activity.findViewById(R.id.old_password_edit_text);
                EditText newPasswordEditText = activity.findViewById(R.id.new_password_edit_text);
                EditText newPasswordConfirmEditText = activity.findViewById(R.id.new_password_confirm_edit_text);

                String oldPassword = oldPasswordEditText.getText().toString();
                String newPassword = newPasswordEditText.getText().toString();
                String newPasswordConfirm = newPasswordConfirmEditText.getText().toString();
                Toast message;
                // The old password is required only when the account already has a password.
                if (activity.hasPassword && oldPassword.equals("")) {
                    message = Toast.makeText(activity, "请输入旧密码", Toast.LENGTH_SHORT);
                } else {
                    // New passwords must be 6 to 20 characters from printable ASCII 0x21 to 0x7E,
                    // so spaces and non-ASCII letters fail; for example, 'abc12' is too short and
                    // 'pass word' contains a space.
                    Pattern passwordPattern = Pattern.compile("^[\\x21-\\x7E]{6,20}$");
                    if (!passwordPattern.matcher(newPassword).matches()) {
                        message = Toast.makeText(activity, "请输入6-20位字母、数字和符号", Toast.LENGTH_LONG);
                    } else if (newPassword.equals(newPasswordConfirm)) {  // two password entered match
                        final SignedRequest httpClient = new SignedRequest(activity,
                                "https://app.example/bigDays/api/user/setPassword.php");
                        // Passwords are encoded before sending.
                        httpClient.put(AppInfo.encodePassword(newPassword), "newPwd");
                        // oldPwd is sent only for accounts that already have a password, and
                        // PasswordSetCallback receives the response.
                        if (activity.hasPassword) {
                            httpClient.put(AppInfo.encodePassword(oldPassword), "oldPwd");
                        }  // if (activity.hasPassword)
                        httpClient.send(new PasswordSetCallback(activity));
                        // Breaking here skips the toast and the re-enable below.
                        break;
                    } // if (newPassword.equals(newPasswordConfirm))
                    else {
                        message = Toast.makeText(activity, "两次输入的密码不一致", Toast.LENGTH_SHORT);
                    }
                } // if (activity.hasPassword && oldPassword.equals(""))
                message.show();
                activity.confirmButton.setEnabled(true);
                break;
            }
            case 6: {
                final PickerDialog picker = (PickerDialog) target;
                picker.dialog.dismiss();
                break;
            }
            case 7: {
                final WhiteNoiseItem noiseItem = (WhiteNoiseItem) target;
                // Nothing happens until the item has a MediaPlayer; the play icon is shown while
                // paused and hidden while playing.
                if (null != noiseItem.mediaPlayer) {
                    if (noiseItem.mediaPlayer.isPlaying()) {
                        noiseItem.playService.pausePlayback();
                        noiseItem.playIcon.setVisibility(View.VISIBLE);
                    } else {
                        noiseItem.playService.resumePlayback();
                        noiseItem.playIcon.setVisibility(View.GONE);
                    }
                }  // if (null != mediaPlayer)
                break;
            }
            default: {
                final TitleBar titleBar = (TitleBar) target;
                // A TitleBar without its own back listener finishes its activity; otherwise the
                // click, with the same view, is forwarded to that listener.
                if (null == titleBar.backClickListener) {
                    titleBar.activity.finish();
                } else {
                    titleBar.backClickListener.onClick(view);
                }
                break;
            }
        }
    }
}
