package main;

import java.util.Enumeration;
import java.util.Vector;

import affectors.Affector;

/**
 * An affector of a node as the model file gives it: its type name, the affector, its input nodes
 * (null when it has none), the enhancers of an enhancer region, and its diagram position (-1 when
 * none is given).
 */
public class AffectorTemplate {
    private String affectorName;
    /**
     * Not final: for an Activator or Repressor the model sets it only after the whole file is
     * read, and it is null until then.
     */
    Affector affector;
    private String[] nodeNames;
    /**
     * Filled by the model only for an EnhancerRegion.
     */
    Vector enhancerTemplates = new Vector();
    /**
     * Set by a Position line that follows the affector in the model file.
     */
    int intersectX = -1;
    int intersectY = -1;

    AffectorTemplate(String affectorName, Affector affector, String[] nodeNames) {
        this.affectorName = affectorName;
        this.affector = affector;
        this.nodeNames = nodeNames;
    }

    public Affector getAffector() {
        return affector;
    }

    public String getAffectorName() {
        return affectorName;
    }

    /**
     * Returns the array itself, so writing an element renames the input node for every user of
     * this template.
     */
    public String[] getNodeNames() {
        return nodeNames;
    }

    // Enumeration of AffectorTemplate, empty unless an enhancer region
    public Enumeration getEnhancerTemplates() {
        return enhancerTemplates.elements();
    }

    public int getIntersectX() {
        return intersectX;
    }

    public int getIntersectY() {
        return intersectY;
    }
}
