/*
 * Picks the first free screenshot name made of scr, a five-digit counter and .jpg, passes it to
 * tCanvasDelta.makeScreenShot and returns it.
 */
package net.torrario.avg.rebellions_gp;

import android.content.Context;
import android.widget.Toast;

public class TScreenShot {
	private Context context;
	private static final String ScrFileData = "scr";
	private static final String ScrShotExt = ".jpg";
	private static final String ScrShotPath = "screenshot/";

	public TScreenShot(Context context) {
		this.context = context;

	}

	public String get() {
		String filename = null;

		int filecount = ((Avg) context).tstorage
				.checkFileCount(ScrFileData + "_");

		boolean isfile = true;
		// Counting starts at the tstorage count and climbs while the name exists; e.g. starting
		// from 3 with scr00003.jpg taken, the result is scr00004.jpg.
		while (isfile) {
			// 現在のカウントに名前を決定
			filename = ScrFileData
					+ String.format("%05d", filecount) + ScrShotExt;
			// ファイルの有無を確認
			isfile = ((Avg) context).tstorage.checkFile(filename);
			// 見つかっていたらカウントをアップして次へ
			filecount++;
		}
		((Avg) context).tCanvasDelta.makeScreenShot(filename);
		return filename;
	}

	private void showToast(String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.show();
	}
}
