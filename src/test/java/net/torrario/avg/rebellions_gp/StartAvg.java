/*
 * Starts Avg, chooses the Screenshot item once and copies the resulting image into a target folder
 * under the working directory, then prints the copy's path. On a fresh app the stored shot count
 * starts at 0, so the first shot is scr00000.jpg.
 */
package net.torrario.avg.rebellions_gp;

import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start command: runs Avg under Robolectric and saves what it shows through its menu item. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAvg {
	@Test
	public void start() throws Exception {
		Avg avg = Robolectric.setupActivity(Avg.class);
		avg.openOptionsMenu();
		Menu menu = shadowOf(avg).getOptionsMenu();
		menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
		File shot = new File(avg.getExternalFilesDir(null), "scr00000.jpg");
		File copy = new File("target", shot.getName());
		// REPLACE_EXISTING lets a rerun overwrite the copy from an earlier run.
		Files.copy(shot.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		System.out.println(copy.getAbsolutePath());
	}
}
