/*
 * Checks that a fresh Avg shows the launcher as child 0, visible at (709,392), with the badge as
 * child 1 at left 665, its bottom edge level with the launcher's top at 392.
 */
package net.torrario.avg.rebellions_gp;

import static org.junit.Assert.assertEquals;

import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AvgTest {
	@Test
	public void startShowsTheLauncherWithTheBadgeAboveIt() {
		Avg avg = Robolectric.setupActivity(Avg.class);
		View launcher = avg.absoluteLayout.getChildAt(0);
		View badge = avg.absoluteLayout.getChildAt(1);
		assertEquals(View.VISIBLE, launcher.getVisibility());
		assertEquals(709, launcher.getLeft());
		assertEquals(392, launcher.getTop());
		assertEquals(665, badge.getLeft());
		assertEquals(392, badge.getBottom());
	}
}
