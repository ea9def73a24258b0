package com.tellalio.android.argus.rate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.LogsEmailSenderManager;
import com.tellalio.android.argus.utils.ZipManager;

import java.io.File;
import java.util.List;

/**
 * Technical support by e-mail: zips the recent logs, with the given check-ins, and opens an e-mail
 * to support with the archive attached. A progress dialog shows while the logs are zipped.
 */
public class TechnicalSupportPresenter implements ZipManager.ZipProcessListener, UserProfileRetriever.UserRetrieveListener {

    /** The screen the support flow runs on. */
    public interface Screen {
        Activity getActivity();
    }

    /** Told when the progress dialog shows and goes. */
    public interface DialogStateListener {
        void onTechnicalSupportDialogShow();

        void onTechnicalSupportDialogDismiss();
    }

    /** The settings screen purges the sent archives when this request returns. */
    private static final int REQUEST_CODE_TECHNICAL_SUPPORT = 1337;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Screen mScreen;
    private DialogStateListener mDialogStateListener;
    private ProgressDialog mProgressDialog;
    private String mZipFilePath;

    public void setDialogStateListener(DialogStateListener listener) {
        mDialogStateListener = listener;
    }

    public void open(Screen screen, List<ICheckIn> checkIns) {
        mScreen = screen;
        new LogsEmailSenderManager().compressCheckInDetailsFile(this, checkIns);
    }

    @Override
    public void onStartZipping() {
        Activity activity = mScreen.getActivity();
        mProgressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.technical_support_preparing_logs), true);
        if (mDialogStateListener != null) {
            mDialogStateListener.onTechnicalSupportDialogShow();
        }
    }

    /**
     * Called on the zipping thread; the profile for the e-mail is then read on the main thread.
     */
    @Override
    public void onZippingFinished(String zipFilePath) {
        mMainHandler.post(() -> {
            mZipFilePath = zipFilePath;
            UserProfileRetriever retriever = new UserProfileRetriever();
            retriever.setRetrieveListener(this);
            retriever.retrieveCurrentProfile();
        });
    }

    /** Called on the zipping thread; the progress dialog goes and no e-mail is opened. */
    @Override
    public void onZippingFailed() {
        mMainHandler.post(() -> {
            mProgressDialog.dismiss();
            if (mDialogStateListener != null) {
                mDialogStateListener.onTechnicalSupportDialogDismiss();
            }
        });
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        mProgressDialog.dismiss();
        if (mDialogStateListener != null) {
            mDialogStateListener.onTechnicalSupportDialogDismiss();
        }
        Activity activity = mScreen.getActivity();
        if (ContextUtils.isGoneOrFinishing(activity)) {
            return;
        }
        Intent email = LogsEmailSenderManager.createIntent(mZipFilePath, new File(mZipFilePath).getName(), userProfile);
        activity.startActivityForResult(Intent.createChooser(email, activity.getString(R.string.technical_support_send_email)),
                REQUEST_CODE_TECHNICAL_SUPPORT);
    }
}
