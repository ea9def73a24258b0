/*
 * Presents the complaint dialog: its title and Yes/No labels come from string resources, and its
 * positive button opens a bottom sheet of support choices. The String label overloads return the
 * given text unchanged. Tapping the positive button inflates the sheet in the screen's activity
 * and fills four icon views from the shared icon map. Each row then either starts the knowledge
 * base activity, starts the suggestion activity, hands a bug report to TechnicalSupportPresenter,
 * or simply closes the sheet.
 */
package com.tellalio.android.argus.rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class ComplaintScreenPresenter extends DialogPresenter {
    @Override
    public String getDialogTitle(Context context) {
        return context.getString(R.string.rater_screen_complaint_title);
    }


    /**
     * Returns the caller's text unchanged, while the Context overloads below supply resource
     * strings instead.
     */
    @Override
    public String getDialogNegativeLabel(String azbLeftBtn) {
        return azbLeftBtn;
    }

    @Override
    public String getDialogPositiveLabel(String azbRightBtn) {
        return azbRightBtn;
    }

    @Override
    public String getDialogNegativeLabel(Context context) {
        return context.getString(R.string.complain_dialog_no);
    }

    @Override
    public String getDialogPositiveLabel(Context context) {
        return context.getString(R.string.complain_dialog_yes);
    }

    @Override
    public DialogInterface.OnClickListener getPositiveListener(TechnicalSupportPresenter.Screen screen) {
        return new PositiveButtonOnClickListener(screen);
    }

    /**
     * This static class holds only the Screen, so the activity is looked up when the button is
     * clicked rather than when the dialog is built.
     */
    private static class PositiveButtonOnClickListener implements DialogInterface.OnClickListener{
        private TechnicalSupportPresenter.Screen mScreen;
        public PositiveButtonOnClickListener(TechnicalSupportPresenter.Screen screen) {
            mScreen = screen;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            Activity context = mScreen.getActivity();
            // Does nothing when the activity is gone or finishing, so no sheet is inflated or
            // shown on a window that is going away.
            if(!ContextUtils.isGoneOrFinishing(context)) {

                // The layout is inflated with a null parent because the Dialog becomes its
                // container through setContentView.
                View view = mScreen.getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_technical_support,
                        null);
                Dialog mBottomSheetDialog = new Dialog(mScreen.getActivity(), R.style.MaterialDialogSheet);
                mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mBottomSheetDialog.setContentView(view);
                mBottomSheetDialog.setCancelable(true);
                // Full width, a height that fits the content and bottom gravity make this plain
                // Dialog sit at the bottom of the screen like a sheet.
                mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
                mBottomSheetDialog.show();

                // The views are looked up on the shown dialog. A missing id would return null, and
                // the setText calls below would then throw.
                CenteredCustomFontView knowledgeBaseIcon = mBottomSheetDialog.findViewById(R.id.knowledgeBaseIcon);
                CenteredCustomFontView suggestionIcon = mBottomSheetDialog.findViewById(R.id.suggestionIcon);
                CenteredCustomFontView reportBugIcon = mBottomSheetDialog.findViewById(R.id.reportBugIcon);
                CenteredCustomFontView cancelIcon = mBottomSheetDialog.findViewById(R.id.cancelIcon);

                // Icon glyphs are fetched by key from the shared ArgusIconMap instance and shown
                // as text in the custom font views.
                knowledgeBaseIcon.setText(ArgusIconMap.getInstance().get("knowledge_base"));
                suggestionIcon.setText(ArgusIconMap.getInstance().get("technical_suggestion"));
                reportBugIcon.setText(ArgusIconMap.getInstance().get("report_bug"));
                cancelIcon.setText(ArgusIconMap.getInstance().get("cancel"));


                // Each option dismisses the sheet after acting, so the sheet does not stay open
                // behind the screen that opens next.
                mBottomSheetDialog.findViewById(R.id.knowledgeBase).setOnClickListener((relativeView) -> {
                    Intent intent = new Intent(mScreen.getActivity(), KnowledgeBaseActivity.class);
                    mScreen.getActivity().startActivity(intent);
                    mBottomSheetDialog.dismiss();
                });
                mBottomSheetDialog.findViewById(R.id.giveSuggestion).setOnClickListener((relativeView) -> {
                    Intent intent = new Intent(mScreen.getActivity(), SuggestionActivity.class);
                    mScreen.getActivity().startActivity(intent);
                    mBottomSheetDialog.dismiss();
                });
                mBottomSheetDialog.findViewById(R.id.reportBug).setOnClickListener((relativeView) -> {
                    TechnicalSupportPresenter technicalSupportPresenter = new TechnicalSupportPresenter();
                    // The bug report flow goes to a new TechnicalSupportPresenter for the same
                    // screen, with null as its second argument.
                    technicalSupportPresenter.open(mScreen,null);
                    mBottomSheetDialog.dismiss();
                });
                mBottomSheetDialog.findViewById(R.id.dialogButtonCancel).setOnClickListener((relativeView) -> {
                    mBottomSheetDialog.dismiss();
                });

            }

        }
    }
}
