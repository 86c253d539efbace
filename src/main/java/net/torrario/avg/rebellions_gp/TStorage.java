package net.torrario.avg.rebellions_gp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The game's files: images from the assets, counters in SharedPreferences, and the folder where
 * it saves its files.
 */
class TStorage {
	private Context context;

	TStorage(Context context) {
		this.context = context;
	}

	/** A new bitmap of assets/image/name.png; the caller recycles it. */
	Bitmap loadImage(String name) {
		try (InputStream in = context.getAssets().open("image/" + name + ".png")) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The count stored under key, 0 at first; the stored count steps up by one. */
	int checkFileCount(String key) {
		SharedPreferences preferences = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
		int count = preferences.getInt(key, 0);
		preferences.edit().putInt(key, count + 1).apply();
		return count;
	}

	boolean checkFile(String name) {
		return new File(context.getExternalFilesDir(null), name).exists();
	}
}
