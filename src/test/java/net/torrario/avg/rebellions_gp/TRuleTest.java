/*
 * Tests the PDA overlay that TRule adds to Avg's layout, driving it by clicks on child views and
 * by idle(), which runs work posted to the main thread before anything is asserted. Flags are
 * written straight into the "local" and "global" preferences that TData reads, and open() then
 * starts a new activity so the overlay is built from them. Results are read as RGB pixels of the
 * drawn bitmaps, and drawing order is read as child order in the layout.
 */
package net.torrario.avg.rebellions_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The PDA overlay through Avg's views: 0 launcher, 1 badge, then data, rule and the three tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TRuleTest {
	private static final int GREY = 0x707880;
	private static final int WHITE = 0xffffff;
	private Avg avg;

	/**
	 * commit() writes synchronously, so the value is stored before open() builds the next
	 * activity; flags set earlier in a test remain set for later open() calls in the same test.
	 */
	private static void flag(String name, int number, int value) {
		RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).edit()
				.putInt(String.valueOf(number), value).commit();
	}

	/**
	 * The alpha byte is masked off so results compare with the RGB constants; x and y index the
	 * bitmap itself, which for entries is already drawn at the screen's magnification.
	 */
	private static int pixel(View imageView, int x, int y) {
		return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap().getPixel(x, y)
				& 0xffffff;
	}

	private View child(int index) {
		return avg.absoluteLayout.getChildAt(index);
	}

	private View background() {
		return ((ViewGroup) child(2)).getChildAt(0);
	}

	private View entry(int i) {
		ViewGroup scroll = (ViewGroup) ((ViewGroup) child(2)).getChildAt(1);
		return ((ViewGroup) scroll.getChildAt(0)).getChildAt(i);
	}

	/**
	 * A later child of the layout is drawn over an earlier one, so a higher index means on top.
	 */
	private boolean above(View top, View bottom) {
		return avg.absoluteLayout.indexOfChild(top) > avg.absoluteLayout.indexOfChild(bottom);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void open() {
		avg = Robolectric.setupActivity(Avg.class);
		child(0).performClick();
		idle();
	}

	@Test
	public void launcherOpensTheOverlayOnceAndTurnsSkipAutoAndIconOff() {
		avg = Robolectric.setupActivity(Avg.class);
		avg.skipFlag = true;
		avg.autoFlag = true;
		avg.tCanvasDelta.iconMode = 2;
		child(0).performClick();
		idle();
		assertEquals(false, avg.skipFlag);
		assertEquals(false, avg.autoFlag);
		assertEquals(0, avg.tCanvasDelta.iconMode);
		assertEquals(7, avg.absoluteLayout.getChildCount());
		View data = child(2);
		// A second click while the overlay is shown must neither rebuild it nor reset the flags,
		// so skipFlag stays true and child 2 is the same view.
		avg.skipFlag = true;
		child(0).performClick();
		idle();
		assertEquals(true, avg.skipFlag);
		assertEquals(7, avg.absoluteLayout.getChildCount());
		assertSame(data, child(2));
	}

	@Test
	public void dataSheetBackgroundFollowsLocalFlag11AndGlobalFlag13() {
		open();
		assertEquals(0x102040, pixel(background(), 10, 10));
		// With no flags set the sheet is 0x102040; global flag 13 turns it to 0x104020.
		flag("global", 13, 1);
		open();
		assertEquals(0x104020, pixel(background(), 10, 10));
		// Global 13 is still set, so this shows local flag 11 taking precedence over it.
		flag("local", 11, 1);
		open();
		assertEquals(0x501010, pixel(background(), 10, 10));
	}

	@Test
	public void entriesShowNameStampsAndDeathMaskByTheFlagsBits() {
		// Entry i reads bit i + 1: entry 0 gets its name and stamp 0, entry 1 stamp 1, entry 2
		// the mask.
		flag("global", 17, 2);
		// Global 15 and 16 hold the stamps and local 15 the mask: value 2 is bit 1 for entry 0, 4
		// is bit 2 for entry 1 and 8 is bit 3 for entry 2.
		flag("global", 15, 2);
		flag("global", 16, 4);
		flag("local", 15, 8);
		open();
		assertEquals(WHITE, pixel(entry(0), 36, 62));
		assertEquals(0x20d020, pixel(entry(0), 121, 13));
		assertEquals(GREY, pixel(entry(0), 121, 47));
		assertEquals(GREY, pixel(entry(1), 36, 62));
		assertEquals(GREY, pixel(entry(1), 121, 13));
		assertEquals(0x20d020, pixel(entry(1), 121, 47));
		// The mask is blended over the name, so only red and green are checked, each within 2 of
		// its expected value.
		int masked = pixel(entry(2), 36, 62);
		assertEquals(0xb8, masked >> 16, 2);
		assertEquals(0x3c, masked >> 8 & 0xff, 2);
		// Local flag 11 turns the stamps off.
		flag("local", 11, 1);
		open();
		// With stamps off, the slot that showed green is 0x404040.
		assertEquals(0x404040, pixel(entry(1), 121, 47));
	}

	@Test
	@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
	public void entriesAreScaledByTheMagnificationAndSitInTheSheetOnALetterboxedScreen() {
		flag("global", 17, 2);
		open();
		// The 80x24 name at (31,57) covers (46,85)-(166,121) at magnification 1.5.
		assertEquals(WHITE, pixel(entry(0), 160, 115));
		assertEquals(GREY, pixel(entry(0), 170, 115));
		// The sheets sit 40 px in from the left; their scroll areas 81 px further in.
		int[] at = new int[2];
		// Pages 2 and 3 are the data and rule sheets, and both place their scroll areas at the
		// same point.
		for (int page = 2; page <= 3; page++) {
			((ViewGroup) child(page)).getChildAt(1).getLocationInWindow(at);
			assertEquals(40 + 81, at[0]);
			assertEquals(112, at[1]);
		}
	}

	@Test
	public void ruleAndDataTabsSwapTheSheetsAndIgnoreTapsDuringAFade() {
		open();
		View data = child(2);
		View rule = child(3);
		View ruleTab = child(4);
		View dataTab = child(5);
		View backTab = child(6);
		assertEquals(View.VISIBLE, ruleTab.getVisibility());
		assertEquals(View.INVISIBLE, dataTab.getVisibility());
		assertEquals(View.VISIBLE, backTab.getVisibility());
		ruleTab.performClick();
		// This tap comes during the fade that the rule tab started, so it is ignored and the rule
		// sheet still ends on top.
		dataTab.performClick();
		idle();
		assertTrue(above(rule, data));
		assertEquals(View.INVISIBLE, ruleTab.getVisibility());
		assertEquals(View.VISIBLE, dataTab.getVisibility());
		assertEquals(View.VISIBLE, backTab.getVisibility());
		// The visible tabs are raised above whichever sheet is now on top, so they stay clickable.
		assertTrue(above(dataTab, rule) && above(backTab, rule));
		dataTab.performClick();
		ruleTab.performClick();
		idle();
		assertTrue(above(data, rule));
		assertEquals(View.VISIBLE, ruleTab.getVisibility());
		assertEquals(View.INVISIBLE, dataTab.getVisibility());
		assertTrue(above(ruleTab, data) && above(backTab, data));
	}

	@Test
	public void backRemovesTheOverlayClearsTheKeyStateAndTheLauncherOpensItAgain() {
		open();
		View launcher = child(0);
		View badge = child(1);
		avg.tKey.touch = true;
		// 4 is KeyEvent.KEYCODE_BACK.
		avg.tKey.keyCode = 4;
		// Child 6 is the back tab; closing leaves only the launcher and the badge.
		child(6).performClick();
		idle();
		assertEquals(2, avg.absoluteLayout.getChildCount());
		assertSame(launcher, child(0));
		assertSame(badge, child(1));
		assertEquals(false, avg.tKey.touch);
		assertEquals(0, avg.tKey.keyCode);
		launcher.performClick();
		idle();
		assertEquals(7, avg.absoluteLayout.getChildCount());
		// The rebuilt sheet has the flag-free background again, since this test sets no flags.
		assertEquals(0x102040, pixel(background(), 10, 10));
	}

	@Test
	public void setUpFadesTheBadgeOutOverFiveSeconds() {
		avg = Robolectric.setupActivity(Avg.class);
		Animation fade = child(1).getAnimation();
		Transformation transformation = new Transformation();
		// A fixed start time lets getTransformation be sampled at chosen times, here 0, 2500 and
		// 5000 ms.
		fade.setStartTime(0);
		fade.getTransformation(0, transformation);
		assertEquals(1.f, transformation.getAlpha(), 0.f);
		fade.getTransformation(2500, transformation);
		assertEquals(0.5f, transformation.getAlpha(), 0.01f);
		fade.getTransformation(5000, transformation);
		assertEquals(0.f, transformation.getAlpha(), 0.f);
	}
}
