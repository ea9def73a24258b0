/*
 * Asks the user to confirm in a custom dialog. On OK it shows a spinner and requests a login token
 * code, then finishes with RESULT_OK and the code in the "code" extra. Choosing No, or a failed
 * request, finishes with RESULT_CANCELED. An optional "message" extra replaces the dialog text.
 */
package com.tellalio.android.argus;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.TextView;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.LoginTokenCodeModel;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.LoginTokenCodeRequest;

public class BridgeActivity extends AppCompatActivity {
    private ProgressDialog loading;
    /**
     * When empty, the layout's own text stays in the dialog.
     */
    private String message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default "" keeps message non-null, which the length check in showDialog relies on.
        if (getIntent().getExtras() != null) message = getIntent().getExtras().getString("message", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (loading != null) return; // back from another screen: its dialogs are still up
        // Created before showDialog so that the OK handler can show it while the request runs.
        loading = new ProgressDialog(this);
        loading.setCancelable(true);
        loading.setMessage("loading...");
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        showDialog();
    }

    private void loadAPIData() {
        final API api = API.getInstance();
        final LoginTokenCodeRequest tokenCodeRequest = new LoginTokenCodeRequest();
        api.asyncCallRequest(tokenCodeRequest, new API.OnAPIAsyncResponse<LoginTokenCodeModel>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<LoginTokenCodeModel> request, LoginTokenCodeModel response) {
                // Both callbacks dismiss the spinner before finish(), so the activity does not
                // close with its dialog window still attached.
                loading.dismiss();

                Intent intent = new Intent();
                // The caller reads the result from this "code" extra.
                intent.putExtra("code", response.getCode());
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onAPIRequestFailure(APIRequest<LoginTokenCodeModel> request, APIException exception) {
                loading.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void showDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_dialog_view);

        TextView msg = dialog.findViewById(R.id.textMessage);
        if (message.length() > 0) msg.setText(message);

        dialog.findViewById(R.id.dialogButtonNo).setOnClickListener(view -> {
            dialog.cancel();
            setResult(RESULT_CANCELED);
            finish();
        });

        // OK only starts the request. The result and finish() come later, from the API callbacks.
        dialog.findViewById(R.id.dialogButtonOK).setOnClickListener(view -> {
            dialog.dismiss();
            loading.show();
            loadAPIData();
        });
        dialog.show();
    }
}
