/*
 * Base activity that adds a share and rate options menu. Rate opens a store page at the URI prefix
 * a subclass returns plus this app's package name. Share does nothing unless a subclass overrides
 * it.
 */
package com.talrara.android.core.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import com.talrara.android.core.R;

public class BaseActivity extends Activity {
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean ret = true;
		switch(item.getItemId()){
		case R.id.share:
			share();
			break;
		case R.id.rate:
			rate();
			break;
		default:
			// Items other than share and rate go to the framework, so its default menu handling
			// still runs.
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	
	protected void share(){
		
	}
	
	protected void rate(){
		// Subclasses must override getMarketName; with the default null, rate throws instead of
		// building a malformed URI.
		if(getMarketName() == null){
			throw new UnsupportedOperationException("getMarketName has not been implmented!");
		}
		Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(getMarketName() + getPackageName()));
		startActivity(marketIntent);
	}
	
	protected String getMarketName(){
		return null;
	}

}
