package net.torrario.avg.rebellions_gp;

/**
 * The input state that Avg records for the game: the touch from onTouchEvent and the key code
 * from onKeyDown.
 */
class TKey {
	boolean touch;
	int keyCode;

	void clear() {
		touch = false;
	}

	void clearKeyCode() {
		keyCode = 0;
	}
}
