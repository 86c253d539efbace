/*
 * Sets up the game screen and owns the shared helpers. onCreate scales an 800x480 canvas by the
 * largest factor that still fits the display, centres the resulting surface and makes an
 * AbsoluteLayout the content view. It then builds the storage, input, canvas, flag and screenshot
 * helpers, and calls TRule's showButton and setUp only after all of them exist. The touch and key
 * callbacks only record state in tKey, and the single menu item takes a screenshot.
 */
package net.torrario.avg.rebellions_gp;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

/**
 * The game screen: an 800x480 canvas scaled to fit the display and centred on it, with the PDA
 * overlay (TRule) over it.
 */
public class Avg extends Activity {
	AbsoluteLayout absoluteLayout;
	TScreenStatus tScreenStatus;
	TStorage tstorage;
	TKey tKey;
	TCanvasDelta tCanvasDelta;
	TData localdata;
	TData globaldata;
	boolean skipFlag;
	boolean autoFlag;
	private TScreenShot tScreenShot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 画面サイズの計算
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		tScreenStatus = new TScreenStatus();
		tScreenStatus.canvasWidth = 800;
		tScreenStatus.canvasHeight = 480;
		// The smaller ratio keeps the whole canvas on screen: on a 1280x720 display this is
		// min(1.6, 1.5) = 1.5, which gives a 1200x720 surface.
		tScreenStatus.magnification = Math.min(
				(float) metrics.widthPixels / tScreenStatus.canvasWidth,
				(float) metrics.heightPixels / tScreenStatus.canvasHeight);
		tScreenStatus.surfaceWidth = (int) (tScreenStatus.canvasWidth * tScreenStatus.magnification);
		tScreenStatus.surfaceHeight = (int) (tScreenStatus.canvasHeight * tScreenStatus.magnification);
		// Half the spare width or height goes on each side, with integer division dropping an odd
		// pixel; in the 1280x720 case left is (1280 - 1200) / 2 = 40 and top is 0.
		tScreenStatus.left = (metrics.widthPixels - tScreenStatus.surfaceWidth) / 2;
		tScreenStatus.top = (metrics.heightPixels - tScreenStatus.surfaceHeight) / 2;
		absoluteLayout = new AbsoluteLayout(this);
		setContentView(absoluteLayout);
		// 部品の生成
		tstorage = new TStorage(this);
		tKey = new TKey();
		tCanvasDelta = new TCanvasDelta(this);
		localdata = new TData(this, "local");
		globaldata = new TData(this, "global");
		TRule tRule = new TRule(this);
		tScreenShot = new TScreenShot(this);
		tRule.showButton(true);
		tRule.setUp();
	}

	void setSkipFlag(boolean flag) {
		skipFlag = flag;
	}

	void setAutoFlag(boolean flag) {
		autoFlag = flag;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch reads as held for every action except ACTION_UP, and returning true keeps the rest
		// of the gesture coming to this method.
		tKey.touch = event.getAction() != MotionEvent.ACTION_UP;
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The code stays in tKey until it is cleared, and super still runs so the platform's
		// default key handling applies.
		tKey.keyCode = keyCode;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Screenshot");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any selected item takes a shot, since the menu holds only one item.
		tScreenShot.get();
		return true;
	}
}
