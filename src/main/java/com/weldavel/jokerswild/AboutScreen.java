/*
 * Shows the about layout and wires its three buttons to MarketLinks listeners: the website, the
 * market listing, and the app page keyed "videopoker".
 */
package com.weldavel.jokerswild;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

public class AboutScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		((Button)findViewById(R.id.btnWebsite)).setOnClickListener(MarketLinks.websiteClickListener(this));
		((Button)findViewById(R.id.btnMarket)).setOnClickListener(MarketLinks.marketClickListener(this));
		((Button)findViewById(R.id.buyBtn)).setOnClickListener(MarketLinks.appPageClickListener(this, "videopoker"));
	}

}
