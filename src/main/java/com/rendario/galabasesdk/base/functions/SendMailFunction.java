/*
 * Opens an email composer filled in from the JSON data. ACTION_SENDTO with a bare mailto: URI
 * limits the handlers to mail apps. Any error, including having no app to handle the intent, is
 * only logged.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import org.json.JSONObject;

/**
 * 打开邮件应用写邮件，data: {"mail", "subject", "content"}
 */
public class SendMailFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        try {
            JSONObject json = new JSONObject(data);
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            // mail is required: getString throws when it is missing, so nothing opens. subject and
            // content default to empty strings.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{json.getString("mail")});
            intent.putExtra(Intent.EXTRA_SUBJECT, json.optString("subject"));
            intent.putExtra(Intent.EXTRA_TEXT, json.optString("content"));
            activity.startActivity(intent);
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return "";
    }
}
