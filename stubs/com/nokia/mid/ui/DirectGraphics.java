/*
 * Stand-in for the Nokia UI API's DirectGraphics: only the image drawing with a manipulation that
 * the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
