package com.zalrerio.madcat.ui.activities;

import com.zalrerio.madcat.R;
import com.zalrerio.madcat.model.Comp;
import com.zalrerio.madcat.model.Point;
import com.zalrerio.madcat.util.SharedPrefManager;

/**
 * Points table page, shown as TermsActivity shows the terms: fetched online (page 39 in en, 40 in
 * bm) and cached, shown from the cache offline.
 */
public class PointsActivity extends TermsActivity {

	@Override
	protected String pageId() {
		return lang.equalsIgnoreCase("bm") ? "40" : "39";
	}

	@Override
	protected int menuItemId() {
		return R.id.nav_table;
	}

	@Override
	protected void savePage(String title, String desc) {
		SharedPrefManager.getInstance(getApplicationContext()).savePoints(new Point(title, desc));
	}

	@Override
	protected Comp cachedPage() {
		return SharedPrefManager.getInstance(this).getPoints();
	}
}
