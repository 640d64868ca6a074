/*
 * Gathers search filters from three checkboxes and two price fields and hands them back to the
 * caller as a RESULT_OK bundle when OK is pressed. Only checked boxes and prices that parse are
 * put in, so the caller sees a missing key for each filter left unset. Close finishes without
 * setting a result, so the caller receives RESULT_CANCELED.
 */
package com.fenrario.mowb.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenrario.mowb.R;

public class TBSearchFilterActivity extends TitleActivity
{
    private CheckBox cbMall;
    private CheckBox cbFreight;
    private CheckBox cbDiscount;
    private EditText etMaxPrice;
    private EditText etMinPrice;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tbsearch_filter);
        initTitileBar(getString(R.string.tb_filter), false);
        
        cbMall = (CheckBox)findViewById(R.id.cbMall);
        cbFreight = (CheckBox)findViewById(R.id.cbFreight);
        cbDiscount = (CheckBox)findViewById(R.id.cbDiscount);
        etMaxPrice = (EditText)findViewById(R.id.et_maxprice);
        etMinPrice = (EditText)findViewById(R.id.et_minprice);
        
        findViewById(R.id.btnOK).setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // An unchecked box adds nothing, rather than false, so the keys present are the
                // filters chosen, each with value true.
                if (cbMall.isChecked())
                {
                    bundle.putBoolean("isMall", cbMall.isChecked());
                }
                if (cbFreight.isChecked())
                {
                    bundle.putBoolean("postFree", cbFreight.isChecked());
                }
                if (cbDiscount.isChecked())
                {
                    bundle.putBoolean("discount", cbDiscount.isChecked());
                }
                // Empty price fields are left out, and so is text that is not a plain int, such as
                // "12.5" or anything above Integer.MAX_VALUE. "120" becomes 120.
                if (!TextUtils.isEmpty(etMaxPrice.getText().toString()))
                {
                    try
                    {
                        bundle.putInt("endPrice", Integer.parseInt(etMaxPrice.getText().toString()));
                    }
                    catch (NumberFormatException e)
                    {
                    }
                }
                if (!TextUtils.isEmpty(etMinPrice.getText().toString()))
                {
                    try
                    {
                        // The min field fills "startPrice" and the max field fills "endPrice". The
                        // two are not compared, so min 200 with max 100 are both passed as typed.
                        bundle.putInt("startPrice", Integer.parseInt(etMinPrice.getText().toString()));
                    }
                    catch (NumberFormatException e)
                    {
                    }
                }
                intent.putExtras(bundle);
                // setResult has to come before finish for the caller to receive this bundle.
                TBSearchFilterActivity.this.setResult(RESULT_OK, intent);
                
                // Hides the keyboard before finishing, by the window of the clicked button.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                TBSearchFilterActivity.this.finish();
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // No setResult is made here, so the caller gets RESULT_CANCELED with no data.
                TBSearchFilterActivity.this.finish();
            }
        });
    }
    
}
