/*
 * Contract for objects the renderer draws, once for the screen and once for a color-picking pass.
 */
package com.obrevik.imp.ui.view.audit.display;

import javax.microedition.khronos.opengles.GL10;

public interface IDisplayable {
	public void display(GL10 gl);
	public void displayOnBackBuffer(GL10 gl);
}
