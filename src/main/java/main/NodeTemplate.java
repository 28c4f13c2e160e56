package main;

import java.awt.Color;
import java.util.Vector;

import javax.swing.Icon;

/**
 * A node of the network as the model file gives it: name, colour, diagram shape (type 1 ellipse,
 * 2 rounded rectangle, 3 diamond, 4 flat diamond), whether the Cell Surface Viewer shows it at
 * start, its diagram position (-10000 when none is given) and its affectors.
 */
public class NodeTemplate {
    private String name;
    private int nodeNum;
    Color color = Color.gray;
    Icon icon = null;
    int type = 1;
    boolean show = false;
    /**
     * -10000 in either position marks that the model file gave no diagram position.
     */
    int xPos = -10000;
    int yPos = -10000;
    Vector affectors = new Vector();
    float[] initialValues;

    /**
     * Package-private, so nodes are made only within the main package, as are additions through
     * addNode.
     */
    NodeTemplate(String name, int nodeNum) {
        this.name = name;
        this.nodeNum = nodeNum;
    }

    public String getName() {
        return name;
    }

    public int getNodeNum() {
        return nodeNum;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public Icon getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }

    public boolean getShow() {
        return show;
    }

    public int getXPos() {
        return xPos;
    }

    public int getYPos() {
        return yPos;
    }

    // Vector of AffectorTemplate
    public Vector getAffectors() {
        return affectors;
    }
}
