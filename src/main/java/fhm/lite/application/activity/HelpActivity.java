/*
 * Shows a help screen with a title bar, titled with the app name and built like the information
 * screen's, above a WebView that fills the rest of the screen and loads the page named by the
 * index_html_url string.
 */
package fhm.lite.application.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fhm.lite.application.FHMLiteApplication;
import fhm.lite.application.R;
import fhm.lite.application.view.BaseLayoutView;

public class HelpActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setIsFinish(true);
		BaseLayoutView baseView = new BaseLayoutView(this);
		this.setContentView(baseView);
		RelativeLayout layout = new RelativeLayout(this.getApplicationContext());
		layout.setBackgroundResource(R.drawable.bg_white);
		baseView.addMainView(layout);

		RelativeLayout header = new RelativeLayout(this.getApplicationContext());
		header.setId(R.id.header);
		header.setBackgroundResource(R.drawable.title_bar);
		RelativeLayout.LayoutParams r_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, FHMLiteApplication.scaleChange(48));
		r_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layout.addView(header, r_params);

		TextView title = new TextView(this.getApplicationContext());
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, FHMLiteApplication.scaleChange(30));
		title.setText(getString(R.string.app_name));
		r_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		r_params.addRule(RelativeLayout.CENTER_VERTICAL );
		r_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		r_params.setMargins(FHMLiteApplication.scaleChange(17), 0, 0, 0);
		header.addView(title, r_params);

		// The WebView is built with the application context and starts loading at once; the help
		// page address comes only from resources, so changing the page means changing that string.
		WebView web = new WebView(this.getApplicationContext());
		web.loadUrl(getString(R.string.index_html_url));
		r_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Placed BELOW the header's id, so the header must keep R.id.header or the WebView will
		// overlap it.
		r_params.addRule(RelativeLayout.BELOW, R.id.header);
		layout.addView(web, r_params);
	}

}
