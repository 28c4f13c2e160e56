/*
 * Shows the parameters of a ParameterSet as an internal frame with one editable row per parameter:
 * name, value, lower and upper bound, step and Linear/Log variation mode, plus Set and Reset
 * buttons. init captures a snapshot of each parameter, which the Reset buttons restore, and builds
 * the rows. Set writes a row's fields into the set, pushes the parameter to Affector and notifies
 * the main GUI. Incoming parameterSetChanged events make rows copy values back from Affector. A
 * header row aligns its column labels with the first row's widths each time it paints, and the
 * simple display shows only name and value.
 */
package albetra;

import affectors.Affector;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import main.AffectorTemplate;
import main.GeneNet;
import main.NodeTemplate;

import parameters.Parameter;
import parameters.ParameterSet;

/**
 * Implements GuiInterface so the main GUI can route events here; of the callbacks, only
 * parameterSetChanged acts, and networkIO just returns true.
 */
public class ParameterViewer extends JInternalFrame implements GuiInterface {

  /**
   * Assigned to row 0 by init and reinitialize, and not assigned when the set has no parameters;
   * the header's paint reads its column widths from this row.
   */
  private ParameterPanel FirstParameterPanel;
  private Font FieldFont = new Font("", Font.PLAIN, 10);
  /**
   * The Initial arrays are the snapshot taken by init, indexed by parameter index, and are what
   * the Reset buttons restore; reinitialize does not refresh them.
   */
  private float[] InitialLowerBounds;
  private float[] InitialStepSizes;
  private int[] InitialTypes;
  private float[] InitialUpperBounds;
  private float[] InitialValues;
  private JMenuBar MainMenu;
  private JPanel MainPanel;
  /**
   * Used until setParameterSet or updateParameterSet replaces it.
   */
  private ParameterSet Parameters = new ParameterSet("fullstate");
  private JPanel ParametersPanel;
  /**
   * Passed as the notification source from the anonymous listeners, where this would refer to the
   * listener instead of the viewer.
   */
  private ParameterViewer SaveThis = this;
  /**
   * When true, rows and header are built with only the name and value columns, and the menu
   * buttons are not attached.
   */
  private boolean SimpleDisplay = false;
  private MainGui TheMainGui;


