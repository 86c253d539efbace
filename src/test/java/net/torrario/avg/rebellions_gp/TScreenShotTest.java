/*
 * Checks that the Screenshot menu item writes JPEGs named scrNNNNN.jpg into the external files
 * folder. A name that already exists on disk is skipped, and numbering continues from the stored
 * count rather than reusing a name that has since been freed. Each file is recognised by its first
 * two bytes, and one shot is decoded to find the launcher's colour.
 */
package net.torrario.avg.rebellions_gp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.Menu;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TScreenShotTest {
	private static int magic(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			// Reads the first two bytes as one big-endian number; 0xffd8 is the JPEG
			// start-of-image marker.
			return in.read() << 8 | in.read();
		}
	}

	/** Opens the options menu and chooses its one item. */
	private static void screenshot(Avg avg) {
		avg.openOptionsMenu();
		Menu menu = shadowOf(avg).getOptionsMenu();
		assertEquals("Screenshot", menu.getItem(0).getTitle());
		menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
	}

	@Test
	public void menuItemSavesNumberedJpegsAndSkipsTakenNames() throws IOException {
		Avg avg = Robolectric.setupActivity(Avg.class);
		File folder = avg.getExternalFilesDir(null);
		// After the PDA has been opened and closed.
		avg.absoluteLayout.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Child 6 is the back tab, which removes the overlay again.
		avg.absoluteLayout.getChildAt(6).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		screenshot(avg);
		screenshot(avg);
		// An empty file holds the next name, so the third shot has to move on to scr00003.jpg and
		// leave this one empty.
		new FileOutputStream(new File(folder, "scr00002.jpg")).close();
		screenshot(avg);
		assertEquals(0xffd8, magic(new File(folder, "scr00000.jpg")));
		// The launcher, dark blue, at (709,392).
		int launcher = BitmapFactory.decodeStream(new FileInputStream(new File(folder, "scr00000.jpg")))
				.getPixel(714, 398);
		// The point (714,398) lies inside the launcher; JPEG compression is lossy, so each channel
		// may differ by up to 16.
		assertEquals(0x1a, launcher >> 16 & 0xff, 16);
		assertEquals(0x3a, launcher >> 8 & 0xff, 16);
		assertEquals(0x8a, launcher & 0xff, 16);
		assertEquals(0xffd8, magic(new File(folder, "scr00001.jpg")));
		assertEquals(0, new File(folder, "scr00002.jpg").length());
		assertEquals(0xffd8, magic(new File(folder, "scr00003.jpg")));
		// The stored count goes on from 3, past a name freed below it.
		new File(folder, "scr00000.jpg").delete();
		screenshot(avg);
		assertEquals(0xffd8, magic(new File(folder, "scr00004.jpg")));
	}
}
