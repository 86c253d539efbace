/*
 * Plain holder of surface, canvas and scale values that TRule reads to size views.
 */
package net.torrario.avg.rebellions_gp;

class TScreenStatus {
	int surfaceWidth;
	int surfaceHeight;
	int barSize;
	float density;
	int canvasWidth;
	int canvasHeight;
	float canvasScale;
	int left;
	int top;
	boolean wide;
	float magnification;
}