  /**
   * The order of steps matters: init builds the rows before pack, and setSize after pack replaces
   * the packed size with a fixed width (220 simple, 600 full) and a height of 400. The header is
   * built after init so FirstParameterPanel already exists, and it is inserted at index 0 so it
   * sits above the scroll pane.
   */
  public ParameterViewer(MainGui theMainGui, String title,
                      boolean simpleDisplay) {
    super(title, true, true, true, true);
    TheMainGui = theMainGui;
    SimpleDisplay = simpleDisplay;

    MainPanel = new JPanel();
    MainPanel.setLayout(new BoxLayout(MainPanel, BoxLayout.Y_AXIS));
    MainPanel.setBackground(Color.lightGray);
    setContentPane(MainPanel);
    
    ParametersPanel = new JPanel();
    
    init();
    pack();
    setVisible(true);

    if (SimpleDisplay) setSize(220, 400);
    else setSize(600, 400);
    
    ParameterHeaderPanel header = new ParameterHeaderPanel();
    MainPanel.add(header, 0);
    JScrollPane scrollPane = new JScrollPane(ParametersPanel);
    MainPanel.add(scrollPane);
    
    // Set All and Reset All press every row's Set or Reset
    ActionListener allListener = new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        Component[] c = ParametersPanel.getComponents();
        for (int i = 0; i < c.length; i++) {
          if (c[i] instanceof ParameterPanel) {
            ParameterPanel p = (ParameterPanel) c[i];
            (ae.getActionCommand().equals("Set All") ? p.SetButton : p.ResetButton).doClick(0);
          }
        }
      }
    };
    MainMenu = new JMenuBar();
    MainMenu.setBackground(Color.lightGray);
    JButton setAllButton = new JButton("Set All");
    setAllButton.setOpaque(false);
    setAllButton.setFont(FieldFont);
    setAllButton.addActionListener(allListener);
    MainMenu.add(setAllButton);
    JButton resetAllButton = new JButton("Reset All");
    resetAllButton.setOpaque(false);
    resetAllButton.setFont(FieldFont);
    resetAllButton.addActionListener(allListener);
    MainMenu.add(resetAllButton);
    setJMenuBar(MainMenu);
    
    // overwrite the default close method
    addInternalFrameListener(new InternalFrameAdapter() {
      public void internalFrameClosing(InternalFrameEvent ife) {
        ParameterViewer.this.close();
      }
    });
    
  }


  /**
   * Disposes the frame, then removes it from the main GUI's internal frames and listener list so
   * it gets no further callbacks.
   */
  private void close() {
    dispose();
    GeneNet.TheMainGui.removeInternalFrame(this);
    GeneNet.TheMainGui.removeGUIListener(this);
  }


	/**
	 * Called by the constructor and by setParameterSet; sizes the snapshot arrays to getNumParams,
	 * records each parameter's current state and adds a row for it. The step size is fixed at 10
	 * for every row and in the snapshot.
	 */
	public void init() {
    InitialLowerBounds = new float[Parameters.getNumParams()];
    InitialUpperBounds = new float[Parameters.getNumParams()];
    InitialValues = new float[Parameters.getNumParams()];
    InitialStepSizes = new float[Parameters.getNumParams()];
    InitialTypes = new int[Parameters.getNumParams()];
    
    ParametersPanel.setLayout(new BoxLayout(ParametersPanel,
        BoxLayout.Y_AXIS));
	  for (int i = 0; i < Parameters.getNumParams(); i++) {
      InitialValues[i] = Parameters.getValue(i);
      InitialLowerBounds[i] = Parameters.getLowerBound(i);
      InitialUpperBounds[i] = Parameters.getUpperBound(i);
      InitialStepSizes[i] = 10;
      InitialTypes[i] = Parameters.getVariationMode(i);
      ParameterPanel pPanel =
          new ParameterPanel(i, Parameters.getName(i),
                                Parameters.getValue(i),
                                Parameters.getLowerBound(i),
                                Parameters.getUpperBound(i),
                                10,
                                Parameters.getVariationMode(i));
      ParametersPanel.add(pPanel);
      // save the first panel; the header takes its column widths from it
      if (i == 0) FirstParameterPanel = pPanel;
    }
	}


  /**
   * Rebuilds the rows and the header for the current SimpleDisplay mode while keeping the frame's
   * height; the parameter snapshot is left unchanged.
   */
  private void reinitialize() {
    // Read before pack, which would otherwise change the height.
    final int height = getHeight();
    
    ParametersPanel.removeAll();

    // Index 0 is the header, because the constructor and this method insert it there.
    MainPanel.remove(0);
    
    for (int i = 0; i < Parameters.getNumParams(); i++) {
      ParameterPanel pPanel =
          new ParameterPanel(i, Parameters.getName(i),
                                Parameters.getValue(i),
                                Parameters.getLowerBound(i),
                                Parameters.getUpperBound(i),
                                10,
                                Parameters.getVariationMode(i));
      ParametersPanel.add(pPanel);
      // save the first panel; the header takes its column widths from it
      if (i == 0) FirstParameterPanel = pPanel;
    }

    ParameterHeaderPanel header = new ParameterHeaderPanel();
    MainPanel.add(header, 0);
    // pack lays out the new rows; setSize then restores the saved height and sets the width for
    // the mode, for example 220 by the old height in the simple display.
    pack();

    if (SimpleDisplay) setSize(220, height);
    else setSize(600, height);
  }


  /**
   * Replaces JInternalFrame's setIcon: true switches to the simple display and false to the full
   * one, the menu bar is removed, and the rows are rebuilt rather than the frame being iconified.
   */
  public void setIcon(boolean simple) {
    SimpleDisplay = simple;
    setJMenuBar(null);
    reinitialize();
  }


	/**
	 * Replaces JInternalFrame's setMaximum: true gives the full display and false the simple one,
	 * and the Set All/Reset All menu bar is reattached in both cases.
	 */
	public void setMaximum(boolean normal) {
    SimpleDisplay = !normal;
    setJMenuBar(MainMenu);
    reinitialize();
  }


  /**
   * Replaces the set, takes a new snapshot and rebuilds the rows; revalidate and repaint are
   * needed because components change after the frame is shown. The header is kept as it was.
   */
  public void setParameterSet(ParameterSet parameters) {
    this.Parameters = parameters;
    ParametersPanel.removeAll();
    init();
    ParametersPanel.revalidate();
    ParametersPanel.repaint();
  }
  
  
  private void setValues(int index, String name, float value,
                         float lower, float upper, float step,
                         int variationType) {
    Parameters.setValue(index, value);
  }

  
  /**
   * This method updates all displays of a specific parameter.
   */
  public void updateParameter(int parameterNumber) {

    // Only the row whose index matches runs updateParameters, which copies that parameter from
    // Affector into the set and its fields; the header and the other rows are skipped.
    Component[] c = ParametersPanel.getComponents();
    for (int i = 0; i < c.length; i++) {
      if (c[i] instanceof ParameterPanel)
        if (((ParameterPanel) c[i]).getIndex() == parameterNumber)
          ((ParameterPanel) c[i]).updateParameters();
    }
  }


  /**
   * This method refreshes the displays of all parameters from the
   * parameter set.
   */ 
  public void updateDisplays() {

    // Reads from the current set only and writes nothing back to it.
    Component[] c = ParametersPanel.getComponents();
    for (int i = 0; i < c.length; i++) {
      if (c[i] instanceof ParameterPanel)
        ((ParameterPanel) c[i]).updateDisplays();
    }
  }


	/**
	 * Every row copies its parameter from Affector into the set and its fields.
	 */
	public void updateParameters() {
    Component[] c = ParametersPanel.getComponents();
    for (int i = 0; i < c.length; i++) {
      if (c[i] instanceof ParameterPanel)
        ((ParameterPanel) c[i]).updateParameters();
    }
  }
  
  
  /**
   * Swaps the set without rebuilding the rows, so the row count and indices stay those of the
   * previous set; the new set therefore needs an entry for every existing row index.
   */
  public void updateParameterSet(ParameterSet ps) {
    Parameters = ps;
    updateDisplays();
  }


	// GuiInterface implementation
	public void affectorTemplateChanged(int operation,
			AffectorTemplate affectorTemplate, GuiInterface source) {
		
	}


	public boolean networkIO(int operation, File file) {
		return true;
	}


	public void nodeTemplateChanged(int operation,
			NodeTemplate nodeTemplate, GuiInterface source) {
	
	}


	/**
	 * Operation 1 refreshes the single row for parameterNumber and operation 2 refreshes all rows;
	 * any other code is ignored.
	 */
	public void parameterSetChanged(int operation, int parameterNumber,
			GuiInterface source) {
		
    switch (operation) {
    case 1:
      updateParameter(parameterNumber);
      break;
    case 2:
      updateParameters();
      break;
    }
		
	}


	public void runControl(int operation) {
		
	}


	public void runStatus(int operation) {
		
	}
	
	
	// inner classes
	
	private class ParameterPanel extends JPanel {
    /**
     * Position of the parameter in the set, used for every read and write in this row and in the
     * snapshot arrays.
     */
    private int Index;
	  private JTextField LowerBoundField;
	  private JLabel NameLabel;
    private JButton ResetButton;
    private JButton SetButton;
    private JTextField StepSizeField;
	  private JTextField UpperBoundField;
	  private JTextField ValueField;
	  private JComboBox VariationTypeField;
	  			
        /**
         * In the simple display only the name label and the value field are created, so the bound,
         * step and type fields and both buttons stay null.
         */
        public ParameterPanel(int index, String name, float value,
  				      float lowerBound, float upperBound, float stepSize,
                              int variationType) {
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    setBackground(Color.lightGray);
    Index = index;
    
    // Fixes the name column at 100 pixels wide; the maximum height is 60, so BoxLayout can stretch
    // it vertically but not horizontally.
    Dimension labelSize = new Dimension(100, 20);
    NameLabel = new JLabel(name);
    NameLabel.setFont(FieldFont);
    NameLabel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0,
                                                        Color.black));
    NameLabel.setHorizontalAlignment(JTextField.LEFT);
    NameLabel.setMaximumSize(new Dimension(labelSize.width, 60));
    NameLabel.setMinimumSize(labelSize);
    NameLabel.setPreferredSize(labelSize);
    NameLabel.setSize(labelSize);
    this.add(NameLabel);
    ValueField = new JTextField(5);
    ValueField.setFont(FieldFont);
    ValueField.setText(Float.toString(value));
    this.add(ValueField);
    if (!SimpleDisplay) {
      LowerBoundField = new JTextField(5);
      LowerBoundField.setFont(FieldFont);
      LowerBoundField.setText(Float.toString(lowerBound));
      this.add(LowerBoundField);
      UpperBoundField = new JTextField(5);
      UpperBoundField.setFont(FieldFont);
      UpperBoundField.setText(Float.toString(upperBound));
      this.add(UpperBoundField);
      StepSizeField  = new JTextField(5);
      StepSizeField.setFont(FieldFont);
      StepSizeField.setText(Float.toString(stepSize));
      this.add(StepSizeField);
      VariationTypeField = new JComboBox();
      VariationTypeField.setFont(FieldFont);
      VariationTypeField.setBackground(Color.lightGray);
      VariationTypeField.addItem("Linear");
      VariationTypeField.addItem("Log");
      // Mode 0 selects Linear and 1 selects Log; any other value leaves the combo box on its first
      // item, Linear.
      switch (variationType) {
      case 0:
        VariationTypeField.setSelectedIndex(0);
        break;
      case 1:
        VariationTypeField.setSelectedIndex(1);
        break;
      }
      this.add(VariationTypeField);
  
      SetButton = new JButton("Set");
      SetButton.setFont(FieldFont);
      SetButton.setOpaque(false);
      SetButton.addActionListener(
        new ActionListener() {
        // Each field is parsed on its own; if one cannot be parsed, its text reverts to the set's
        // current value and the other fields are still applied. For example, value "abc" with
        // lower bound "0.5" restores the value text and sets the lower bound to 0.5.
        public void actionPerformed(ActionEvent ae) {
          // set the values
          float v;
          try { // value
            v = Float.parseFloat(ValueField.getText());
            Parameters.setValue(Index, v);
          }
          catch (NumberFormatException nfe) {
            ValueField.setText(Float.toString(Parameters.getValue(Index)));
            }
          try { // lower bound
            v = Float.parseFloat(LowerBoundField.getText());
            Parameters.setLowerBound(Index, v);
          }
          catch (NumberFormatException nfe) {
            LowerBoundField.setText(Float.toString(
                Parameters.getLowerBound(Index)));
            }
          try { // upper bound
            v = Float.parseFloat(UpperBoundField.getText());
            Parameters.setUpperBound(Index, v);
          }
          catch (NumberFormatException nfe) {
            UpperBoundField.setText(Float.toString(
                Parameters.getUpperBound(Index)));
            }
          try { // step size
            v = Float.parseFloat(StepSizeField.getText());
          }
          catch (NumberFormatException nfe) {
            }
          // The combo box index is stored directly as the mode, matching 0 = Linear and 1 = Log
          // above.
          Parameters.setVariationMode(Index,
              VariationTypeField.getSelectedIndex());
          // synchronize with the affector parameters
          Affector.setParameter(Parameters.getParameter(Index));
          // stimulate update for this parameter
          TheMainGui.parameterSetChanged(1, Index, SaveThis);
          }
        }
      );
      this.add(SetButton);
      ResetButton = new JButton("Reset");
      ResetButton.setFont(FieldFont);
      ResetButton.setOpaque(false);
      ResetButton.addActionListener(
        new ActionListener() {
        // Restores the values captured by the last init, both on screen and in the set, then syncs
        // with Affector and notifies, just as Set does.
        public void actionPerformed(ActionEvent ae) {
          // reset the values
          ValueField.setText(
            Float.toString(InitialValues[Index]));
          Parameters.setValue(Index, InitialValues[Index]);
          // lower bound
          LowerBoundField.setText(
            Float.toString(InitialLowerBounds[Index]));
          Parameters.setLowerBound(Index, InitialLowerBounds[Index]);
          // upper bound
          UpperBoundField.setText(
            Float.toString(InitialUpperBounds[Index]));
          Parameters.setUpperBound(Index, InitialUpperBounds[Index]);
          StepSizeField.setText(
            Float.toString(InitialStepSizes[Index]));
          VariationTypeField.setSelectedIndex(InitialTypes[Index]);
          Parameters.setVariationMode(Index, InitialTypes[Index]);
          // synchronize with the affector parameters
          Affector.setParameter(Parameters.getParameter(Index));
          // stimulate update for this parameter
          TheMainGui.parameterSetChanged(1, Index, SaveThis);
        }
      }
      );
      this.add(ResetButton);
    }
   }
          
	  
	  public int getIndex() {
	    return Index;
	  }
	  
	  
	  /**
	   * The width getters return the current laid-out widths, which are 0 before layout; the
	   * bound, step and type getters need a full-display row, because those fields are null in the
	   * simple display.
	   */
	  public int getNameLabelWidth() {
	    return NameLabel.getWidth();
	  }


	  public int getLowerBoundFieldWidth() {
	    return LowerBoundField.getWidth();
	  }


	  public int getUpperBoundFieldWidth() {
	    return UpperBoundField.getWidth();
	  }


	  public int getValueFieldWidth() {
	    return ValueField.getWidth();
	  }


    public int getVariationTypeFieldWidth() {
	    return VariationTypeField.getWidth();
	  }


	  public int getStepSizeFieldWidth() {
	    return StepSizeField.getWidth();
	  }
	  
	  
	  /**
	   * Pulls from the set into the fields; the step size field is not refreshed.
	   */
	  public void updateDisplays() {	    
      Parameter p = Parameters.getParameter(Index);
      ValueField.setText(Float.toString(p.getValue()));
      // the simple display has no bound and type fields
      if (LowerBoundField != null)
        LowerBoundField.setText(Float.toString(p.lowerBound));
      if (UpperBoundField != null)
        UpperBoundField.setText(Float.toString(p.upperBound));
      if (VariationTypeField != null)
        VariationTypeField.setSelectedIndex(p.getVariationMode());
	  }
	  
	  
    /**
     * Here Affector is the source: value, bounds and mode are copied into the set, then shown in
     * whichever fields exist.
     */
    public void updateParameters() {
      Parameter p = Affector.getParameter(Index);
      Parameters.setValue(Index, p.getValue());
      ValueField.setText(Float.toString(p.getValue()));
      Parameters.setLowerBound(Index, p.lowerBound);
      // the simple display has no bound and type fields
      if (LowerBoundField != null)
        LowerBoundField.setText(Float.toString(p.lowerBound));
      Parameters.setUpperBound(Index, p.upperBound);
      if (UpperBoundField != null)
        UpperBoundField.setText(Float.toString(p.upperBound));
      Parameters.setVariationMode(Index, p.getVariationMode());
      if (VariationTypeField != null)
        VariationTypeField.setSelectedIndex(p.getVariationMode());
    }
	}
	
	/**
	 * Has one label per column of a row, with the same conditional columns as the simple display.
	 */
	private class ParameterHeaderPanel extends JPanel {

	  private JLabel LowerBoundFieldTitle;
	  private JLabel NameTitle;
    private JLabel StepSizeFieldTitle;
	  private JLabel UpperBoundFieldTitle;
	  private JLabel ValueFieldTitle;
    private JLabel VariationTypeFieldTitle;

	  public ParameterHeaderPanel() {
	    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
	    setBackground(Color.lightGray);
	    // add header
	    NameTitle = new JLabel("Name");
	    NameTitle.setFont(FieldFont);
	    this.add(NameTitle);
	    ValueFieldTitle = new JLabel("Value");
	    ValueFieldTitle.setFont(FieldFont);
	    this.add(ValueFieldTitle);
	    if (!SimpleDisplay) {
	      LowerBoundFieldTitle = new JLabel("Low");
	      LowerBoundFieldTitle.setFont(FieldFont);
	      this.add(LowerBoundFieldTitle);
	      UpperBoundFieldTitle = new JLabel("High");
	      UpperBoundFieldTitle.setFont(FieldFont);
	      this.add(UpperBoundFieldTitle);
	      StepSizeFieldTitle = new JLabel("Step");
	      StepSizeFieldTitle.setFont(FieldFont);
	      this.add(StepSizeFieldTitle);
	      VariationTypeFieldTitle = new JLabel("Type");
	      VariationTypeFieldTitle.setFont(FieldFont);
	      this.add(VariationTypeFieldTitle);
        }
      // Takes up the leftover horizontal space so the labels stay packed to the left, in line with
      // the row fields.
      JPanel filler = new JPanel();
      filler.setOpaque(false);
      this.add(filler);
	  }


	  /**
	   * Widths are copied from the first row on every paint because a row's widths are known only
	   * after layout; setting the preferred size as well keeps the widths on the next layout. This
	   * needs FirstParameterPanel to be set.
	   */
	  public void paint(Graphics g) {
	    // match the column widths of the first parameter panel
	    Dimension d = NameTitle.getSize();
	    d.width = FirstParameterPanel.getNameLabelWidth();
	    NameTitle.setSize(d);
	    NameTitle.setPreferredSize(d);
	    d = ValueFieldTitle.getSize();
	    d.width = FirstParameterPanel.getValueFieldWidth();
	    ValueFieldTitle.setSize(d);
	    ValueFieldTitle.setPreferredSize(d);
	    if (!SimpleDisplay) {
		    d = LowerBoundFieldTitle.getSize();
		    d.width = FirstParameterPanel.getLowerBoundFieldWidth();
		    LowerBoundFieldTitle.setSize(d);
		    LowerBoundFieldTitle.setPreferredSize(d);
		    d = UpperBoundFieldTitle.getSize();
		    d.width = FirstParameterPanel.getUpperBoundFieldWidth();
		    UpperBoundFieldTitle.setSize(d);
		    UpperBoundFieldTitle.setPreferredSize(d);
		    d = StepSizeFieldTitle.getSize();
		    d.width = FirstParameterPanel.getStepSizeFieldWidth();
		    StepSizeFieldTitle.setSize(d);
		    StepSizeFieldTitle.setPreferredSize(d);
		    d = VariationTypeFieldTitle.getSize();
		    d.width = FirstParameterPanel.getVariationTypeFieldWidth();
		    VariationTypeFieldTitle.setSize(d);
		    VariationTypeFieldTitle.setPreferredSize(d);
	    }
      super.paint(g);
    }
	}
}
