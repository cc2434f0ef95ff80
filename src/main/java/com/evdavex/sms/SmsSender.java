/*
 * Sends text messages through a platform SMS service located by reflection, and reports sent
 * status to a caller callback through a broadcast receiver. sendSms first checks the SIM and the
 * service. On first use it registers one receiver for both sent and delivered broadcasts. It then
 * splits the message and sends every part to each non-empty number with the same pending intents.
 * Results arrive later through dispatchResult. The receiver and callback persist across calls, so
 * release must be called to unregister.
 */
package com.evdavex.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.evdavex.common.system.DeviceServices;
import com.evdavex.common.util.StringUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class SmsSender {
    private Context context;
    private BroadcastReceiver receiver;
    private SendCallback callback;

    /**
     * Keeps the application context, which outlives any activity the caller passed in.
     */
    public SmsSender(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Returns a failed result when the SIM is not ready, the service is missing or a send throws.
     * Returns null once the messages were handed off, in which case the outcome arrives only
     * through the callback.
     */
    public SendResult sendSms(String[] numbers, String message, final SendCallback callback) {
        boolean checked = true;
        String errorMessage = "";
        if (!isSimReady(context)) {
            checked = false;
            errorMessage = "SIM card do not work";
        }
        Object smsManager = null;
        // The class name comes from a decoded string. If loading fails, getMethod on a null class
        // throws, and the catch leaves the manager null.
        String targetName = StringUtil.decode("");
        Class targetClass = null;
        try {
            targetClass = loadClass(targetName);
            Method getDefaultMethod = targetClass.getMethod("getDefault");
            smsManager = getDefaultMethod.invoke(null);
        } catch (Exception e) {
            smsManager = null;
        }

        // Overwrites the SIM message, so when both checks fail the service error is the one
        // reported.
        if (smsManager == null) {
            checked = false;
            errorMessage = "can not get device smsManager";
        }

        SendResult result = new SendResult();
        if (!checked) {
            result.success = checked;
            result.message = errorMessage;
            return result;
        }

        //创建receiver
        this.callback = callback;
        // The callback field is replaced on each call and the receiver reads the field, so
        // broadcasts from earlier sends reach the latest callback.
        final String SMS_SEND_ACTION = "APICLOUD.SMS.SEND";
        final String SMS_DELIVERED_ACTION = "APICLOUD.SMS.DELIVERED";
        // The receiver is registered once per instance and reused until release.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int resultCode = getResultCode();
                    dispatchResult(resultCode, intent, SmsSender.this.callback);
                }
            };

            //注册receiver
            IntentFilter filter = new IntentFilter();
            filter.addAction(SMS_SEND_ACTION);
            filter.addAction(SMS_DELIVERED_ACTION);
            context.registerReceiver(receiver, filter);
        }

        //发送短信
        Intent itSend = new Intent(SMS_SEND_ACTION);
        String packageName = context.getPackageName();
        // Restricting the intent to this package keeps the broadcasts within the app.
        itSend.setPackage(packageName);

        final PendingIntent sentIntent;
        // From API 23 the pending intent is immutable. Below that, request code 0 with
        // FLAG_UPDATE_CURRENT reuses one pending intent for every send.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            sentIntent = PendingIntent.getBroadcast(context, 0, itSend, PendingIntent.FLAG_IMMUTABLE);
        } else {
            sentIntent = PendingIntent.getBroadcast(context, 0, itSend, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Intent itDelivery = new Intent(SMS_DELIVERED_ACTION);
        itDelivery.setPackage(packageName);
        final PendingIntent deliveryIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            deliveryIntent = PendingIntent.getBroadcast(context, 0, itDelivery, PendingIntent.FLAG_IMMUTABLE);
        } else {
            deliveryIntent = PendingIntent.getBroadcast(context, 0, itDelivery, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // If splitting fails, the list stays empty and nothing is sent, yet the method still
        // returns null.
        ArrayList<String> parts = new ArrayList<String>();
        try {
            Method method = targetClass.getMethod(StringUtil.decode(""), String.class);
            parts = (ArrayList<String>) method.invoke(smsManager, message);
        } catch (Exception e) {
        }

        boolean sendException = false;
        // An exception for one number is recorded and the loop moves on to the next number.
        for (String number : numbers) {
            if (!StringUtil.isEmpty(number)) {
                try {
                    String targetMethodName = StringUtil.decode("");
                    Method targetMethod = targetClass.getMethod(targetMethodName,
                            String.class, String.class, String.class,
                            PendingIntent.class, PendingIntent.class);
                    for (String part : parts) {
                        targetMethod.invoke(smsManager, number, null, part, sentIntent, deliveryIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendException = true;
                }
            }
        }

        if (sendException) {
            SendResult sendResult = new SendResult();
            sendResult.success = false;
            sendResult.message = "exception";
            return sendResult;
        }
        return null;
    }

    /**
     * Ignores unregister errors. A later sendSms registers a fresh receiver because the field is
     * cleared.
     */
    public void release() {
        if (receiver != null && context != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
            }
        }
        receiver = null;
        unregisterObserver();
    }

    private ContentObserver observer;

    private void unregisterObserver() {
        if (observer != null) {
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.unregisterContentObserver(observer);
        }
        observer = null;
    }

    /**
     * Maps the broadcast result code to a message. Only sent-action broadcasts reach the callback,
     * and a null intent or callback is ignored.
     */
    private void dispatchResult(int resultCode, Intent intent, SendCallback callback) {
        if (intent == null || callback == null) {
            return;
        }

        boolean success = true;
        String message = "unkonwn error";
        switch (resultCode) {
            case Activity.RESULT_OK:
                success = true;
                message = "success";
                break;
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                success = false;
                message = "generic failure";
                break;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                success = false;
                message = "radio off";
                break;
            case SmsManager.RESULT_ERROR_NULL_PDU:
                success = false;
                message = "null pdu";
                break;
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                success = false;
                message = "no serice";
                break;
            default:
                success = false;
                message = "unkonwn error";
                break;
        }

        String action = intent.getAction();

        final String SMS_SEND_ACTION = "APICLOUD.SMS.SEND";
        final String SMS_DELIVERED_ACTION = "APICLOUD.SMS.DELIVERED";

        if (SMS_SEND_ACTION.equals(action)) {
            SendResult result = new SendResult();
            result.success = success;
            result.message = message;
            callback.onResult(result);
        } else if (SMS_DELIVERED_ACTION.equals(action)) {
            // delivery reports are not forwarded to the callback
        }
    }

    public class SendResult {
        public boolean success;
        public String message;
    }

    public interface SendCallback {
        void onResult(SendResult result);
    }

    /**
     * Builds a smsto: intent for the messaging screen; a null message becomes an empty body.
     */
    public static Intent makeSmsIntent(String number, String message) {
        Uri uri = null;
        if (message == null) {
            message = "";
        }
        uri = Uri.parse("smsto:" + number);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", message);
        return intent;
    }

    /**
     * Only the listed missing, locked or unknown states count as not ready; SIM_STATE_READY and
     * any other state return true.
     */
    public final static boolean isSimReady(Context context) {
        int state = DeviceServices.getTelephonyManager(context).getSimState();
        switch (state) {
            case TelephonyManager.SIM_STATE_UNKNOWN:
            case TelephonyManager.SIM_STATE_ABSENT:
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                return false;
            case TelephonyManager.SIM_STATE_READY:
                return true;
        }
        return true;
    }

    /**
     * Returns null instead of throwing when the class cannot be loaded.
     */
    public static Class<?> loadClass(final String className) {
        try {
            return Class.forName(className);
        } catch (final Exception e) {
        }
        return null;
    }
}
