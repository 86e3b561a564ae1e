/*
 * Shows a dialog with a text field and a submit button, and hands the trimmed text to the host
 * activity through SumbitListener. The click handler does not dismiss the dialog.
 */
package com.example.secretchat.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.secretchat.R;

public class SumbitDialogFragment extends DialogFragment {

	private EditText mContent;
	private Button mSumbit;
	// 宿主Activity需要实现的接口抽象方法
	public interface SumbitListener {
		void onSumbitComplete(String content);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The view is inflated without a parent because setView attaches it to the dialog.
		View dialoglayout = inflater.inflate(R.layout.dialog, null);
		mContent = (EditText) dialoglayout.findViewById(R.id.content);
		mSumbit = (Button) dialoglayout.findViewById(R.id.sumbit);
		mSumbit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取宿主activity，并将输入的内容设置给它
				SumbitListener callBack = (SumbitListener) getActivity();
				// trim() turns whitespace-only input into "".
				callBack.onSumbitComplete(mContent.getText().toString().trim());
			}
		});
		builder.setView(dialoglayout);

		return builder.create();
	}
}
