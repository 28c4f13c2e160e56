/*
 * Checks the Node State Viewer, which shows one cell's node values in percent, against the model
 * and the Cell Surface Viewer. The text fields are collected once, after the viewer opens, so a
 * field index stands for one node's initial or current value. Field 2 * node holds the initial
 * value and 2 * node + 1 the current value, so field 3 is fate1 now. Values are typed and
 * committed as with Enter, or set through the pop-up slider of a field's button.
 */
package albetra;

import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import main.GeneNet;
import main.Model;
import main.TestSupport;

/**
 * The Node State Viewer opened from the main window: a cell's current and initial values in
 * percent, edited by typing or by the sliders.
 */
public class NodeStateViewerTest {
    private Model model;
    private NodeStateViewer viewer;
    // initial and current value fields, two a node in node order
    private List fields;

    @Before
    public void start() throws Exception {
        model = TestSupport.startProgram().getModel();
        // Opened through the Cell Surface Viewer test's helper, which takes the menu item name and
        // the frame class.
        viewer = (NodeStateViewer) CellSurfaceViewerTest.open("Node State Viewer", NodeStateViewer.class);
        fields = TestSupport.components(viewer.getContentPane(), JTextField.class);
    }

    @After
    public void stop() throws Exception {
        TestSupport.stopProgram();
    }

    private void type(final int field, final String text) throws Exception {
        TestSupport.onEdt(new Runnable() {
            public void run() {
                ((JTextField) fields.get(field)).setText(text);
                ((JTextField) fields.get(field)).postActionEvent();
            }
        });
    }

    private String text(int field) {
        return ((JTextField) fields.get(field)).getText();
    }

    @Test
    public void aTypedValueReachesTheModelStateAndTheCellSurfaceViewer() throws Exception {
        CellSurfaceViewer cells = (CellSurfaceViewer) CellSurfaceViewerTest.open("Cell Surface Viewer", CellSurfaceViewer.class);
        // 50 percent for fate1 in cell 0 becomes 0.5, which the Cell Surface Viewer paints as red
        // 110.
        type(3, "50");
        assertEquals(0.5, model.getModelState().getCellState(0).getNodeValue(1), 0);
        assertEquals(CellSurfaceViewerTest.rgb(110, 0, 0), CellSurfaceViewerTest.pixel(CellSurfaceViewerTest.paintPanel(cells, 0), 20, 20));
        // half does not parse, so the value stays at 0.5.
        type(3, "half");
        assertEquals(0.5, model.cells[0].getValue(1), 0);
    }

    @Test
    public void aTypedInitialValueIsUsedByTheNextReset() throws Exception {
        // An initial value leaves the current value at 0 until Reset copies 0.3 into the cell. The
        // current field then shows it as 30.0.
        type(2, "30");
        assertEquals(0, model.cells[0].getValue(1), 0);
        TestSupport.click(GeneNet.TheMainGui.getJMenuBar(), "Run", "Reset");
        assertEquals(0.3, model.cells[0].getValue(1), 0.0001);
        assertEquals("30.0", text(3));
    }

    @Test
    public void theSlidersSetTheCurrentAndTheInitialValue() throws Exception {
        List buttons = TestSupport.components(viewer.getContentPane(), JButton.class);
        // The buttons are indexed like the fields, so button 3 sets fate1's current value and
        // button 2 its initial value.
        slide((JButton) buttons.get(3), 40);
        assertEquals(0.4, model.cells[0].getValue(1), 0.0001);
        assertEquals("40.0", text(3));
        slide((JButton) buttons.get(2), 25);
        assertEquals(0.25, model.cells[0].getInitialValue(1), 0.0001);
        assertEquals("25.0", text(2));
    }

    // clicks a slider button and moves the slider it shows to value
    private void slide(JButton button, final int value) throws Exception {
        CellSurfaceViewerTest.mouseClick(button, 2, 2);
        TestSupport.onEdt(new Runnable() {
            public void run() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    // The slider appears in a visible JWindow. Each such window gets the value,
                    // given as a percentage.
                    if (windows[i] instanceof JWindow && windows[i].isVisible()) {
                        ((JSlider) ((JWindow) windows[i]).getContentPane()).setValue(value);
                    }
                }
            }
        });
    }

    @Test
    public void theShownCellFollowsClicksARunAndItsOwnUpdates() throws Exception {
        // x 380 picks cell 12, where signal is 100 and fate1 is 0 before the run.
        CellSurfaceViewerTest.mouseClick(viewer.getContentPane().getComponent(0), 380, 20);
        assertEquals("100.0", text(1));
        assertEquals("0.0", text(3));
        TestSupport.runModel(model);
        // Formats the value as a whole percent: 0.87654 gives 8765, then 87 by integer division,
        // then the text 87.0.
        String fate1 = Float.toString((int) (model.cells[12].getValue(1) * 10000) / 100);
        assertEquals(fate1, text(3));
        // a click outside every cell keeps the cell; updates of other cells are ignored
        CellSurfaceViewerTest.mouseClick(viewer.getContentPane().getComponent(0), 470, 20);
        assertEquals("100.0", text(1));
        // The set in cell 5 is ignored. In cell 12, node 3 at 0.25 shows as 25.0 in field 7, while
        // fate1 keeps its text.
        CellSurfaceViewerTest.setValue(5, 1, 0.7F);
        CellSurfaceViewerTest.setValue(12, 3, 0.25F);
        assertEquals("25.0", text(7));
        assertEquals(fate1, text(3));
    }
}
