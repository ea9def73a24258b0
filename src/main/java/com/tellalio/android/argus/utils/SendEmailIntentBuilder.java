/*
 * Builds ACTION_SEND intents for bug-report emails, plus the subject and HTML body texts that
 * describe the app version, device and user. The version text is read from the package's
 * PackageInfo through the application context each time a subject or message is created.
 * createSubjectText and createEmailMessage produce strings in the forms build() takes as subject
 * and text; build() converts the body from HTML and can add a recipient and a file attachment.
 */
package com.tellalio.android.argus.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.Html;

import com.tellalio.android.argus.api.model.UserProfile;

import java.io.File;

/**
 * Helper to generate email send dialog intents.
 */
public final class SendEmailIntentBuilder {
    private static final String LOG_TAG = SendEmailIntentBuilder.class.getSimpleName();
    private static final String SUBJECT_PREFIX = "si.modula.android.instantheartratf - release";

    private static String getVersionText() {
        final Context context = ApplicationContextProvider.getApplicationContext();
        final PackageInfo info = getPackageInfo(context);

        if (info == null) {
            // Used when PackageInfo could not be read, so the subject and message still carry a
            // version.
            return "5.36.3782";
        } else {
            // A null versionName is formatted as the text "null".
            String value = String.format("%s", info.versionName);

            // A version code of 0 adds a marker, so versionName "5.1" becomes "5.1 (developers
            // build)".
            if (0 == info.versionCode) {
                value = String.format("%s (developers build)", value);
            }

            return value;
        }
    }

    @Nullable
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo info = null;

        try {
            final PackageManager mgr = context.getPackageManager();
            final String packageName = context.getPackageName();
            info = mgr.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup failure is logged and null is returned, which sends getVersionText to its
            // fixed fallback.
            Log.e(LOG_TAG, "Could not file package name!", e);
        }
        return info;
    }

    public Intent build(String subject, String text) {
        return build(subject, text, null, null);
    }

    public Intent build(String subject, String text, @Nullable String email, @Nullable String filePath) {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND)
                .setType("plain/text")
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));

        if (email != null) {
            // EXTRA_EMAIL takes an array of addresses, so the single recipient is wrapped.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        }

        if (filePath != null) {
            addFileAttachment(emailIntent, filePath);
        }
        return emailIntent;
    }

    private void addFileAttachment(Intent emailIntent, String filePath) {
        File attachedFile = new File(filePath);

        // Grants the receiving mail app read access to the content URI, so it can open the
        // attachment.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.putExtra(Intent.EXTRA_STREAM, FileUtils.getUriForFile(attachedFile));
    }

    /**
     * With id "42", user id 7 and version "5.1", this gives "si.modula.android.instantheartratf -
     * release - Version: 5.1 - UserId: 7 Id: 42"; user must not be null.
     */
    public String createSubjectText(String id, UserProfile user) {
        return SUBJECT_PREFIX + " - " + "Version: " + getVersionText() + " - "
                + "UserId: " + user.getId() + " " + "Id: " + id;
    }


    public String createEmailMessage(UserProfile user) {
        String text = "Note: This is for bug submissions only.<br/> \n" +
                "Please refer to the knowledge base for any other issues.<br/> <br/>\n";
        text += "Device name: " + DeviceInformation.getInstance().getDeviceName() + "<br/> \n";
        text += "Device model: " + DeviceInformation.getInstance().getDeviceModel() + "<br/> \n";
        text += "Application version: " + getVersionText() + "<br/> \n";
        text += "Android SDK: " + getAndroidVersion() + "<br/>\n";

        // Unlike the earlier lines, the last line gets no <br/> terminator.
        text += "User id: " + user.getId();
        return text;
    }

    private String getAndroidVersion() {
        String versionRelease = Build.VERSION.RELEASE;
        int sdkInt = Build.VERSION.SDK_INT;
        // For example, SDK 28 with release "9" gives "28 (9)".
        return String.valueOf(sdkInt) + " (" + versionRelease + ")";
    }

}
