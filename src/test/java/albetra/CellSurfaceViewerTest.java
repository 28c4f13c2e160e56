/*
 * Tests of the Cell Surface Viewer, driven through the main window's and the viewer's menus. Each
 * test starts the program, opens a viewer from the Windows menu, and afterwards stops the program
 * and disposes every window. The tests check what the viewer draws by painting a node panel into
 * an image and reading single pixels, so the expected colours depend on the panel's cell layout
 * and colour maps. Component changes and clicks are passed to TestSupport.onEdt rather than done
 * on the test thread.
 */
package albetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import main.GeneNet;
import main.Model;
import main.TestSupport;

/**
 * The Cell Surface Viewer opened from the main window: its panels, graphs, colour maps, options,
 * simple display, and a click on a cell.
 */
public class CellSurfaceViewerTest {
    /**
     * Masked to the low 24 bits so it can be compared with pixel() and rgb(), which drop the alpha
     * byte.
     */
    static final int LIGHT_GRAY = Color.lightGray.getRGB() & 0xffffff;
    private Model model;
    private CellSurfaceViewer viewer;

    @Before
    public void start() throws Exception {
        model = TestSupport.startProgram().getModel();
        viewer = (CellSurfaceViewer) open("Cell Surface Viewer", CellSurfaceViewer.class);
    }

