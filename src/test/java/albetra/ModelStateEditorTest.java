/*
 * Drives the Model State Editor through its Swing components on the event thread and checks the
 * effects on the shared ModelState and the model's cells. Each test starts the program, opens the
 * editor from the Windows menu, and reaches the palette and the views by fixed component indices.
 * Helpers turn a cell number into a pixel position, so clicks and colour samples land on the same
 * point. Typed palette values are percentages, which the model holds as fractions. A shown node
 * paints its cells in shades of red, scaled from 0 up to 220.
 */
package albetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import main.GeneNet;
import main.Model;
import main.TestSupport;

/**
 * The Model State Editor on the sample model (nodes signal, fate1, fate2, fate3; 15 cells in a row,
 * each 30 pixels wide in a view): selection, palette values, apply, colours, views.
 */
public class ModelStateEditorTest {
    private Model model;
    private ModelState state;

    /**
     * Opening the editor here is what makes a palette and an active view exist, and palette() and
     * getActiveModelStateView() rely on that.
     */
    @Before
    public void start() throws Exception {
        model = TestSupport.startProgram().getModel();
        state = model.getModelState();
        TestSupport.click(GeneNet.TheMainGui.getJMenuBar(), "Windows", "Model State Editor");
    }

    @After
    public void stop() throws Exception {
        TestSupport.stopProgram();
    }

