/*
 * Builds a confirm-style dialog from the shared default_dialog frame, with an alert_dialog body
 * inserted into its content area. Title, message and button labels come from the fragment
 * arguments through the inherited getText, which accepts either a string or a string resource id;
 * a button with no label is hidden. A tap on either button goes to the inherited
 * onClick(DialogInterface, int), which forwards it to any listener set with setOnClickListener,
 * and then the dialog is dismissed.
 */
package kr.co.obsavan.mobilecall.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import kr.co.obsavan.mobilecall.R;

public class AlertDialogFragment extends CDialogFragment implements View.OnClickListener {

    /**
     * Sets no arguments. The caller must call setArguments before showing, because onCreateDialog
     * reads CANCEL from them directly.
     */
    public static AlertDialogFragment newInstance() {
        return new AlertDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogTheme);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.default_dialog, null);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        Button positive = (Button) view.findViewById(R.id.btn_positive);
        Button negative = (Button) view.findViewById(R.id.btn_negative);
        positive.setOnClickListener(this);
        negative.setOnClickListener(this);

        ViewGroup vgContent = (ViewGroup) view.findViewById(R.id.vg_content);
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog, null);
        TextView tvAlertMessage = (TextView) content.findViewById(R.id.tv_alert_message);
        vgContent.addView(content);

        CharSequence titleTv = getText(TITLE);
        if (!TextUtils.isEmpty(titleTv)){
            title.setText(titleTv);
        }

        CharSequence message = getText(MESSAGE);
        if (!TextUtils.isEmpty(message)){
            tvAlertMessage.setText(message);
        }

        CharSequence positiveBtn = getText(POSITIVE_BUTTON);
        CharSequence negativeBtn = getText(NEGATIVE_BUTTON);

        // Chooses the button row. With both labels, both buttons show. With one label, only that
        // button shows and it gets the btn_popup_all background. With no labels, both are hidden.
        // For example, POSITIVE_BUTTON set and NEGATIVE_BUTTON empty hides the negative button and
        // restyles the positive one.
        if (!TextUtils.isEmpty(positiveBtn)){
            positive.setText(positiveBtn);
            positive.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(negativeBtn)){
                negative.setText(negativeBtn);
                negative.setVisibility(View.VISIBLE);
            }else {
                negative.setVisibility(View.GONE);
                positive.setBackgroundResource(R.drawable.btn_popup_all);
            }
        }else {
            positive.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(negativeBtn)){
                negative.setText(negativeBtn);
                negative.setVisibility(View.VISIBLE);
                negative.setBackgroundResource(R.drawable.btn_popup_all);
            }else {
                negative.setVisibility(View.GONE);
            }
        }

        dialog.setContentView(view);
        // Cancelable defaults to true when CANCEL is absent. It is applied to both the Dialog and
        // the fragment, because the fragment later applies its own flag to the dialog it shows.
        dialog.setCancelable(getArguments().getBoolean(CANCEL, true));
        super.setCancelable(getArguments().getBoolean(CANCEL, true));

        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks that arrive once the dialog is gone.
        if(getDialog()==null)
            return;

        if(v.getId()==R.id.btn_positive){
            onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
            getDialog().dismiss();
        }else if(v.getId()==R.id.btn_negative){
            onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
            getDialog().dismiss();
        }
    }
}
