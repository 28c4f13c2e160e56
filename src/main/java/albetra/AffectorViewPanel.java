package albetra;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import affectors.Affector;
import main.AffectorTemplate;
import main.NodeTemplate;
import parameters.Parameter;

/**
 * Side panel of the Network Viewer for an affector: its type, its input nodes and its parameters
 * with their values in the model's parameter table. A value entered goes to the table and to
 * every other GUI listener through the main window.
 */
public class AffectorViewPanel extends JPanel implements GuiInterface {
  private int[] ParamNums;
  private MainGui TheMainGui;
  private JTextField[] ValueFields;

  public AffectorViewPanel(AffectorTemplate affectorTemplate, MainGui theMainGui) {
    super(new GridLayout(0, 2, 5, 5));
    TheMainGui = theMainGui;
    add(new JLabel("Type"));
    add(new JLabel(affectorTemplate.getAffectorName()));
    String[] nodeNames = affectorTemplate.getNodeNames();
    // A null list of node names gives no Input rows.
    for (int i = 0; nodeNames != null && i < nodeNames.length; i++) {
      add(new JLabel("Input"));
      add(new JLabel(nodeNames[i]));
    }
    ParamNums = affectorTemplate.getAffector().getParamNums();
    ValueFields = new JTextField[ParamNums.length];
    for (int i = 0; i < ParamNums.length; i++) {
      // This is a table position, not the row number i. It is copied into a final local so the
      // anonymous listener can use it.
      final int index = ParamNums[i];
      final JTextField field = new JTextField(8);
      // Enter sets the parameter
      field.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          setValue(index, field.getText());
        }
      });
      ValueFields[i] = field;
      add(new JLabel(Affector.getParameter(index).getName()));
      add(field);
    }
    showValues();
  }

  // writes the value to the parameter table and tells the other viewers; no number is ignored
  void setValue(int index, String text) {
    try {
      // A copy gets the new value, and setParameter then copies it by name into the table. Every
      // entry with that name changes, not only the one at index.
      Parameter p = Affector.getParameter(index).copy();
      p.setValue(Float.parseFloat(text));
      Affector.setParameter(p);
      // Operation 1 means one parameter changed. This panel is passed as the source, so MainGui
      // skips it; showValues below refreshes it instead.
      TheMainGui.parameterSetChanged(1, index, this);
    } catch (NumberFormatException nfe) {
    }
    // Runs on both paths. Text that is not a number leaves the table unchanged, and the field goes
    // back to the table's value.
    showValues();
  }

  // the table's values
  private void showValues() {
    for (int i = 0; i < ParamNums.length; i++) {
      ValueFields[i].setText(Float.toString(Affector.getParameter(ParamNums[i]).getValue()));
    }
  }

  public void affectorTemplateChanged(int operation, AffectorTemplate affectorTemplate, GuiInterface source) {}

  public boolean networkIO(int operation, File file) {
    return true;
  }

  public void nodeTemplateChanged(int operation, NodeTemplate nodeTemplate, GuiInterface source) {}

  public void parameterSetChanged(int operation, int parameterNumber, GuiInterface source) {
    showValues();
  }

  public void runControl(int operation) {}

  public void runStatus(int operation) {}
}