    private ModelStateNodePalette palette() {
        // Searches the frames of the main window's desktop, which is taken to be its first content
        // component. Returns null when no palette is open, and the close test relies on that.
        JInternalFrame[] frames = ((JDesktopPane) GeneNet.TheMainGui.getContentPane().getComponent(0)).getAllFrames();
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] instanceof ModelStateNodePalette) {
                return (ModelStateNodePalette) frames[i];
            }
        }
        return null;
    }

    // the palette row of a node: name, filler, swatch, "%", value field, slider button, eye toggle
    private JPanel row(int node) {
        // The palette's content pane is a scroll pane whose view panel holds one row per node, in
        // node order.
        return (JPanel) ((JPanel) ((JScrollPane) palette().getContentPane()).getViewport().getView()).getComponent(node);
    }

    private JTextField field(int node) {
        return (JTextField) row(node).getComponent(4);
    }

    private void edt(Runnable r) throws Exception {
        TestSupport.onEdt(r);
    }

    private void eye(int node) throws Exception {
        TestSupport.userClick((JToggleButton) row(node).getComponent(6));
    }

    private void enter(final int node, final String text) throws Exception {
        edt(new Runnable() {
            public void run() {
                field(node).setText(text);
                // Posting an action event acts like pressing Enter, and that is what commits the
                // text.
                field(node).postActionEvent();
            }
        });
    }

    private void clickCell(final ModelStateView view, final int cell, final int modifiers) throws Exception {
        edt(new Runnable() {
            public void run() {
                JComponent pane = (JComponent) view.getComponent(1);
                // x is 20 + 30 * cell, so cell 12 is clicked at 380, 20 pixels down. The event
                // goes straight to the view's cell pane, its second component, with no mouse
                // movement before it.
                pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, 0, modifiers, 20 + 30 * cell, 20, 1, false));
            }
        });
    }

    private Color color(final ModelStateView view, final int cell) throws Exception {
        // Paints the cell pane into an off-screen image and samples the same point that clickCell
        // uses, so cell 5 is read at x 170.
        final BufferedImage image = new BufferedImage(500, 60, BufferedImage.TYPE_INT_RGB);
        edt(new Runnable() {
            public void run() {
                view.getComponent(1).paint(image.getGraphics());
            }
        });
        return new Color(image.getRGB(20 + 30 * cell, 20));
    }

    private float[] values(int cell) {
        return state.getCellState(cell).getNodeValueArray();
    }

    @Test
    public void aSelectedCellShowsInThePaletteAndTakesItsValue() throws Exception {
        // Keeps the cell, node and value of the last updateNode call. They are stored as floats so
        // that one array comparison can check all three.
        final float[] heard = new float[3];
        state.addModelStateChangeListener(new ModelStateChangeListener() {
            public void updateAll() {
            }

            public void updateNode(int cellIndex, int nodeIndex, float value) {
                heard[0] = cellIndex;
                heard[1] = nodeIndex;
                heard[2] = value;
            }
        });
        // Selecting cell 12 loads its values into the palette: node 0 at 100 percent and node 1 at
        // 0.
        clickCell(state.getActiveModelStateView(), 12, 0);
        assertEquals("100.0", field(0).getText());
        assertEquals("0.0", field(1).getText());
        // Node 1's eye is turned on before typing. The view test shows that the field is enabled
        // while the eye is on in the active view.
        eye(1);
        // 80 percent becomes 0.8 in the selected cell only, and the listener hears that single
        // update.
        enter(1, "80");
        assertEquals(0.8, model.cells[12].getValue(1), 1e-6);
        assertEquals(0, model.cells[11].getValue(1), 0);
        assertTrue(Arrays.equals(new float[] {12, 1, 0.8F}, heard));
    }

    @Test
    public void theApplyToolCopiesTheLastSelectedCellsValues() throws Exception {
        ModelStateView view = state.getActiveModelStateView();
        clickCell(view, 12, 0);
        // With the apply tool on, the next click pastes the values of the cell selected before it
        // and moves the selection to the clicked cell.
        TestSupport.userClick(TestSupport.iconButton(state.getToolBox(), "MSTBApply"));
        clickCell(view, 2, 0);
        assertTrue(Arrays.equals(values(12), values(2)));
        assertTrue(view.getSelectedCells()[2] && !view.getSelectedCells()[12]);
        assertEquals("100.0", field(0).getText());
        // a click on the pane above the cells pastes nothing
        final JComponent pane = (JComponent) view.getComponent(1);
        edt(new Runnable() {
            public void run() {
                // y is 2, above the cells, so the click hits no cell.
                pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, 0, 0, 20, 2, 1, false));
            }
        });
        assertTrue(view.getSelectedCells()[2]);
        // Cell 0, which lies under that x, keeps node 0 at 0, so nothing was pasted into it.
        assertEquals(0, values(0)[0], 0);
    }

    @Test
    public void aShownNodeColoursItsCellsByValueAndARunRecolours() throws Exception {
        final ModelStateView view = state.getActiveModelStateView();
        eye(1);
        edt(new Runnable() {
            public void run() {
                // Half of the full shade of 220 gives red 110.
                state.updateNodeValue(5, 1, 0.5F, null);
            }
        });
        assertEquals(new Color(110, 0, 0), color(view, 5));
        TestSupport.runModel(model);
        // After the run the shade follows the cell's new value as (int) (220 * value). Red above
        // 150 means fate1 passed about 0.68 in cell 12.
        assertEquals(new Color((int) (220 * model.cells[12].getValue(1)), 0, 0), color(view, 12));
        assertTrue(color(view, 12).getRed() > 150);
    }

    @Test
    public void controlClickAddsToTheSelectionWhichTakesThePaletteValue() throws Exception {
        ModelStateView view = state.getActiveModelStateView();
        clickCell(view, 10, 0);
        // Control adds cell 12 to the selection that already holds cell 10, so one typed value
        // reaches both cells.
        clickCell(view, 12, InputEvent.CTRL_DOWN_MASK);
        eye(2);
        enter(2, "50");
        assertEquals(0.5, model.cells[10].getValue(2), 1e-6);
        assertEquals(0.5, model.cells[12].getValue(2), 1e-6);
        assertEquals(0, model.cells[11].getValue(2), 0);
        // A click without control replaces the whole selection.
        clickCell(view, 11, 0);
        boolean[] only11 = new boolean[15];
        only11[11] = true;
        assertTrue(Arrays.equals(only11, view.getSelectedCells()));
    }

    @Test
    public void aPressedViewBecomesActiveAndAClosedOneLeavesNoActiveView() throws Exception {
        final ModelStateView first = state.getActiveModelStateView();
        TestSupport.menuItem(state.getEditor().getJMenuBar(), "View", "New View").doClick(0);
        final ModelStateView second = state.getActiveModelStateView();
        eye(1);
        assertTrue(field(1).isEnabled());
        edt(new Runnable() {
            public void run() {
                // A press anywhere on a view makes it active: it moves forward in the editor, its
                // title bar turns gray and the other's light gray. The palette field of node 1 is
                // then disabled, since that node's eye is off in this view.
                first.dispatchEvent(new MouseEvent(first, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
            }
        });
        assertSame(first, state.getActiveModelStateView());
        assertEquals(1, state.getEditor().getContentPane().getComponentZOrder(first));
        assertEquals(Color.gray, first.getComponent(0).getBackground());
        assertEquals(Color.lightGray, second.getComponent(0).getBackground());
        assertFalse(field(1).isEnabled());
        clickCell(first, 3, 0);
        // Clicks the second component of the view's title bar, which closes the view.
        edt(new Runnable() {
            public void run() {
                ((JButton) ((JPanel) first.getComponent(0)).getComponent(1)).doClick(0);
            }
        });
        assertNull(state.getActiveModelStateView());
        assertFalse(first.getParent() == state.getEditor().getContentPane());
        // With no active view, a value typed into the palette reaches no cell, not even cell 3,
        // which was selected in the closed view.
        eye(1);
        enter(1, "80");
        assertEquals(0, model.cells[3].getValue(1), 0);
        // the other view still shows fate1
        edt(new Runnable() {
            public void run() {
                state.updateNodeValue(3, 1, 1, null);
            }
        });
        // The second view keeps node 1's eye on, so a full value paints cell 3 in red 220.
        assertEquals(new Color(220, 0, 0), color(second, 3));
    }

    @Test
    public void closingTheEditorTakesThePaletteAndTheMenuOpensANewOne() throws Exception {
        final ModelStateEditor editor = state.getEditor();
        edt(new Runnable() {
            public void run() {
                // Closing the editor frame also removes the palette and clears the state's editor.
                editor.doDefaultCloseAction();
            }
        });
        assertNull(palette());
        assertNull(state.getEditor());
        // The menu then builds a new editor instead of reusing the closed one.
        TestSupport.click(GeneNet.TheMainGui.getJMenuBar(), "Windows", "Model State Editor");
        assertTrue(state.getEditor() != editor && palette() != null);
    }
}
