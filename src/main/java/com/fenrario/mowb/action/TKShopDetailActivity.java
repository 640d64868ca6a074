package com.fenrario.mowb.action;

import android.os.Bundle;

import com.fenrario.mowb.R;

/**
 * Shows the shop page whose URL comes in the "shop" extra.
 */
public class TKShopDetailActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("url", getIntent().getStringExtra("shop")).putExtra("title", getString(R.string.taobao_shop));
		super.onCreate(savedInstanceState);
	}
}
