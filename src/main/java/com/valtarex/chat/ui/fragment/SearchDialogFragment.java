/*
 * Shows a search dialog where the send icon switches between on and off images as the field gains
 * or loses text. Tapping send passes the typed text to the listener given at creation, clears the
 * field and closes the dialog, while the close icon only dismisses it.
 */
package com.valtarex.chat.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.valtarex.chat.R;

public class SearchDialogFragment extends DialogFragment {

	/**
	 * Set only in newInstance, and send calls it with no null check, so create this fragment
	 * through newInstance.
	 */
	private OnDialogSearchListener m_OnDialogSearchListener;

	public static SearchDialogFragment newInstance(OnDialogSearchListener p_OnDialogSearchListener){

		SearchDialogFragment fragment = new SearchDialogFragment();
		fragment.m_OnDialogSearchListener = p_OnDialogSearchListener;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View w_view = inflater.inflate(R.layout.dialog_search, container, false);
		// The window feature must be requested before the dialog's content view is set, which
		// DialogFragment does after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		init(w_view);
		return w_view;
	}

	private void init(final View p_view){

		ImageView imgClose = (ImageView) p_view.findViewById(R.id.search_close);
		final EditText etsearch = (EditText) p_view.findViewById(R.id.search_et);
		final ImageView btnSend = (ImageView) p_view.findViewById(R.id.search_btn_send);

		etsearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			}

			@Override
			public void afterTextChanged(Editable editable) {

				// Any character counts, spaces included: typing "a" shows search_bt_on, and
				// deleting it back to "" shows search_bt_off.
				if (etsearch.length() > 0)
					btnSend.setImageResource(R.drawable.search_bt_on);
				else
					btnSend.setImageResource(R.drawable.search_bt_off);
			}
		});

		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The button stays clickable in both image states, so empty text is sent too.
				m_OnDialogSearchListener.onSearch_Send(etsearch.getText().toString());
				etsearch.setText("");
				dismiss();
			}
		});
	}

	public void show(FragmentManager p_fm){
		// A fixed tag, so every dialog shown this way is registered under "Search Send".
		show(p_fm, "Search Send");
	}

	public interface OnDialogSearchListener{
		void onSearch_Send(String p_strText);
	}
}
