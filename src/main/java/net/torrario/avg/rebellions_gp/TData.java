package net.torrario.avg.rebellions_gp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's flags, set by its scripts and kept in SharedPreferences by number: "local" for this
 * play, "global" for those kept across plays. An unset flag is 0.
 */
class TData {
	final Flags flags;

	TData(Context context, String name) {
		flags = new Flags(context.getSharedPreferences(name, Context.MODE_PRIVATE));
	}

	static class Flags {
		private final SharedPreferences preferences;

		Flags(SharedPreferences preferences) {
			this.preferences = preferences;
		}

		int getLocalFlag(int n) {
			return preferences.getInt(String.valueOf(n), 0);
		}

		int getGlobalFlag(int n) {
			return preferences.getInt(String.valueOf(n), 0);
		}
	}
}
