package com.zalrerio.madcat.ui.activities;

import com.zalrerio.madcat.R;
import com.zalrerio.madcat.model.Comp;
import com.zalrerio.madcat.model.Promo;
import com.zalrerio.madcat.util.SharedPrefManager;

/**
 * Promotions page, shown as TermsActivity shows the terms: fetched online (page 35 in en, 36 in
 * bm) and cached, shown from the cache offline.
 */
public class PromoActivity extends TermsActivity {

	@Override
	protected String pageId() {
		return lang.equalsIgnoreCase("bm") ? "36" : "35";
	}

	@Override
	protected int menuItemId() {
		return R.id.nav_promo;
	}

	@Override
	protected void savePage(String title, String desc) {
		SharedPrefManager.getInstance(getApplicationContext()).savePromo(new Promo(title, desc));
	}

	@Override
	protected Comp cachedPage() {
		return SharedPrefManager.getInstance(this).getPromo();
	}
}
