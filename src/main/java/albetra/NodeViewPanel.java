package albetra;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import main.AffectorTemplate;
import main.Network;
import main.NodeTemplate;

/**
 * Side panel of the Network Viewer for a node: its name and colour, which it edits, and the names
 * of its affectors. An edit goes to the network's listeners and to every other GUI listener
 * through the main window.
 */
public class NodeViewPanel extends JPanel implements GuiInterface {
  /**
   * Kept so a colour change can repaint the button and nodeTemplateChanged can refresh it.
   */
  private JButton ColorButton;
  private JTextField NameField;
  private MainGui TheMainGui;
  private NodeTemplate TheNodeTemplate;

  public NodeViewPanel(NodeTemplate nodeTemplate, MainGui theMainGui) {
    // Two columns with any number of rows; every row must add exactly two components, or labels
    // and values fall out of line.
    super(new GridLayout(0, 2, 5, 5));
    TheNodeTemplate = nodeTemplate;
    TheMainGui = theMainGui;
    NameField = new JTextField(nodeTemplate.getName(), 8);
    // Enter renames the node
    NameField.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Blanks are trimmed, so a name of only spaces arrives empty and is refused.
        setNodeName(NameField.getText().trim());
      }
    });
    add(new JLabel("Name"));
    add(NameField);
    ColorButton = new JButton("Change...");
    ColorButton.setBackground(nodeTemplate.getColor());
    ColorButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // showDialog returns null on cancel; the colour is then left as it was.
        Color c = JColorChooser.showDialog(null, "Choose Node Color", TheNodeTemplate.getColor());
        if (c != null) {
          setNodeColor(c);
        }
      }
    });
    add(new JLabel("Color"));
    add(ColorButton);
    String title = "Affectors";
    for (Enumeration e = nodeTemplate.getAffectors().elements(); e.hasMoreElements();) {
      AffectorTemplate affector = (AffectorTemplate) e.nextElement();
      add(new JLabel(title));
      add(new JLabel(affector.getAffectorName()));
      // Only the first affector row carries the title; later rows get an empty left cell.
      title = "";
      for (Enumeration enhancers = affector.getEnhancerTemplates(); enhancers.hasMoreElements();) {
        AffectorTemplate enhancer = (AffectorTemplate) enhancers.nextElement();
        // Empty left cell keeps the enhancer line in the right column.
        add(new JLabel(""));
        // An enhancer's input node is element 0 of its node names.
        add(new JLabel("  " + enhancer.getAffectorName() + " " + enhancer.getNodeNames()[0]));
      }
    }
  }

  void setNodeColor(Color color) {
    TheNodeTemplate.setColor(color);
    ColorButton.setBackground(color);
    nodeChanged();
  }

  // renames the node and the input names of the enhancers it drives; an empty or taken name is refused
  void setNodeName(String name) {
    Network network = TheMainGui.getProgram().getModel().getNetwork();
    // The node's own current name counts as taken, so re-entering it just resets the field and
    // sends no change.
    if (name.length() == 0 || network.getNode(name) != null) {
      NameField.setText(TheNodeTemplate.getName());
      return;
    }
    // Must run before setName below: the loop finds the enhancers by matching the node's old name.
    for (int i = 0; i < network.getNumNodes(); i++) {
      for (Enumeration e = network.getNode(i).getAffectors().elements(); e.hasMoreElements();) {
        Enumeration enhancers = ((AffectorTemplate) e.nextElement()).getEnhancerTemplates();
        while (enhancers.hasMoreElements()) {
          String[] names = ((AffectorTemplate) enhancers.nextElement()).getNodeNames();
          if (names[0].equals(TheNodeTemplate.getName())) {
            // Writes into the array getNodeNames returns, which is the template's own array, so
            // the enhancer now names the new input.
            names[0] = name;
          }
        }
      }
    }
    TheNodeTemplate.setName(name);
    nodeChanged();
  }

  // tells the network's listeners and, through the main window, the other viewers
  private void nodeChanged() {
    TheMainGui.getProgram().getModel().getNetwork().nodeChanged(TheNodeTemplate.getNodeNum());
    // Passes this panel as the source of the change.
    TheMainGui.nodeTemplateChanged(1, TheNodeTemplate, this);
  }

  public void affectorTemplateChanged(int operation, AffectorTemplate affectorTemplate, GuiInterface source) {}

  public boolean networkIO(int operation, File file) {
    return true;
  }

  // another panel changed this node
  public void nodeTemplateChanged(int operation, NodeTemplate nodeTemplate, GuiInterface source) {
    // Identity, not name, since the name is what may have changed.
    if (nodeTemplate == TheNodeTemplate) {
      NameField.setText(nodeTemplate.getName());
      ColorButton.setBackground(nodeTemplate.getColor());
    }
  }

  public void parameterSetChanged(int operation, int parameterNumber, GuiInterface source) {}

  public void runControl(int operation) {}

  public void runStatus(int operation) {}
}