    @After
    public void stop() throws Exception {
        TestSupport.stopProgram();
        // Disposes every window, including the options and threshold frames, so frame() in a later
        // test cannot find a window left over from this one.
        TestSupport.onEdt(new Runnable() {
            public void run() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    windows[i].dispose();
                }
            }
        });
    }

    // clicks Windows > item in the main window and returns the viewer of that type
    static JInternalFrame open(String item, Class type) throws Exception {
        TestSupport.click(GeneNet.TheMainGui.getJMenuBar(), "Windows", item);
        // Takes the first component of that type, so with two viewers open only one is returned.
        return (JInternalFrame) TestSupport.components(GeneNet.TheMainGui.getContentPane(), type).get(0);
    }

    static JComponent paintPanel(CellSurfaceViewer viewer, int i) throws Exception {
        // The paint panel is a nested class, so it is loaded by its binary name; index i follows
        // the order TestSupport.components finds the panels in, which the tests treat as fate1,
        // fate2, fate3.
        Class type = Class.forName("albetra.CellSurfaceViewer$SingleNodeViewerPanel$SingleNodeViewerPaintPanel");
        return (JComponent) TestSupport.components(viewer.getContentPane(), type).get(i);
    }

    // the colour a component paints at (x, y)
    static int pixel(final JComponent panel, final int x, final int y) throws Exception {
        // The image is sized to the panel, so the panel must already be laid out; BufferedImage
        // rejects a width or height of zero.
        final BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
        TestSupport.onEdt(new Runnable() {
            public void run() {
                panel.paint(image.getGraphics());
            }
        });
        // Alpha is dropped, so black reads as 0 and results compare directly with rgb() and
        // LIGHT_GRAY.
        return image.getRGB(x, y) & 0xffffff;
    }

    static int rgb(int r, int g, int b) {
        return new Color(r, g, b).getRGB() & 0xffffff;
    }

    static void setValue(final int cell, final int node, final float value) throws Exception {
        TestSupport.onEdt(new Runnable() {
            public void run() {
                GeneNet.TheMainGui.getProgram().getModel().getModelState().updateNodeValue(cell, node, value, null);
            }
        });
    }

    static void mouseClick(final Component c, final int x, final int y) throws Exception {
        TestSupport.onEdt(new Runnable() {
            public void run() {
                // Dispatched straight to the component as one click with no modifiers, so no real
                // mouse or screen position is needed.
                c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false));
            }
        });
    }

    private String shownNodes() {
        // Joins the node chosen in each panel's combo box in component order; with no panels the
        // result is the empty string.
        List boxes = TestSupport.components(viewer.getContentPane(), JComboBox.class);
        String names = "";
        for (int i = 0; i < boxes.size(); i++) {
            names += ((JComboBox) boxes.get(i)).getSelectedItem() + " ";
        }
        return names.trim();
    }

    @Test
    public void aViewerFromTheMainWindowShowsTheShownNodesAndFollowsARun() throws Exception {
        assertEquals("fate1 fate2 fate3", shownNodes());
        JComponent fate1 = paintPanel(viewer, 0);
        // Before a run the cell at x 380 is drawn black.
        assertEquals(0, pixel(fate1, 380, 20));
        TestSupport.runModel(model);
        Color cell12 = new Color(pixel(fate1, 380, 20));
        assertTrue(cell12.toString(), cell12.getRed() > 150 && cell12.getGreen() == 0);
        // the node box switches the panel to another node
        final JComboBox box = (JComboBox) TestSupport.components(viewer.getContentPane(), JComboBox.class).get(0);
        TestSupport.onEdt(new Runnable() {
            public void run() {
                box.setSelectedIndex(3);
            }
        });
        // Index 3 switches the first panel to another node; a value of 0.5 would give blue 110
        // (0.5 * 220).
        assertEquals(rgb(0, 0, (int) (model.cells[0].getValue(3) * 220)), pixel(fate1, 20, 20));
    }

    @Test
    public void barGraphDrawsABarPerCellAsHighAsItsValueAndCellGraphFillsTheCells() throws Exception {
        TestSupport.click(viewer.getJMenuBar(), "Graphs", "Bar Graph");
        TestSupport.runModel(model);
        setValue(3, 2, 0.5F);
        JComponent fate2 = paintPanel(viewer, 1);
        int[] cells = {3, 11, 12};
        for (int i = 0; i < cells.length; i++) {
            float v = model.cells[cells[i]].getValue(2);
            // Cell c's column is centred at x = 20 + 30c; for cell 3 that is x 110.
            int x = 20 + 30 * cells[i];
            // Bar height is value * 30 pixels above row 34; with the value 0.5 set on cell 3 that
            // is 15, so rows 20 to 34 are bar and row 19 is background.
            int height = (int) (v * 30);
            if (height > 0) {
                // The bar's green is value * 170, 85 for 0.5; both the bottom row and the top row
                // of the bar are checked.
                assertEquals(rgb(0, (int) (v * 170), 0), pixel(fate2, x, 34));
                assertEquals(rgb(0, (int) (v * 170), 0), pixel(fate2, x, 35 - height));
            }
            // The row just above the bar is background, which also covers a bar of height 0.
            assertEquals(LIGHT_GRAY, pixel(fate2, x, 34 - height));
        }
        TestSupport.click(viewer.getJMenuBar(), "Graphs", "Cell Graph");
        // In the cell graph, cell 3 (value 0.5) is filled with the same green, 85.
        assertEquals(rgb(0, 85, 0), pixel(fate2, 110, 6));
    }

    @Test
    public void theColourMapsMapTheValue() throws Exception {
        setValue(0, 1, 0.5F);
        JComponent fate1 = paintPanel(viewer, 0);
        String[] maps = {"PseudoColor", "Logarithmic", "Exponential", "Linear Threshold", "Linear"};
        // Expected colours for 0.5 in each map: PseudoColor 127, 255, 127; Logarithmic red (ln 0.5
        // + 1) * 220, about 67; Exponential red e^-0.5 * 220, about 133; Linear Threshold black at
        // the initial threshold of 50; Linear red 110.
        int[] colours = {rgb(127, 255, 127), rgb((int) ((Math.log(0.5) + 1) * 220), 0, 0),
            rgb((int) (Math.exp(-0.5) * 220), 0, 0), 0, rgb(110, 0, 0)};
        for (int i = 0; i < maps.length; i++) {
            TestSupport.click(viewer.getJMenuBar(), "ColorMaps", maps[i]);
            assertEquals(maps[i], colours[i], pixel(fate1, 20, 20));
        }
        // the threshold control's slider: values above 40% are full colour
        TestSupport.click(viewer.getJMenuBar(), "ColorMaps", "Linear Threshold");
        // The threshold window is found by its title, spelled as the viewer sets it.
        final JSlider slider = (JSlider) TestSupport.components(frame("Threshhold Level: 50").getContentPane(), JSlider.class).get(0);
        TestSupport.onEdt(new Runnable() {
            public void run() {
                slider.setValue(40);
            }
        });
        // With the threshold at 40, 0.5 is over it and draws full red, 220.
        assertEquals(rgb(220, 0, 0), pixel(fate1, 20, 20));
    }

    private static JFrame frame(String title) {
        Window[] windows = Window.getWindows();
        // Searches from the end of the window array, returning the first match found there.
        for (int i = windows.length - 1; i >= 0; i--) {
            if (windows[i] instanceof JFrame && ((JFrame) windows[i]).getTitle().equals(title)) {
                return (JFrame) windows[i];
            }
        }
        // A missing window fails the test instead of returning null.
        throw new AssertionError("No window " + title);
    }

    // clicks button 0 (close), 1 (up) or 2 (down) of the panel showing that node
    private void press(String node, int button) throws Exception {
        List boxes = TestSupport.components(viewer.getContentPane(), JComboBox.class);
        for (int i = 0; i < boxes.size(); i++) {
            JComboBox box = (JComboBox) boxes.get(i);
            if (box.getSelectedItem().equals(node)) {
                // The panel's third child holds its buttons; if no panel shows the node, nothing
                // is clicked and the following assertion fails instead.
                TestSupport.userClick((JButton) TestSupport.components((Container) box.getParent().getComponent(2), JButton.class).get(button));
                return;
            }
        }
    }

    @Test
    public void panelsAreAddedMovedAndRemoved() throws Exception {
        // A new node's panel is added at the top.
        TestSupport.click(viewer.getJMenuBar(), "Displays", "Add New Node");
        assertEquals("signal fate1 fate2 fate3", shownNodes());
        press("signal", 1);
        // Up on the top panel wraps it to the bottom.
        assertEquals("fate1 fate2 fate3 signal", shownNodes());
        press("signal", 2);
        // Down on the bottom panel wraps it back to the top.
        assertEquals("signal fate1 fate2 fate3", shownNodes());
        press("signal", 2);
        assertEquals("fate1 signal fate2 fate3", shownNodes());
        press("signal", 0);
        assertEquals("fate1 fate2 fate3", shownNodes());
        TestSupport.click(viewer.getJMenuBar(), "Displays", "Remove All Nodes");
        assertEquals(0, viewer.getContentPane().getComponentCount());
    }

    @Test
    public void optionsScaleAndRefreshRejectionAndTheSimpleDisplay() throws Exception {
        TestSupport.click(viewer.getJMenuBar(), "Displays", "Options");
        JFrame options = frame("Cell View Options");
        final JSlider scale = (JSlider) TestSupport.components(options.getContentPane(), JSlider.class).get(0);
        final JTextField reject = (JTextField) TestSupport.components(options.getContentPane(), JTextField.class).get(0);
        TestSupport.onEdt(new Runnable() {
            public void run() {
                scale.setValue(10);
                reject.setText("x");
                reject.postActionEvent();
            }
        });
        JComponent fate1 = paintPanel(viewer, 0);
        // At scale 10 each of the 15 cells is 60 pixels wide: 15 * 60 + 5 + 20 = 925 by 60 + 5 + 4
        // = 69.
        assertEquals(new Dimension(15 * 60 + 5 + 20, 60 + 5 + 4), fate1.getPreferredSize());
        // Non-numeric rejection text is replaced by 0.03125.
        assertEquals("0.03125", reject.getText());
        // a rejection above 1 keeps the cells from being redrawn during a run
        TestSupport.onEdt(new Runnable() {
            public void run() {
                reject.setText("2");
                reject.postActionEvent();
            }
        });
        TestSupport.runModel(model);
        // The centre of cell 12 at scale 10 is x 750; with rejection 2 the run leaves it black.
        assertEquals(0, pixel(fate1, 12 * 60 + 30, 30));
        TestSupport.click(viewer.getJMenuBar(), "ColorMaps", "Linear");
        // Choosing a colour map repaints, so the values from the run now show.
        assertTrue(pixel(fate1, 12 * 60 + 30, 30) != 0);

        TestSupport.onEdt(new Runnable() {
            public void run() {
                viewer.setIcon(true);
            }
        });
        // Iconifying removes the menu bar and all panels; maximising restores the three defaults.
        assertNull(viewer.getJMenuBar());
        assertEquals("", shownNodes());
        TestSupport.onEdt(new Runnable() {
            public void run() {
                viewer.setMaximum(true);
            }
        });
        assertEquals("fate1 fate2 fate3", shownNodes());
        TestSupport.click(viewer.getJMenuBar(), "Displays", "Close");
        assertTrue(TestSupport.components(GeneNet.TheMainGui.getContentPane(), CellSurfaceViewer.class).isEmpty());
    }

    @Test
    public void aClickOnACellOpensTheNodeStateViewerOnIt() throws Exception {
        JComponent fate1 = paintPanel(viewer, 0);
        // The first click lands on a cell whose signal field reads 0.0 and opens a Node State
        // Viewer.
        mouseClick(fate1, 470, 20);
        NodeStateViewer nodes = (NodeStateViewer) TestSupport.components(GeneNet.TheMainGui.getContentPane(), NodeStateViewer.class).get(0);
        JTextField signal = (JTextField) TestSupport.components(nodes.getContentPane(), JTextField.class).get(1);
        assertEquals("0.0", signal.getText());
        mouseClick(fate1, 380, 20);
        assertEquals("100.0", signal.getText());
        // The second click reuses the open Node State Viewer instead of opening another.
        assertSame(nodes, TestSupport.components(GeneNet.TheMainGui.getContentPane(), NodeStateViewer.class).get(0));
        assertEquals(1, TestSupport.components(GeneNet.TheMainGui.getContentPane(), NodeStateViewer.class).size());
    }
}
