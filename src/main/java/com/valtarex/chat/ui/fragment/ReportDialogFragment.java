/*
 * Lets the user pick one of six report reasons and type free text, then hands both to the
 * listener. The close icon dismisses without a callback. The report button always calls the
 * listener and dismisses, even when no reason is picked.
 */
package com.valtarex.chat.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.valtarex.chat.R;

public class ReportDialogFragment extends DialogFragment {
    public interface OnDialogReportListener
    {
        void onDialogReport(int choice,String content);
    }

    private OnDialogReportListener m_OnDialogReportListener;

    public static ReportDialogFragment newInstance(OnDialogReportListener p_Listener) {
        ReportDialogFragment fragment = new ReportDialogFragment();
        // The listener is kept only in this field and is not stored in the arguments bundle.
        fragment.m_OnDialogReportListener = p_Listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View w_view = inflater.inflate(R.layout.dialog_report, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        init(w_view);
        return w_view;
    }

    private void init(View p_view) {
        ImageView btnClose = p_view.findViewById(R.id.report_btn_close);
        final RadioGroup radioCheck = p_view.findViewById(R.id.report_radio);
        final EditText etReport = p_view.findViewById(R.id.report_et_report);
        LinearLayout btnReport = p_view.findViewById(R.id.report_btn_report);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // It stays -1 when no option is checked, because getCheckedRadioButtonId then
                // returns -1 and matches no case. Otherwise it is the option's position, 0 to 5.
                int w_ChoiceRadio = -1;
                switch (radioCheck.getCheckedRadioButtonId()) {
                    case R.id.report_radio_00:
                        w_ChoiceRadio = 0;
                        break;
                    case R.id.report_radio_01:
                        w_ChoiceRadio = 1;
                        break;
                    case R.id.report_radio_02:
                        w_ChoiceRadio = 2;
                        break;
                    case R.id.report_radio_03:
                        w_ChoiceRadio = 3;
                        break;
                    case R.id.report_radio_04:
                        w_ChoiceRadio = 4;
                        break;
                    case R.id.report_radio_05:
                        w_ChoiceRadio = 5;
                        break;
                }
                // The text is passed as typed, possibly empty; any check on it is left to the
                // listener.
                m_OnDialogReportListener.onDialogReport(w_ChoiceRadio, etReport.getText().toString());
                dismiss();
            }
        });
    }

    /**
     * Shows the dialog under a fixed tag in the given fragment manager.
     */
    public void show(FragmentManager p_fm) {
        show(p_fm, "Msg Menu Dialog");
    }
}
