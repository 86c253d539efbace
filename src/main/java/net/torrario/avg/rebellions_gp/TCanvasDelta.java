package net.torrario.avg.rebellions_gp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** What the game screen shows: the skip/auto icon's mode and screenshots of the screen. */
class TCanvasDelta {
	private Avg avg;
	int iconMode;

	TCanvasDelta(Avg avg) {
		this.avg = avg;
	}

	/** 0: no icon. */
	void setIconMode(int mode) {
		iconMode = mode;
	}

	/** Draws avg.absoluteLayout into a bitmap and writes it as a JPEG into the game's folder. */
	void makeScreenShot(String filename) {
		Bitmap bitmap = Bitmap.createBitmap(avg.absoluteLayout.getWidth(),
				avg.absoluteLayout.getHeight(), Bitmap.Config.ARGB_8888);
		// Views removed while their fade was on stay drawn until the next frame; their bitmaps
		// are already recycled.
		avg.absoluteLayout.clearDisappearingChildren();
		avg.absoluteLayout.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(new File(avg.getExternalFilesDir(null), filename))) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		bitmap.recycle();
	}
}
