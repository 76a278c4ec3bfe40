/*
 * Base for the app's screens. It sets a 32-bit RGBA window format and, unless a subclass turns it
 * off with setIsMenu(false), fills the options menu with three items. The first two items open the
 * information or settings screen, and they also close the current screen when setIsFinish(true)
 * was called. The third item opens a URL read from a string resource through ACTION_VIEW. The menu
 * flag is read only in onCreateOptionsMenu and onOptionsItemSelected.
 */
package fhm.lite.application.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import fhm.lite.application.FHMLiteApplication;
import fhm.lite.application.R;

/**
 * アクションバーの表示切り替えをこのクラスにて管理する
 *
 */
public class BaseActivity extends Activity {

	/** アクションバーの表示状態を保持
	 *  true 表示する, false 表示しない*/
	private boolean mIsMenu = true;

	/** アクティビティのfinishの制御をする<br>
	 * true 遷移時にfinishする, false しない*/
	private boolean mIsFinish = false;

	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set right after super.onCreate, so the window uses 8 bits per channel before any content
		// view is attached.
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret;
		if(mIsMenu){
				// ｆｈｍとはメニュー
				Bitmap bm = FHMLiteApplication.resizeBitmap(
						getApplicationContext(),
						BitmapFactory.decodeResource(getResources(),
								R.drawable.menu_i_fhmtoha));
				// Each icon is decoded from resources and passed through
				// FHMLiteApplication.resizeBitmap before it is wrapped in a drawable. All three
				// items share group 0 and order 0, so they appear in the order they are added.
				menu.add(0, R.id.menu_1, 0, getString(R.string.menu_1))
				.setIcon(new BitmapDrawable(getResources(),bm));
				// 設定
				bm = FHMLiteApplication.resizeBitmap(
						getApplicationContext(),
						BitmapFactory.decodeResource(getResources(),
								R.drawable.menu_i_settei));
				menu.add(0, R.id.menu_2, 0, getString(R.string.menu_2))
				.setIcon(new BitmapDrawable(getResources(),bm));
				// 使い方
				bm = FHMLiteApplication.resizeBitmap(
						getApplicationContext(),
						BitmapFactory.decodeResource(getResources(),
								R.drawable.menu_i_tukaikata));
				menu.add(0, R.id.menu_3, 0, getString(R.string.menu_3))
				.setIcon(new BitmapDrawable(getResources(),bm));
			ret = true;
		} else {
			// Returning false keeps the menu from being shown, so subclasses that call
			// setIsMenu(false) get no menu at all.
			ret = false;
		}

		return ret;
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 選択されたメニュー項目
		switch (item.getItemId()) {
		case R.id.menu_1:
			// ｆｈｍとはメニュー
			Intent intent = new Intent(getApplicationContext(),FHMInformationActivity.class);
			startActivity(intent);
			if(mIsFinish){
				// Finish処理を行う
				finish();
			}
			break;
		case R.id.menu_2:
			// 設定
			intent = new Intent(getApplicationContext(),SettingActivity.class);
			startActivity(intent);
			if(mIsFinish){
				// Finish処理を行う
				finish();
			}
			break;
		case R.id.menu_3:
			// 使い方
			Uri uri = Uri.parse(getString(R.string.index_html_url));
			intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		default:
			break;
		}
		// The result is the menu flag, not whether the item matched a case, so an unmatched id
		// still returns true while the menu is on.
		return mIsMenu;
	}

	/**
	 * アクションバーの表示状態を設定する
	 * @param isMenu true 表示する, false 表示しない
	 */
	public void setIsMenu(boolean isMenu){
		mIsMenu = isMenu;
	}

	/**
	 * アクションバーの表示状態を取得する
	 * @return true 表示する, false 表示しない
	 */
	public boolean getIsMenu(){
		return mIsMenu;
	}

	/**
	 * 遷移処理でfinish処理を行う
	 * @param isFinish true finishする, false しない
	 */
	public void setIsFinish(boolean isFinish){
		mIsFinish = isFinish;
	}

	/**
	 * 遷移処理でfinish処理を行うか取得する
	 * @return true finishする, false しない
	 */
	public boolean getIsFinish(){
		return mIsFinish;
	}

}
