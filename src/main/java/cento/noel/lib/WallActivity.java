/*
 * Shows a WebView that loads Costanti.WALL_URL. Before loading, it calls finish() when no network
 * is active and when the locale's country is "CN".
 */
package cento.noel.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;

import cento.noel.common.Costanti;

public class WallActivity extends Activity {
	 @Override
	  protected void onCreate(final Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.activity_main);
	    // Calls the menu hook directly with a null menu so that the checks and the URL load run
	    // during creation; the hook never reads its argument.
	    onCreateOptionsMenu(null);
	  }
	 
	 
	 @Override
	  public boolean onCreateOptionsMenu(final Menu menu) {
		 if(!isOnline()) finish();
	    Resources res = getResources();

	    Configuration conf = res.getConfiguration();
	    if (conf.locale.getCountry().equals("CN"))  finish();
	    
	    WebView myWebView = findViewById(R.id.webview);
	    myWebView.loadUrl(Costanti.WALL_URL);
	    return true;
	  }
	 
	 public boolean isOnline() {
	        ConnectivityManager cm =
	            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo netInfo = cm.getActiveNetworkInfo();
	        // A null active network counts as offline, and a network that is still connecting
	        // counts as online.
	        return netInfo != null && netInfo.isConnectedOrConnecting();
	    }

}
