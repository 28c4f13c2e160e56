/*
 * Checks the Parameter Viewer's rows against the parameters of the shared Affector table on the
 * sample model. A row is found by the label holding a parameter's name. Each row's text fields
 * follow that label as value, lower bound, upper bound and step. Buttons are clicked on the event
 * thread. A row's Set takes each field that parses, and Reset brings back the opening values. Set
 * All and Reset All do the same for every row at once.
 */
package albetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import affectors.Affector;
import main.GeneNet;
import main.Model;
import main.TestSupport;

/**
 * The Parameter Viewer opened from the main window on the sample model.
 */
public class ParameterViewerTest {
    private Model model;
    private ParameterViewer viewer;

    @Before
    public void start() throws Exception {
        model = TestSupport.startProgram().getModel();
        viewer = open();
    }

    @After
    public void stop() throws Exception {
        TestSupport.stopProgram();
    }

    // Windows > Parameter Viewer; the viewer opened last
    private static ParameterViewer open() throws Exception {
        TestSupport.click(GeneNet.TheMainGui.getJMenuBar(), "Windows", "Parameter Viewer");
        return (ParameterViewer) find(GeneNet.TheMainGui.getContentPane(), ParameterViewer.class, null);
    }

    // the first component within c of that type, and of that text unless text is null
    static Component find(Container c, Class type, String text) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            Component child = children[i];
            // A null text accepts any component of the type. Otherwise only a label or button
            // whose text is equal to it matches.
            if (type.isInstance(child) && (text == null
                    || child instanceof JLabel && text.equals(((JLabel) child).getText())
                    || child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // the row of the named parameter
    private static Container row(ParameterViewer v, String name) {
        // An unknown name makes find return null, so getParent then throws.
        return find(v, JLabel.class, name).getParent();
    }

    // the i-th text field of a row: value, lower, upper, step
    private static JTextField field(Container row, int i) {
        // Component 0 is the name label, so field i is component i + 1.
        return (JTextField) row.getComponent(i + 1);
    }

    private static void press(final Container row, final String button) throws Exception {
        TestSupport.onEdt(new Runnable() {
            public void run() {
                ((AbstractButton) find(row, AbstractButton.class, button)).doClick(0);
            }
        });
    }

    @Test
    public void setReachesTheNextRun() throws Exception {
        Container row = row(viewer, "max_fate1");
        // max_fate1 opens at 1. Setting it to 0 keeps fate1 at 0 in cell 12 through the next run.
        assertEquals("1.0", field(row, 0).getText());
        field(row, 0).setText("0");
        press(row, "Set");
        TestSupport.runModel(model);
        assertEquals(0, model.cells[12].getValue(1), 1e-6);
    }

    @Test
    public void setTakesTheFieldsThatParseAndResetRestoresTheOpeningValues() throws Exception {
        Container row = row(viewer, "n_hill");
        // x does not parse and is replaced by the current value 8.0, while the lower bound 3 is
        // taken.
        field(row, 0).setText("x");
        field(row, 1).setText("3");
        press(row, "Set");
        assertEquals("8.0", field(row, 0).getText());
        // n_hill is parameter 8 in the table.
        assertEquals(3, Affector.getParameter(8).lowerBound, 0);
        field(row, 0).setText("4");
        press(row, "Set");
        assertEquals(4, Affector.getParameter(8).getValue(), 0);
        // Reset brings back the opening value 8 and lower bound 2, in both the parameter and the
        // fields.
        press(row, "Reset");
        assertEquals(8, Affector.getParameter(8).getValue(), 0);
        assertEquals(2, Affector.getParameter(8).lowerBound, 0);
        assertEquals("2.0", field(row, 1).getText());
    }

    @Test
    public void setAllAndResetAllDoWhatEachRowsSetAndResetDo() throws Exception {
        field(row(viewer, "max_fate1"), 0).setText("1.5");
        field(row(viewer, "n_hill"), 0).setText("4");
        // Set All is found anywhere in the viewer as the first button with that text.
        press(viewer, "Set All");
        assertEquals(1.5, Affector.getParameter(0).getValue(), 0);
        assertEquals(4, Affector.getParameter(8).getValue(), 0);
        press(viewer, "Reset All");
        assertEquals(1, Affector.getParameter(0).getValue(), 0);
        assertEquals(8, Affector.getParameter(8).getValue(), 0);
        assertEquals("8.0", field(row(viewer, "n_hill"), 0).getText());
    }

    @Test
    public void changesFromElsewhereRefreshTheRows() throws Exception {
        ParameterViewer other = open();
        Container row = row(viewer, "decay");
        field(row, 0).setText("1.5");
        press(row, "Set");
        assertEquals("1.5", field(row(other, "decay"), 0).getText());
        // Changes made straight to the table show only after the main window's parameterSetChanged
        // call, which refreshes every open viewer.
        Affector.getParameter(0).setValue(2);
        Affector.getParameter(8).upperBound = 9;
        TestSupport.onEdt(new Runnable() {
            public void run() {
                GeneNet.TheMainGui.parameterSetChanged(2, 0, null);
            }
        });
        assertEquals("2.0", field(row(other, "max_fate1"), 0).getText());
        assertEquals("9.0", field(row(viewer, "n_hill"), 2).getText());
    }

    @Test
    public void theSimpleDisplayShowsNamesAndValuesOnly() throws Exception {
        TestSupport.onEdt(new Runnable() {
            public void run() {
                // Iconifying switches to a simple display instead. The frame is not iconified, it
                // loses its menu bar and Set buttons, and each row keeps just two components.
                viewer.setIcon(true);
            }
        });
        assertTrue(!viewer.isIcon() && viewer.getJMenuBar() == null);
        assertNull(find(viewer, AbstractButton.class, "Set"));
        assertEquals(2, row(viewer, "decay").getComponentCount());
        TestSupport.onEdt(new Runnable() {
            public void run() {
                // Maximising brings back the full display.
                viewer.setMaximum(true);
            }
        });
        assertNotNull(viewer.getJMenuBar());
        assertNotNull(find(viewer, AbstractButton.class, "Set"));
    }
}
