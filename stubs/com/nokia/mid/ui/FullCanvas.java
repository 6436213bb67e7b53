// Stand-in for the Nokia UI API's FullCanvas (served by no registry): a Canvas that puts itself in
// MIDP 2.0 full-screen mode, so the soft keys reach keyPressed as -6 and -7.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
