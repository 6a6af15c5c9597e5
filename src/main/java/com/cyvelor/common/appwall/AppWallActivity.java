/*
 * Shows a full-screen list of promoted apps backed by AppWallAdapter. Tapping a row records the
 * click through PromoAppTracker and then opens that app's store page. The adapter is built in
 * onCreate and released in onDestroy, and the list divider is set again on every resume.
 */
package com.cyvelor.common.appwall;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvelor.common.PromoAppTracker;
import com.cyvelor.common.commonutils.CommonUtilities;
import com.cyvelor.common.customdialog.R;

public class AppWallActivity extends Activity implements AdapterView.OnItemClickListener {
	
	AppWallAdapter adapter;
	
	/**
	 * Intent extra keys read in onCreate; getStringExtra yields null when the caller leaves one
	 * out.
	 */
	public static final String		FB_ID_EXTRA				= "fb_id";
	public static final String		ADMOB_ID_EXTRA			= "admob_id";
	
	private String facebookId;
	private String admobId;
	private void applyListDivider() {
		ListView list = (ListView)findViewById(R.id.promote_list);
		list.setDivider(getResources().getDrawable(R.drawable.app_wall_divider));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_wall);
		findViewById(R.id.back_btn).setOnClickListener(v -> onBackClicked(v));

		adapter = new AppWallAdapter(this);

		ListView list = (ListView)findViewById(R.id.promote_list);
		list.setOnItemClickListener(this);
		list.setAdapter(adapter);

		facebookId = getIntent().getStringExtra(FB_ID_EXTRA);
		admobId = getIntent().getStringExtra(ADMOB_ID_EXTRA);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// Release has to run before the field is cleared, because after that the adapter can no
		// longer be reached to drop its context references.
		adapter.release();
		adapter = null;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String pkg = adapter.getPackageAt(position);
		PromoAppTracker.recordClick(this, pkg);
		CommonUtilities.openMarketPage(this, pkg);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		applyListDivider();
		
	}
	
	private void onBackClicked(View view) {
		finish();
	}
}
