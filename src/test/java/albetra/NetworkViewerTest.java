/*
 * Checks the Network Viewer's diagram and side panels against the sample model. It also checks
 * that edits made in one viewer reach every other open viewer, the Cell Surface Viewer and the
 * parameter table. Each test starts the program, opens viewers from the Windows menu and finds
 * their parts by searching the component tree. Mouse presses and paints run on the event thread
 * through TestSupport.onEdt. Node colours are sampled from a node display painted off-screen. Node
 * values are set the way the Model State Editor sets them, so the tests can see the active display
 * follow them.
 */
package albetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JTextField;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import affectors.Affector;
import main.AffectorTemplate;
import main.GeneNet;
import main.Model;
import main.TestSupport;

/**
 * The Network Viewer on the sample model, opened from the main window: its diagram, the node and
 * affector panels, the active display, and NodeListModel hearing of node changes.
 */
public class NetworkViewerTest {
    private GeneNet program;
    private Model model;

    @Before
    public void start() throws Exception {
        program = TestSupport.startProgram();
        model = program.getModel();
    }

    @After
    public void stop() throws Exception {
        TestSupport.stopProgram();
    }

    @Test
    public void theDiagramShowsEveryNodeAndAffector() throws Exception {
        final NetworkViewer2 viewer = openViewer();
        NetworkPaintPanel panel = paintPanel(viewer);
        Rectangle area = new Rectangle(panel.getSize());
        NetworkPaintPanel.NodeDisplay[] nodes = panel.getNodeDisplays();
        assertEquals(4, nodes.length);
        // Collects each affector as its node name, its affector name and, when it names inputs,
        // its first input.
        Vector names = new Vector();
        for (int i = 0; i < nodes.length; i++) {
            // Node displays come in the network's node order, and each must lie wholly inside the
            // panel.
            assertTrue(nodes[i].getNodeTemplate() == model.net.getNode(i));
            assertTrue(area.contains(nodes[i].getBounds()));
        }
        Component[] children = panel.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof NetworkPaintPanel.AffectorDisplay) {
                AffectorTemplate a = ((NetworkPaintPanel.AffectorDisplay) children[i]).getAffectorTemplate();
                names.add(((NetworkPaintPanel.AffectorDisplay) children[i]).getNodeDisplay().getNodeTemplate().getName()
                        + " " + a.getAffectorName() + (a.getNodeNames() == null ? "" : " " + a.getNodeNames()[0]));
                assertTrue(area.contains(children[i].getBounds()));
            }
        }
        // The list follows the panel's child order, so this also checks the order in which
        // affector displays were added.
        assertEquals("[fate1 Decay, fate1 Activator signal, fate2 Decay, fate2 Activator signal, "
                + "fate2 Repressor fate1, fate3 Decay, fate3 Repressor signal]", names.toString());
        // the diamond of type 3 is 40 high, the others 30
        assertEquals(41, nodes[0].getHeight());
        assertEquals(31, nodes[3].getHeight());

        // A press at 20, 15 on a node display opens that node's panel in the viewer. A press on
        // empty panel space at 1, 1 closes it.
        press(nodes[1], 20, 15);
        assertNotNull(find(viewer, NodeViewPanel.class));
        press(panel, 1, 1);
        assertNull(find(viewer, NodeViewPanel.class));
        TestSupport.onEdt(new Runnable() {
            public void run() {
                viewer.doDefaultCloseAction();
            }
        });
        // Only this viewer was opened, so closing it leaves the desktop with no frames.
        assertEquals(0, desktop().getAllFrames().length);
    }

    @Test
    public void aNodeEditReachesEveryOpenViewer() throws Exception {
        NetworkViewer2 editing = openViewer();
        NetworkViewer2 other = openViewer();
        // Only the second viewer has the active display on, so only that viewer is sampled for
        // node colours.
        TestSupport.click(other.getJMenuBar(), "Active Display", "Turn Active Display On");
        CellSurfaceViewer surface = (CellSurfaceViewer) CellSurfaceViewerTest.open("Cell Surface Viewer", CellSurfaceViewer.class);
        // Setting fate1 to 1 in cell 0 gives the full red shade 220, both in the viewer and in the
        // Cell Surface Viewer's first panel at 20, 20.
        setNodeValue(0, 1, 1);
        assertEquals(new Color(220, 0, 0), pixel(other, 1));
        assertEquals(CellSurfaceViewerTest.rgb(220, 0, 0), CellSurfaceViewerTest.pixel(CellSurfaceViewerTest.paintPanel(surface, 0), 20, 20));

        // Opens the node panel of fate1 in the first viewer.
        press(paintPanel(editing).getNodeDisplays()[1], 20, 15);
        final NodeViewPanel panel = (NodeViewPanel) find(editing, NodeViewPanel.class);
        TestSupport.onEdt(new Runnable() {
            public void run() {
                panel.setNodeColor(Color.green);
                // signal is already node 0's name, so this rename is refused and the next rename
                // is the one kept.
                panel.setNodeName("signal");
                panel.setNodeName("early");
            }
        });
        // The colour is stored in the node and painted in both viewers. Masking with 0xffffff
        // drops the alpha byte so the value can be compared with the surface pixel's RGB.
        assertEquals(Color.green, model.net.getNode(1).getColor());
        assertEquals(Color.green, pixel(other, 1));
        assertEquals(Color.green.getRGB() & 0xffffff, CellSurfaceViewerTest.pixel(CellSurfaceViewerTest.paintPanel(surface, 0), 20, 20));
        // a taken name is refused; a new one reaches the inputs that named the node
        assertEquals("early", model.net.getNode(1).getName());
        // The second enhancer template of node 2's second affector names node 1, so it must now
        // read early.
        Enumeration enhancers = ((AffectorTemplate) model.net.getNode(2).getAffectors().get(1)).getEnhancerTemplates();
        enhancers.nextElement();
        assertEquals("early", ((AffectorTemplate) enhancers.nextElement()).getNodeNames()[0]);
    }

    @Test
    public void anAffectorEditReachesTheParameterTable() throws Exception {
        NetworkViewer2 editing = openViewer();
        NetworkViewer2 other = openViewer();
        // In each viewer, this presses the first affector display named Repressor in child order.
        pressAffector(editing, "Repressor");
        pressAffector(other, "Repressor");
        final AffectorViewPanel panel = (AffectorViewPanel) find(editing, AffectorViewPanel.class);
        JTextField shown = (JTextField) find((Container) find(other, AffectorViewPanel.class), JTextField.class);
        // Parameter 7 is checked by name first, so the index used below is known to be the right
        // one.
        final int k = 7;
        assertEquals("K_fate1_fate2", Affector.getParameter(k).getName());
        TestSupport.onEdt(new Runnable() {
            public void run() {
                panel.setValue(k, "0.3");
                // high does not parse, so 0.3 stays, and 0.3 is what the other viewer's field
                // shows.
                panel.setValue(k, "high");
            }
        });
        assertEquals(0.3, Affector.getParameter(k).getValue(), 1e-6);
        assertEquals("0.3", shown.getText());
    }

    @Test
    public void theActiveDisplayFollowsTheSelectedCell() throws Exception {
        NetworkViewer2 viewer = openViewer();
        TestSupport.click(viewer.getJMenuBar(), "Active Display", "Turn Active Display On");
        // Select Cell opens a SingleCellSelector as its own top-level frame, found here among all
        // frames. If more than one exists, the last one in the list is used.
        TestSupport.click(viewer.getJMenuBar(), "Active Display", "Select Cell");
        SingleCellSelector selector = null;
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] instanceof SingleCellSelector) {
                selector = (SingleCellSelector) frames[i];
            }
        }
        // cell 12 spans 365..395 pixels
        press(selector.getContentPane(), 380, 20);
        assertEquals(12, selector.getCellIndex());
        // Before a run fate1 is 0 in cell 12, so its node paints black.
        assertEquals(Color.black, pixel(viewer, 1));
        TestSupport.runModel(model);
        assertTrue(pixel(viewer, 1).getRed() > 150);
        // a value set in another cell is not shown, one in the selected cell is
        setNodeValue(0, 1, 0);
        assertTrue(pixel(viewer, 1).getRed() > 150);
        setNodeValue(12, 1, 0);
        assertEquals(Color.black, pixel(viewer, 1));
        // Disposed here because it is a frame of its own, outside the desktop.
        selector.dispose();
    }

    @Test
    public void nodeListModelTellsItsListenersOfANodeChangeAndOfAReplacedNetwork() throws Exception {
        // Built directly on the current network, so the events below come only through this list's
        // own listener.
        NodeListModel list = new NodeListModel(model.net, program);
        final Vector events = new Vector();
        list.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                events.add("added");
            }

            public void intervalRemoved(ListDataEvent e) {
                events.add("removed");
            }

            public void contentsChanged(ListDataEvent e) {
                events.add("changed");
            }
        });
        NetworkViewer2 viewer = openViewer();
        press(paintPanel(viewer).getNodeDisplays()[2], 20, 15);
        final NodeViewPanel panel = (NodeViewPanel) find(viewer, NodeViewPanel.class);
        TestSupport.onEdt(new Runnable() {
            public void run() {
                panel.setNodeName("middle");
                // Reloads the sample model from its file, which replaces the program's model.
                GeneNet.TheMainGui.networkIO(0, new File(TestSupport.SAMPLE_MODEL));
            }
        });
        // The rename and the reload each send one contentsChanged event; nothing is reported as
        // added or removed.
        assertEquals("[changed, changed]", events.toString());
        assertTrue(program.getModel() != model);
        // After the reload the list reads the new network, where node 2 is fate2 again rather than
        // middle.
        assertEquals("fate2", list.getElementAt(2));
    }

    // as the Model State Editor sets a value, on the GUI thread
    private void setNodeValue(final int cell, final int node, final float value) throws Exception {
        TestSupport.onEdt(new Runnable() {
            public void run() {
                model.getModelState().updateNodeValue(cell, node, value, null);
            }
        });
    }

    private static NetworkViewer2 openViewer() throws Exception {
        TestSupport.click(GeneNet.TheMainGui.getJMenuBar(), "Windows", "Network Viewer");
        // The menu leaves the new viewer as the desktop's selected frame.
        return (NetworkViewer2) desktop().getSelectedFrame();
    }

    private static JDesktopPane desktop() {
        return (JDesktopPane) find(GeneNet.TheMainGui.getContentPane(), JDesktopPane.class);
    }

    private static NetworkPaintPanel paintPanel(NetworkViewer2 viewer) {
        return (NetworkPaintPanel) find(viewer.getContentPane(), NetworkPaintPanel.class);
    }

    // the first component of that class inside c, or null
    private static Component find(Container c, Class type) {
        // Depth first: a child is checked, then searched inside, before the next sibling is looked
        // at.
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i])) {
                return children[i];
            }
            if (children[i] instanceof Container && find((Container) children[i], type) != null) {
                return find((Container) children[i], type);
            }
        }
        return null;
    }

    private static void press(final Component c, final int x, final int y) throws Exception {
        TestSupport.onEdt(new Runnable() {
            public void run() {
                // A press with no modifiers and a click count of 1, sent straight to the
                // component.
                c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
            }
        });
    }

    private static void pressAffector(NetworkViewer2 viewer, String name) throws Exception {
        Component[] children = paintPanel(viewer).getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof NetworkPaintPanel.AffectorDisplay
                    && ((NetworkPaintPanel.AffectorDisplay) children[i]).getAffectorTemplate().getAffectorName().equals(name)) {
                // 5, 5 lies inside the affector display. Only the first display with that name is
                // pressed, and nothing happens if no display matches.
                press(children[i], 5, 5);
                return;
            }
        }
    }

    // the fill of a node's display, above its name
    private static Color pixel(NetworkViewer2 viewer, int node) throws Exception {
        final NetworkPaintPanel.NodeDisplay display = paintPanel(viewer).getNodeDisplays()[node];
        // 41 by 41 covers the tallest display, node 0 at 41 pixels high. Pixel 20, 6 is near the
        // top middle of the display.
        final BufferedImage image = new BufferedImage(41, 41, BufferedImage.TYPE_INT_RGB);
        TestSupport.onEdt(new Runnable() {
            public void run() {
                display.paint(image.getGraphics());
            }
        });
        return new Color(image.getRGB(20, 6));
    }
}
