/*
 * Shows a notice dialog that cannot be cancelled. Its text has two clickable ranges that open the
 * local privacy-policy or terms-of-service page in WsLoadWebActivity, in Chinese or English
 * depending on the locale. onCreate builds the styled text from a string resource. Accepting
 * stores a flag in DoorbellScreenSplash.sp and broadcasts a request to enter the camera screen;
 * declining finishes the host activity and kills the process. Every dismissal notifies the
 * caller's Handler, so the handler passed to the constructor must not be null.
 */
package com.callenia.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import org.zenrarel.cta.DoorbellScreenSplash;

public class UserNoticeDialog extends Dialog implements View.OnClickListener {
    /**
     * Message code sent to mHandler on every dismiss, including the dismissals triggered by either
     * button.
     */
    public static final int USER_NOTICE_DIALOG_DISMISS = 0x7d;
    private TextView mTitle;
    private TextView mContent;
    private TextView mUserNoticeTitle;
    private  TextView mOkbt;
    private  TextView mExitbt;
    private Handler mHandler;

    /**
     * Extra keys put on the WsLoadWebActivity intent: the asset URL, and a flag that is true for
     * the privacy page and false for the terms page.
     */
    static final String WEB_HTML = "WEB_HTML";
    static final String WEB_TYPE = "WEB_TYPE";
    private Context mContext;

    /**
     * Click target for the first marked range; it does not call super.updateDrawState, so the link
     * color comes only from the ForegroundColorSpan set beside it.
     */
    ClickableSpan privacyPolicySpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            openPrivacyPolicy();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            //去掉下划线
            ds.setUnderlineText(false);
        }
    };

    ClickableSpan termsOfServiceSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            openTermsOfService();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            //去掉下划线
            ds.setUnderlineText(false);
        }
    };

    private void openPrivacyPolicy(){
        String url;
        if (isLanguagech()){
            url = "file:///android_asset/privacy/privacy_cn.html";
        }else{
            url = "file:///android_asset/privacy/privacy_en.html";
        }
        // The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required for
        // startActivity to launch from it.
        Intent intent = new Intent(MyApplication.getContext(), WsLoadWebActivity.class);
        Bundle extras = new Bundle();
        extras.putString(WEB_HTML, url);
        extras.putBoolean(WEB_TYPE, true);

        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getContext().startActivity(intent);
    }

    private void openTermsOfService(){
        String url;

        if (isLanguagech()){
            url = "file:///android_asset/service/service_cn.html";
        }else{
            url = "file:///android_asset/service/service_en.html";
        }

        Intent intent = new Intent(MyApplication.getContext(), WsLoadWebActivity.class);
        Bundle extras = new Bundle();
        extras.putString(WEB_HTML, url);
        extras.putBoolean(WEB_TYPE,false);
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getContext().startActivity(intent);
    }

    /**
     * Marks the privacy range from the first "<" to two characters past the first ">". For
     * example, with "<" at 5 and ">" at 13, the span covers 5 to 15 (end exclusive). The offsets
     * come from desc but are applied to the builder, which works only because desc was appended at
     * offset 0. If desc has no "<", start becomes -1 and setSpan throws.
     */
    private void setPrivacyPolicyText(SpannableStringBuilder spannableStringBuilder, String desc){
        int start = desc.indexOf("<");
        int end = desc.indexOf(">") + 2;
        spannableStringBuilder.setSpan(privacyPolicySpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(
                new ForegroundColorSpan(Color.parseColor("#1C80EB")),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spannableStringBuilder.setSpan(
                new BackgroundColorSpan(Color.parseColor("#ffffff")),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
    }

    /**
     * Marks the terms range from one character before the last "<" through the last ">". For
     * example, with "<" at 30 and ">" at 40, the span covers 29 to 41 (end exclusive). If there is
     * no "<", start becomes -2 and setSpan throws.
     */
    private void setTermsOfServiceText(SpannableStringBuilder spannableStringBuilder, String desc){

        int start = desc.lastIndexOf("<") - 1;
        int end = desc.lastIndexOf(">") + 1;
        spannableStringBuilder.setSpan(termsOfServiceSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(
                new ForegroundColorSpan(Color.parseColor("#1C80EB")),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        spannableStringBuilder.setSpan(
                new BackgroundColorSpan(Color.parseColor("#ffffff")),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
    }


    /**
     * The context is cast to Activity when the exit button is pressed, so it must be an Activity
     * for that path.
     */
    public UserNoticeDialog(Context context, Handler handler) {
        super(context);
        mHandler = handler;
        mContext = context;
    }


    /**
     * Posting the message here means the handler learns of the close from both buttons and from
     * any external dismiss call.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        mHandler.sendEmptyMessage(USER_NOTICE_DIALOG_DISMISS);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.positiveButton) {
            // commit writes synchronously, so the value 1 is stored before the dialog closes and
            // the broadcast is sent.
            SharedPreferences.Editor editor = DoorbellScreenSplash.sp.edit();
            editor.putInt("facedatestart_size", 1);
            editor.commit();
            dismiss();

         //进入摄像头预览
            Intent intent = new Intent(DoorbellScreenSplash.GO_INTO_CAMERA_SCREEN);
            MyApplication.getContext().sendBroadcast(intent);

            return;

        }

        if (v.getId() == R.id.negativeButton) {

            // dismiss runs first so the handler message is queued before the activity finishes and
            // the process is killed.
            dismiss();
            ((Activity) mContext).finish();
            android.os.Process.killProcess(android.os.Process.myPid());

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_notice);
        // The back key and outside taps cannot close the dialog, so the two buttons are the way
        // out.
        setCancelable(false);
        mTitle = findViewById(R.id.title);
        mContent = findViewById(R.id.content);
        mOkbt = findViewById(R.id.positiveButton);
        mOkbt.setOnClickListener(this);
        mExitbt = findViewById(R.id.negativeButton);
        mExitbt.setOnClickListener(this);
        mUserNoticeTitle = findViewById(R.id.notice);

        String desc = (String) MyApplication.getContext().getText(R.string.text_notice);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        spannableStringBuilder.append(desc);


        // The spans are set after the append so that offsets computed on desc line up with the
        // builder's contents.
        setPrivacyPolicyText(spannableStringBuilder,desc);
        setTermsOfServiceText(spannableStringBuilder,desc);

        // Without LinkMovementMethod the TextView would not deliver touches to the ClickableSpans.
        mUserNoticeTitle.setMovementMethod(LinkMovementMethod.getInstance());
        mUserNoticeTitle.setText(spannableStringBuilder);


    }

    /**
     * Returns true only for language "zh" with country "cn", comparing the country in lower case.
     * For example, zh-TW or en-CN return false and select the English pages.
     */
    public static boolean isLanguagech() {
        Locale locale =Locale.getDefault();
        String language =locale.getLanguage();
        String country = locale.getCountry().toLowerCase();
        if ("zh".equals(language)) {
            if ("cn".equals(country)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

}
