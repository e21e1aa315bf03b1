/*
 * Shows two signboard report fragments in a swipeable ViewPager under a tab strip: the first tab
 * for points that have a signboard, the second for points that do not. The tabs are bound only
 * after the adapter is set on the pager, because the strip reads its pages from the pager. Every
 * action bar item, home included, acts as back.
 */
package com.alnerix.mStation.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.WindowManager;

import com.alnerix.mStation.R;
import com.alnerix.mStation.Utils.PagerSlidingTabStrip;
import com.alnerix.mStation.customAdapter.TabAdapter;
import com.alnerix.mStation.fragment.ReportNoSignboardFragment;
import com.alnerix.mStation.fragment.ReportSignboardFragment;

public class ReportSignboardActivity extends FragmentActivity {

	private PagerSlidingTabStrip tabs;
	private TabAdapter adapter;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_signboard);
		viewPager = (ViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

		// The order of the addFragment calls sets the tab order, and their second arguments are
		// the tab titles.
		adapter = new TabAdapter(getSupportFragmentManager());

		adapter.addFragment(new ReportSignboardFragment(), "Have signboard");
		adapter.addFragment(new ReportNoSignboardFragment(), "No signboard");
		viewPager.setAdapter(adapter);

		// Converts 4 dp to pixels for the current screen; e.g. at a density of 2.0 the margin is 8
		// px.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);

		// Bind the tabs to the ViewPager
		tabs.setViewPager(viewPager);
		tabs.setIndicatorColor(getResources().getColor(R.color.bg_color));
		tabs.setIndicatorHeight(10);
		tabs.setAllCaps(false);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);

		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.rgb(23, 146, 134)));
		getActionBar().setIcon(R.drawable.sub_icon);
		getActionBar().setTitle(
				Html.fromHtml("<font color='#ffffff'>"
						+ getResources().getString(
								R.string.signboard_button_report) + "</font>"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The switch has only a default case, so every menu item leaves through back navigation.
		default:
			this.onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
