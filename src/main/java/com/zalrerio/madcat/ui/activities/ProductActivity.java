package com.zalrerio.madcat.ui.activities;

import com.zalrerio.madcat.R;
import com.zalrerio.madcat.model.Comp;
import com.zalrerio.madcat.model.Product;
import com.zalrerio.madcat.util.SharedPrefManager;

/**
 * Products page, shown as TermsActivity shows the terms: fetched online (page 37 in en, 38 in
 * bm) and cached, shown from the cache offline.
 */
public class ProductActivity extends TermsActivity {

	@Override
	protected String pageId() {
		return lang.equalsIgnoreCase("bm") ? "38" : "37";
	}

	@Override
	protected int menuItemId() {
		return R.id.nav_product;
	}

	@Override
	protected void savePage(String title, String desc) {
		SharedPrefManager.getInstance(getApplicationContext()).saveProduct(new Product(title, desc));
	}

	@Override
	protected Comp cachedPage() {
		return SharedPrefManager.getInstance(this).getProduct();
	}
}
