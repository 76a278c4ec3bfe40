/*
 * Shows the terms of use with agree and disagree buttons and records the choice. onCreate lays out
 * a fixed title header at the top, a footer with two nine-patch buttons at the bottom, and a
 * scroll view between them holding the policy text. onClick saves consent as true and opens the
 * title screen, or saves it as false; either way this activity finishes.
 */
package fhm.lite.application.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import fhm.lite.application.FHMLiteApplication;
import fhm.lite.application.R;

/**
 * 利用規約画面アクティビティ
 */
public class UserPolicyActivity extends BaseActivity implements View.OnClickListener {
	/** 同意ボタンのタグ */
	private final String TAG_BUTTON_YES = "btn_yes";
	/** 同意しないボタンのタグ */
	private final String TAG_BUTTON_NO = "btn_no";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The menu is turned off before any content is set for this screen.
		super.onCreate(savedInstanceState);

		// メニューを表示しない
		setIsMenu(false);

		// 背景レイアウト作成
		RelativeLayout layout = new RelativeLayout(getApplicationContext());
		layout.setBackgroundResource(R.drawable.bg_white);
		// Unlike the title screen, this RelativeLayout is the content view itself, with no
		// BaseLayoutView wrapper.
		setContentView(layout);

		// ヘッダー表示
		RelativeLayout header = new RelativeLayout(getApplicationContext());
		// The id lets the scroll view be placed BELOW the header.
		header.setId(R.id.header);
		header.setBackgroundResource(R.drawable.title_bar);

		RelativeLayout.LayoutParams r_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				FHMLiteApplication.scaleChange(48));
		r_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		layout.addView(header, r_params);

		// タイトルテキスト表示
		TextView title = new TextView(getApplicationContext());
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, FHMLiteApplication.scaleChange(30));
		title.setText(getString(R.string.user_policy_title));

		RelativeLayout.LayoutParams r_params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		r_params1.addRule(RelativeLayout.CENTER_VERTICAL);
		r_params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		r_params1.setMargins(FHMLiteApplication.scaleChange(17), 0, 0, 0);

		header.addView(title, r_params1);

		// フッター表示
		LinearLayout footer = new LinearLayout(getApplicationContext());
		footer.setId(R.id.footer);
		footer.setOrientation(LinearLayout.HORIZONTAL);
		footer.setGravity(Gravity.CENTER);

		// フッターのパディング設定
		footer.setPadding(0, FHMLiteApplication.scaleChange(12), 0, FHMLiteApplication.scaleChange(32));

		RelativeLayout.LayoutParams r_params2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Pins the footer to the bottom, whatever the length of the policy text.
		r_params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		layout.addView(footer, r_params2);

		// 同意するボタン
		Button btn = FHMLiteApplication.createNinePatchButton(getApplicationContext(), R.drawable.on_bt,
				R.drawable.off_bt, TAG_BUTTON_YES, this);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, FHMLiteApplication.scaleChange(32));
		btn.setTextColor(Color.WHITE);
		btn.setText(getString(R.string.btn_consent_yes));

		// Both buttons share the same scaled size; the footer's CENTER gravity centers the pair
		// horizontally.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FHMLiteApplication.scaleChange(240),
				FHMLiteApplication.scaleChange(115));

		footer.addView(btn, params);

		// 同意しないボタン
		btn = FHMLiteApplication.createNinePatchButton(getApplicationContext(), R.drawable.on_bt,
				R.drawable.off_bt, TAG_BUTTON_NO, this);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, FHMLiteApplication.scaleChange(32));
		btn.setTextColor(Color.WHITE);
		btn.setText(getString(R.string.btn_consent_no));

		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(FHMLiteApplication.scaleChange(240),
				FHMLiteApplication.scaleChange(115));
		// Left margin on the second button only, forming the gap between them.
		params1.setMargins(FHMLiteApplication.scaleChange(64), 0, 0, 0);

		footer.addView(btn, params1);

		// メイン表示のスクロールビュー
		ScrollView scrollView = new ScrollView(getApplicationContext());

		// MATCH_PARENT is bounded by the BELOW and ABOVE rules, so long text scrolls instead of
		// covering the footer.
		RelativeLayout.LayoutParams r_params3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		r_params3.addRule(RelativeLayout.BELOW, R.id.header);
		// The scroll view fills only the space between header and footer, which is why both got
		// ids.
		r_params3.addRule(RelativeLayout.ABOVE, R.id.footer);

		layout.addView(scrollView, r_params3);

		// スクロール用レイアウト生成
		LinearLayout scrollLayout = new LinearLayout(getApplicationContext());
		scrollLayout.setOrientation(LinearLayout.VERTICAL);
		scrollLayout.setPadding(FHMLiteApplication.scaleChange(10), FHMLiteApplication.scaleChange(18),
				FHMLiteApplication.scaleChange(10), FHMLiteApplication.scaleChange(18));
		// A ScrollView holds a single child, so the padding and the text live in this
		// LinearLayout.
		scrollView.addView(scrollLayout);

		// テキスト作成
		TextView textLicense = new TextView(getApplicationContext());
		textLicense.setTextColor(Color.BLACK);
		textLicense.setTextSize(TypedValue.COMPLEX_UNIT_PX, FHMLiteApplication.scaleChange(30));
		textLicense.setText(getString(R.string.user_policy));

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		scrollLayout.addView(textLicense, params2);
	}

	
	@Override
	public void onClick(View v) {

		// Consent is saved before any navigation, so the stored choice exists by the time the next
		// screen starts.
		if(v.getTag().equals(TAG_BUTTON_YES)){
			// 同意する
			FHMLiteApplication.saveConsent(getApplicationContext(), true);
			// タイトル画面に遷移
			Intent intent = new Intent(getApplicationContext(), TitleActivity.class);
			// finish() after starting the title screen removes this screen from the back stack, so
			// Back from the title screen does not return here.
			startActivity(intent);

			// この画面を終了する
			finish();

		} else if(v.getTag().equals(TAG_BUTTON_NO)) {
			// 同意しない
			FHMLiteApplication.saveConsent(getApplicationContext(), false);

			// アプリを終了する
			finish();
		}
	}
}
