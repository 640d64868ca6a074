/*
 * Collects a seller nick and opens TBSellerCategoryActivity with it. A TextWatcher calls
 * updateButtonState after every edit, so the confirm button is enabled only while the field holds
 * text. onCreate also calls it once, so the button starts disabled on an empty field.
 */
package com.fenrario.mowb.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrario.mowb.R;

public class TBSellerNickInputActivity extends Activity {

    private EditText mInput;
    private TextView mInputTip;
    private Button mConfirm;
    private Context mContext;

    private static final String TAG = "SellerNickInputActivity";

    /**
     * Only afterTextChanged acts; the other two callbacks are required by the interface and left
     * empty.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before,
                final int count) {
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count,
                final int after) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            updateButtonState();
        }

    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.template_search);
        mContext = this;

        mInputTip = (TextView)findViewById(R.id.id_input_tip);
        mInputTip.setText(R.string.category_const_input_tip);

        mInput = (EditText)findViewById(R.id.id_search_keyword);
        mInput.addTextChangedListener(mTextWatcher);

        mConfirm = (Button)findViewById(R.id.id_confirm);
        mConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                Intent i = new Intent(mContext, TBSellerCategoryActivity.class);
                // The "params" key must match the extra that TBSellerCategoryActivity reads in
                // onCreate.
                i.putExtra("params", mInput.getText().toString());
                startActivity(i);
            }

        });

        // Sets the initial button state, because the watcher fires only on later edits.
        updateButtonState();
    }

    private void updateButtonState() {
        String input = mInput.getText().toString();
        // TextUtils.isEmpty does not trim, so an input of only spaces still enables the button and
        // is sent as the nick.
        mConfirm.setEnabled(!TextUtils.isEmpty(input));
    }

    private void log(String msg) {
        Log.d(TAG, msg);
    }

}
