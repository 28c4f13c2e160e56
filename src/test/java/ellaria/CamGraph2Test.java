/*
 * Checks that a CamGraph2 attached to a success list keeps up with sets appended to it. After a
 * second append, its combo box holds both entries with the newest one selected, and the newest
 * score shows in its text field. The arrow buttons then move the selection back and forth. The
 * graph is built, added to the main window and attached on the event thread, between a program
 * start and stop done through TestSupport.
 */
package ellaria;

import static org.junit.Assert.assertEquals;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import albetra.SuccessList;
import iterators.IteratorRunTest;
import main.GeneNet;
import main.TestSupport;
import parameters.ParameterSet;

/**
 * A CamGraph2 on the desktop shows the sets of its success list, those before and those appended.
 */
public class CamGraph2Test {

    @Before
    public void start() throws Exception {
        TestSupport.startProgram();
    }

    @After
    public void stop() throws Exception {
        TestSupport.stopProgram();
    }

    @Test
    public void aCamGraphFollowsItsSuccessList() throws Exception {
        final SuccessList list = new SuccessList();
        list.append(new ParameterSet("first"), "Run 1", 0);
        // A one-element array lets the Runnable, which can only capture final locals, hand the
        // graph it builds on the event thread back to the test.
        final CamGraph2[] graph = new CamGraph2[1];
        TestSupport.onEdt(new Runnable() {
            public void run() {
                graph[0] = new CamGraph2(null);
                GeneNet.TheMainGui.addInternalFrame(graph[0]);
                list.setCamGraph(graph[0]);
            }
        });
        ParameterSet second = new ParameterSet("second");
        second.setValue(0, 2);
        // This append comes after setCamGraph, so the assertions below depend on the graph taking
        // in sets appended while it is attached; the score 0.25F is expected as the text 0.25.
        list.append(second, "Run 2", 0.25F);
        JComboBox box = (JComboBox) IteratorRunTest.find(graph[0], JComboBox.class);
        assertEquals(2, box.getItemCount());
        assertEquals("Run 2", box.getSelectedItem());
        assertEquals("0.25", ((JTextField) IteratorRunTest.find(graph[0], JTextField.class)).getText());
        // the arrows step through the sets
        TestSupport.userClick(TestSupport.iconButton(graph[0], "ArrowLeftLeft13"));
        assertEquals("Run 1", box.getSelectedItem());
        TestSupport.userClick(TestSupport.iconButton(graph[0], "ArrowRight13"));
        assertEquals("Run 2", box.getSelectedItem());
    }
}
