// Stand-in for the Siemens phone firmware's com.siemens.mp.game API, which no registry serves:
// paints its objects, in the order they were added, onto a MIDP image.
package com.siemens.mp.game;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public class GraphicObjectManager {

    private final Vector objects = new Vector();

    public void addObject(GraphicObject object) {
        objects.addElement(object);
    }

    public GraphicObject getObjectAt(int index) {
        return (GraphicObject) objects.elementAt(index);
    }

    public void paint(Image image, int x, int y) {
        for (int i = 0; i < objects.size(); i++) {
            GraphicObject object = (GraphicObject) objects.elementAt(i);
            if (object.visible) {
                object.paint(image.getGraphics(), x, y, image.getWidth(), image.getHeight());
            }
        }
    }
}
