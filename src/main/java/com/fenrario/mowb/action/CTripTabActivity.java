/*
 * Sets up a tab host with five tabs: two web pages, two category searches and a shop promotion
 * list. A radio group outside the tab widget switches between them. Each tab starts its own
 * activity from the intent given here.
 */
package com.fenrario.mowb.action;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.fenrario.mowb.R;
import com.fenrario.mowb.util.TBUtil;

/**
 * The travel tabs: the ctrip flight and hotel pages, local specialities, outdoor gear and shops.
 */
public class CTripTabActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {

	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ctriptab);
		// Called before the tabs are added, and so before the first tab's activity starts.
		TBUtil.initTaobao(this);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		addTab("ticket", new Intent(this, WebViewActivity.class).putExtra("title", getString(R.string.tb_ticket))
				.putExtra("url", "http://m.ctrip.com/iPhone/flight/index.aspx"));
		addTab("hotel", new Intent(this, WebViewActivity.class).putExtra("title", getString(R.string.tb_hotel))
				.putExtra("url", "http://m.ctrip.com/iPhone/hotel/index.aspx"));
		addTab("speciality", new Intent(this, TKCategorySearchActivity.class).putExtra("cid", "50002766")
				.putExtra("title", getString(R.string.tb_speciality)));
		addTab("outdoor", new Intent(this, TKCategorySearchActivity.class).putExtra("cid", "50013886")
				.putExtra("title", getString(R.string.tb_equipment)));
		addTab("shop", new Intent(this, TKShopPromotionActivity.class));
		((RadioGroup) findViewById(R.id.main_radio)).setOnCheckedChangeListener(this);
	}

	private void addTab(String tag, Intent content) {
		// The tag is also the indicator text.
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tag).setContent(content));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The checked button's position in the group is the tab index, so the buttons must stay in
		// addTab order. For example, the third button, index 2, opens "speciality".
		tabHost.setCurrentTab(group.indexOfChild(group.findViewById(checkedId)));
	}
}
