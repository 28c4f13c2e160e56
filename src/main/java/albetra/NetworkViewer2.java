/*
 * Shows a gene network as an internal frame: the network graph is drawn on the left and a detail
 * panel for the selected affector or node is on the right. Menus switch "active display" on and
 * off, pick which cell's state is painted, and choose a colour map. The colour-map settings are
 * shared with small slider windows that push changes straight to the paint panel. When active
 * display is on, the model-state callbacks updateAll and updateNode repaint the graph from the
 * selected cell's state. close() unregisters every listener this frame added.
 */
package albetra;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import main.AffectorTemplate;
import main.GeneNet;
import main.Model;
import main.Network;
import main.NodeTemplate;

public class NetworkViewer2 extends JInternalFrame
  implements ModelStateChangeListener, GuiInterface {    
    
  /**
   * The GRAPH_FUNCTION values double as item indices in the ColorMaps menu, because checkMenuItem
   * and unCheckJMenuItem look items up by GraphFunction; the items are added in this same order, 0
   * to 4, so reordering either breaks the check mark.
   */
  public static final int GRAPH_FUNCTION_LINEAR = 0;
  public static final int GRAPH_FUNCTION_LOG = 1;
  public static final int GRAPH_FUNCTION_EXP = 2;
  public static final int GRAPH_FUNCTION_THRESH = 3;
  public static final int GRAPH_FUNCTION_PSUEDO = 4;

  /**
   * Gates updateAll and updateNode: while false, model-state changes do not repaint the graph.
   */
  private boolean ActiveDisplayMode = false;
  private JMenuItem AutoResizeItem;
  private boolean AutoResizePaintPanel = false;
  /**
   * Index of the cell whose state is painted; updateNode ignores changes to any other cell.
   */
  private int CellIndex = 0;
  private SingleCellSelector CellSelector;
  private float ExpMultiplier = 1;
  private int GraphFunction = GRAPH_FUNCTION_LINEAR;
  /**
   * Detail panel currently registered as a GUI listener; displaySelected replaces it and close()
   * removes it.
   */
  private GuiInterface LastViewer = null;
  private float LogMultiplier = 1;
  private JMenuBar MainMenu;
  /**
   * Editable through the Set Refresh Rejection dialog; the default is 1/32.
   */
  public float RefreshReject = (float).03125;
  private JPanel RightsidePanel;
  /**
   * Lets the anonymous listeners reach this frame, where "this" would be the listener; the control
   * windows use it to open at this frame's location.
   */
  private NetworkViewer2 SaveThis = this;
  private JSplitPane SplitPanel;
  private MainGui TheMainGui;
  private Model TheModel;
  private ModelState TheModelState = null;
  private NetworkPaintPanel ThePaintPanel;
  /**
   * Fraction from 0 to 1; the threshold slider shows it as a whole percentage.
   */
  private float ThresholdValue = (float).5;
    
  //--------------------------------------------------------------------------------------------------------------
  public NetworkViewer2(Model model, MainGui theMainGui) {
    super ("Network Viewer", true, true, true, true);     
    
    TheModel = model;
    TheMainGui = theMainGui;
    Network network = model.getNetwork();    

    // The same ModelState is used later for cell lookups, the cell selector and listener removal
    // in close().
    TheModelState = TheModel.getModelState(); 

    // set up the GUI.
    SplitPanel = new JSplitPane();
    setContentPane(SplitPanel);
    
    ThePaintPanel = new NetworkPaintPanel(this);
    SplitPanel.setLeftComponent(ThePaintPanel);
    // The paint panel gets its network before its size is read at the end of the constructor.
    ThePaintPanel.setNetwork(network);
    
    RightsidePanel = new JPanel();
    RightsidePanel.setBackground(Color.lightGray);
    JScrollPane scrollPane = new JScrollPane(RightsidePanel);
    SplitPanel.setRightComponent(scrollPane);
    MainMenu = new JMenuBar();
    MainMenu.setBackground(Color.lightGray);
    

    //Menu
    JMenu OptionsMenu = new JMenu("Options");
    OptionsMenu.setBackground(Color.lightGray);

   JMenuItem item = new JMenuItem("Auto-arrange");
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // After rearranging, the frame is validated, laid out and repainted so the new positions
        // show at once.
        ThePaintPanel.autoArrange();
        validate();
        doLayout();
        repaint();
      }
    });
    OptionsMenu.add(item);
    AutoResizeItem = new JMenuItem("Auto-resize is off");
    OptionsMenu.add(AutoResizeItem);
    AutoResizeItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // The item text always matches the flag, so the menu shows the current mode.
        if (AutoResizePaintPanel) {
          AutoResizePaintPanel = false;
          AutoResizeItem.setText("Auto-resize is off");
        } else {
          AutoResizePaintPanel = true;
          AutoResizeItem.setText("Auto-resize is on");
        }
      }
    });
    OptionsMenu.add(AutoResizeItem);
    OptionsMenu.addSeparator();
    item = new JMenuItem("Set Affector Selected Color");
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // The dialog opens preset to the panel's current colour.
        Color c = JColorChooser.showDialog(null, "Choose Affector Highlite Color",
          ThePaintPanel.getAffectorSelectedColor());
        ThePaintPanel.setAffectorSelectedColor(c);
      }
    });
    OptionsMenu.add(item);
    item = new JMenuItem("Set Node Selected Color");
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        Color c = JColorChooser.showDialog(null, "Choose Node Highlite Color",
          ThePaintPanel.getNodeSelectedColor());
        ThePaintPanel.setNodeSelectedColor(c);
      }
    });
    OptionsMenu.add(item);

    OptionsMenu.addSeparator();
    item = new JMenuItem("Set Refresh Rejection");
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        String newValue = (String)JOptionPane.showInputDialog(null,
          "Enter new refresh rejection value", "Set Refresh Rejection",
          JOptionPane.QUESTION_MESSAGE,null,null, Float.toString(RefreshReject));
        // A cancelled dialog gives null and an empty entry gives "", and both keep the old value;
        // text that does not parse as a float is also ignored.
        if(newValue != null && !newValue.equals("")) {
          try {
            RefreshReject = Float.parseFloat(newValue);
          } catch(NumberFormatException nfe) {
          }
        }
      }
    });
    OptionsMenu.add(item);
    MainMenu.add(OptionsMenu);

    JMenu ActiveDisplayMenu = new JMenu("Active Display");
    ActiveDisplayMenu.setBackground(Color.lightGray);
    final JMenuItem ActiveOnOff = new JMenuItem("Turn Active Display On");
    ActiveOnOff.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        ActiveDisplayMode = !ActiveDisplayMode;
        if(ActiveDisplayMode)
          ActiveOnOff.setText("Turn Active Display Off");
        else
          ActiveOnOff.setText("Turn Active Display On");
        // Both turning the mode on and turning it off push the selected cell's state to the panel,
        // then repaint only the node displays whose paintOffScreen reports true; this call passes
        // true, whereas updateAll passes false.
        ThePaintPanel.setSelectedCellState(TheModelState.getCellState(CellIndex));
        NetworkPaintPanel.NodeDisplay[] nodeDisplays = ThePaintPanel.getNodeDisplays();
        for (int i=0;i<nodeDisplays.length;i++) {
          if (nodeDisplays[i].paintOffScreen(true)) {
            nodeDisplays[i].repaint();
          }
        }
      }
    });
    ActiveDisplayMenu.add(ActiveOnOff);
    item = new JMenuItem("Select Cell");
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Only one selector is kept: a visible one is brought to the front rather than opening a
        // second.
        if(CellSelector != null && CellSelector.isVisible())
          CellSelector.toFront();
        else {
          CellSelector = new SingleCellSelector(TheModelState, CellIndex, new ActionListener() {
            public void actionPerformed(ActionEvent ae) {								
              // Callback from the selector: store the chosen cell, then push its state and repaint
              // the affected node displays, as the Active Display toggle does.
              CellIndex = CellSelector.getCellIndex();
              ThePaintPanel.setSelectedCellState(TheModelState.getCellState(CellIndex));
              NetworkPaintPanel.NodeDisplay[] nodeDisplays = ThePaintPanel.getNodeDisplays();
              for (int i=0;i<nodeDisplays.length;i++) {
                if (nodeDisplays[i].paintOffScreen(true)) {
                  nodeDisplays[i].repaint();
                }
              }									
            }
          });
          CellSelector.setLocation(getLocation());
        }
      }
    });
    ActiveDisplayMenu.add(item);

    final JMenu colorMaps = new JMenu("ColorMaps");
    colorMaps.setBackground(Color.lightGray);
    item = new JMenuItem("Linear",new ImageIcon("icons/CSVChecked.gif"));
    item.setHorizontalTextPosition(SwingConstants.LEFT);
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Every colour-map item follows the same order: clear the old check mark using the old
        // GraphFunction as index, set the new function, check it, then send all four settings to
        // the panel and repaint.
        unCheckJMenuItem(colorMaps,GraphFunction);
        GraphFunction = GRAPH_FUNCTION_LINEAR;
        checkMenuItem(colorMaps,GraphFunction);
        ThePaintPanel.setColorMapValues(GraphFunction, ExpMultiplier, LogMultiplier, ThresholdValue);
        ThePaintPanel.repaint();
      }
	  });  
		colorMaps.add(item);
		item = new JMenuItem("Logarithmic");
    item.setHorizontalTextPosition(SwingConstants.LEFT);
		item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        unCheckJMenuItem(colorMaps,GraphFunction);
        GraphFunction = GRAPH_FUNCTION_LOG;
        checkMenuItem(colorMaps,GraphFunction);
        // Log, Exponential and Threshold also open a slider window at this frame's location;
        // Linear and PseudoColor have no parameter to adjust.
        CellViewerLogControl viewer = new CellViewerLogControl();
        viewer.setLocation(SaveThis.getLocation());
        ThePaintPanel.setColorMapValues(GraphFunction, ExpMultiplier, LogMultiplier, ThresholdValue);
        ThePaintPanel.repaint();
      }
		});
		colorMaps.add(item);
    item = new JMenuItem("Exponential");
    item.setHorizontalTextPosition(SwingConstants.LEFT);
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        unCheckJMenuItem(colorMaps,GraphFunction);
        GraphFunction = GRAPH_FUNCTION_EXP;
        checkMenuItem(colorMaps,GraphFunction);
        CellViewerExpControl viewer = new CellViewerExpControl();
        viewer.setLocation(SaveThis.getLocation());
        ThePaintPanel.setColorMapValues(GraphFunction, ExpMultiplier, LogMultiplier, ThresholdValue);
        ThePaintPanel.repaint();
      }
    });
		colorMaps.add(item);
    item = new JMenuItem("Threshold");
    item.setHorizontalTextPosition(SwingConstants.LEFT);
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        unCheckJMenuItem(colorMaps,GraphFunction);
        GraphFunction = GRAPH_FUNCTION_THRESH;
        checkMenuItem(colorMaps,GraphFunction);
        CellViewerThresholdControl viewer = new CellViewerThresholdControl();
        viewer.setLocation(SaveThis.getLocation());
        ThePaintPanel.setColorMapValues(GraphFunction, ExpMultiplier, LogMultiplier, ThresholdValue);
        ThePaintPanel.repaint();
      }
    });
		colorMaps.add(item);
    item = new JMenuItem("PseudoColor");
    item.setHorizontalTextPosition(SwingConstants.LEFT);
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        unCheckJMenuItem(colorMaps,GraphFunction);
        GraphFunction = GRAPH_FUNCTION_PSUEDO;
        checkMenuItem(colorMaps,GraphFunction);

        ThePaintPanel.setColorMapValues(GraphFunction, ExpMultiplier, LogMultiplier, ThresholdValue);
        ThePaintPanel.repaint();
      }
    });
		colorMaps.add(item);
		ActiveDisplayMenu.add(colorMaps);
    MainMenu.add(ActiveDisplayMenu);
		setJMenuBar(MainMenu);
	
    addInternalFrameListener(new InternalFrameAdapter() {
      public void internalFrameClosing(InternalFrameEvent ife) {
        // Closing the frame goes through close() so that the listeners are removed as well.
        close();
      }
    });

    ThePaintPanel.addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent ce) {
        // Resizing the panel rescales the display only while auto-resize is on.
        if (AutoResizePaintPanel) {
          ThePaintPanel.resizeDisplay();
        }
      }
    });

    // set my size to fit the size of the panel.
    Dimension d = ThePaintPanel.getSize();
    // The frame is made 40 pixels wider and 60 taller than the paint panel; for a 500 by 400 panel
    // that gives 540 by 460. The divider is placed at 540, so the right panel has no visible width
    // until a selection widens the frame.
    d.width += 40;
    d.height += 60;
    setSize(d);
    SplitPanel.setDividerLocation(d.width);
    setVisible(true);
    
  }

	private void checkMenuItem(JMenu menu, int index) {
		// The index must be a valid item position in the menu; GraphFunction values 0 to 4 match
		// the five colour-map items.
		menu.getItem(index).setIcon(new ImageIcon("icons/CSVChecked.gif"));
	 }
    
  //--------------------------------------------------------------------------------------------------------------
  private void close() {
    // Stops model-state callbacks first, then disposes and removes this frame and its current
    // detail panel from the main GUI's listeners and internal frames.
    TheModelState.removeModelStateChangeListener(this);
    dispose();
    GeneNet.TheMainGui.removeGUIListener(this);
    GeneNet.TheMainGui.removeGUIListener(LastViewer);
    GeneNet.TheMainGui.removeInternalFrame(this);
  }

  //--------------------------------------------------------------------------------------------------------------
  public void displaySelected(JPanel display) {
    // Stays null when the display is cleared or is neither an affector nor a node display; that
    // null then becomes LastViewer.
    GuiInterface viewPanel = null;
    if (display == null) {
      // A null selection empties the right panel and gives it zero width.
      RightsidePanel.removeAll();
      RightsidePanel.setSize(0,RightsidePanel.getHeight());
    } else if (display instanceof NetworkPaintPanel.AffectorDisplay) {
      viewPanel = new AffectorViewPanel(((NetworkPaintPanel.AffectorDisplay)display).getAffectorTemplate(), TheMainGui);
      RightsidePanel.removeAll();
      RightsidePanel.add((JPanel)viewPanel);
    } else if (display instanceof NetworkPaintPanel.NodeDisplay) {
      viewPanel = new NodeViewPanel(((NetworkPaintPanel.NodeDisplay)display).getNodeTemplate(), TheMainGui);
      RightsidePanel.removeAll();
      RightsidePanel.add((JPanel)viewPanel);
    }
    RightsidePanel.validate();
    RightsidePanel.doLayout();
    RightsidePanel.repaint();
    // The divider position is saved so that resizing the frame widens only the right side.
    int dividerLocation = SplitPanel.getDividerLocation();
    // Starts w with the frame's width beyond the split pane plus the divider width; for example,
    // frame 540, split 530 and divider 10 give 20.
    int w = getWidth()-SplitPanel.getWidth()+SplitPanel.getDividerSize();
    // A newly shown panel narrower than 100 pixels is given 300 so its contents are visible.
    if (RightsidePanel.getWidth() < 100 && display != null) {
      RightsidePanel.setSize(300, SplitPanel.getHeight());
    }
    // Continuing the example, a 500-pixel paint panel and a 300-pixel right panel give 20 + 500 +
    // 300 + 3 = 823 as the new frame width.
    w += ThePaintPanel.getWidth() + RightsidePanel.getWidth() + 3;
    setSize(w, getHeight());
    SplitPanel.setDividerLocation(dividerLocation);
    // Swaps GUI-listener registration from the previous detail panel to the new one, so only the
    // shown panel receives GUI events.
    TheMainGui.removeGUIListener(LastViewer);
    LastViewer = viewPanel;
    TheMainGui.addGUIListener(viewPanel);		
  }

  //--------------------------------------------------------------------------------------------------------------
  public boolean getActiveDisplayMode() {
    return ActiveDisplayMode;
  }

  private void unCheckJMenuItem(JMenu menu, int index) {
    menu.getItem(index).setIcon(null);
  }  

  /**
   * Model-wide change: while active, re-reads the selected cell's state and repaints only the node
   * displays whose paintOffScreen(false) returns true.
   */
  public void updateAll() {
    if (ActiveDisplayMode) {
      ThePaintPanel.setSelectedCellState(TheModelState.getCellState(CellIndex));
      NetworkPaintPanel.NodeDisplay[] nodeDisplays = ThePaintPanel.getNodeDisplays();
      for (int i=0; i<nodeDisplays.length; i++) {
        if (nodeDisplays[i].paintOffScreen(false)) {
          nodeDisplays[i].repaint();
        }
      }
    }
    return;
  }
    
  public void updateNode(int cellIndex, int nodeIndex, float value) {
    // nodeIndex and value are not used; any change in the selected cell reloads its whole state
    // and repaints the entire panel.
    if (ActiveDisplayMode && cellIndex == CellIndex) {
      ThePaintPanel.setSelectedCellState(TheModelState.getCellState(CellIndex));
      ThePaintPanel.repaint();
    }
  }

  public void affectorTemplateChanged(int operation, AffectorTemplate affectorTemplate, GuiInterface source) {}
	
  /**
   * Nothing to do for network I/O here; it always returns true.
   */
  public boolean networkIO(int operation, File file) { 
    return true;
  }

  // a node's name or colour changed: its display shows it
  public void nodeTemplateChanged(int operation, NodeTemplate nodeTemplate, GuiInterface source) {
    NetworkPaintPanel.NodeDisplay[] nodeDisplays = ThePaintPanel.getNodeDisplays();
    for (int i=0; i<nodeDisplays.length; i++) {
      // Matched by object identity, so only displays holding this exact template are refreshed.
      if (nodeDisplays[i].getNodeTemplate() == nodeTemplate) {
        nodeDisplays[i].nodeTemplateChanged();
      }
    }
  }
	
  public void parameterSetChanged(int operation, int parameterNumber, GuiInterface source) {}

  public void runControl(int operation) {}

  public void runStatus(int operation) {}

  //********************************************************************************************************************
  private class CellViewerExpControl extends JFrame {
		/**
		 * Kept as a field so the slider listener can repaint the curve.
		 */
		private ExpGraphPanel TheGraph;
	
    //------------------------------------------------------------------------------------------
    public CellViewerExpControl() { 
			// Each Exponential menu click builds a new window; the title shows the current
			// multiplier.
			super("Exponential Multiplier: "+ExpMultiplier);
			setResizable(false);
		
      JPanel mainPanel = new JPanel();
      mainPanel.setLayout(new BoxLayout(mainPanel,BoxLayout.Y_AXIS));
      setContentPane(mainPanel);
		
      JPanel multiplierSliderPanel = new JPanel();
      multiplierSliderPanel.setLayout(new BoxLayout(multiplierSliderPanel,BoxLayout.X_AXIS));
      // Integer multiplier from 1 to 10 with snapping; a fractional ExpMultiplier would be
      // truncated for the starting position.
      final JSlider multiplierSlider = new JSlider(JSlider.HORIZONTAL, 1, 10, (int)ExpMultiplier);
      multiplierSlider.setMinorTickSpacing(1);
      multiplierSlider.setMajorTickSpacing(1);
      multiplierSlider.setPaintTicks(true);
      multiplierSlider.setPaintLabels(true);
      multiplierSlider.setSnapToTicks(true);
      multiplierSlider.addChangeListener(new ChangeListener() {
    		public void stateChanged(ChangeEvent ce) {
          // A slider move updates the shared multiplier, the title, the preview curve and the
          // network colouring together.
          ExpMultiplier = multiplierSlider.getValue();					
    			setTitle("Exponential Multiplier: "+ExpMultiplier);
    			TheGraph.repaint(); 
          ThePaintPanel.setColorMapValues(GraphFunction, ExpMultiplier, LogMultiplier, ThresholdValue);
          ThePaintPanel.repaint();
    		}
      });
      multiplierSliderPanel.add(multiplierSlider);
      mainPanel.add(multiplierSliderPanel);
			
      TheGraph = new ExpGraphPanel();
      TheGraph.setSize(300,300);
      mainPanel.add(TheGraph);

      // The window is disposed as soon as it loses focus or is deactivated.
      addWindowListener(new WindowAdapter() {
    		// Closes when it is deactivated as well as when it loses focus, so the window behaves
    		// like a popup.
    		public void windowDeactivated(WindowEvent we) {
    			dispose();
    		}
    		public void windowLostFocus(WindowEvent we) {
    			dispose();
    		}
      });
			
      setSize(300,370);
      setVisible(true);			
    }
		
    //********************************************************************************************************************
    public class ExpGraphPanel extends JPanel {
			
      //------------------------------------------------------------------------------------------
      public ExpGraphPanel() { 
        super();
        setBorder(BorderFactory.createLineBorder(Color.black,1));
      }
		
      //------------------------------------------------------------------------------------------
      public void paint(Graphics g) {
        super.paint(g);
        // Plots exp(v·m)/exp(m) for 20 points, with v running from 0.05 to about 1.0 in steps of
        // 0.05; dividing by exp(m) puts v = 1 at the top. For m = 2 and v = 0.5, exp(1)/exp(2) ≈
        // 0.37, drawn at 37% of the height above the bottom.
        float v = (float).05;
        int x1 = (int)(v*getWidth());
        // Screen y grows downward, so the scaled value is subtracted from the height.
        int y1 = getHeight()-(int)((Math.exp(v*ExpMultiplier)/Math.exp(ExpMultiplier))*getHeight());
        int x2 = 0; int y2 = 0;
        for (int i=1;i<20;i++) {
          v+=(float).05;
          x2 = (int)(v*getWidth());
          y2 = getHeight()-(int)((Math.exp(v*ExpMultiplier)/Math.exp(ExpMultiplier))*getHeight());
          g.drawLine(x1,y1,x2,y2);
          x1 = x2; y1 = y2;
        }
      }
    }
  }
	
  //********************************************************************************************************************
  private class CellViewerLogControl extends JFrame {
		/**
		 * Kept as a field so the slider listener can repaint the curve.
		 */
		private LogGraphPanel TheGraph;
	
    //------------------------------------------------------------------------------------------
    public CellViewerLogControl() { 
			super("Log Multiplier: "+LogMultiplier);
			setResizable(false);
		
      JPanel mainPanel = new JPanel();
      mainPanel.setLayout(new BoxLayout(mainPanel,BoxLayout.Y_AXIS));
      setContentPane(mainPanel);
		
      JPanel multiplierSliderPanel = new JPanel();
      multiplierSliderPanel.setLayout(new BoxLayout(multiplierSliderPanel,BoxLayout.X_AXIS));
      // Integer multiplier from 1 to 10, as in the exponential control.
      final JSlider multiplierSlider = new JSlider(JSlider.HORIZONTAL, 1, 10, (int)LogMultiplier);
      multiplierSlider.setMinorTickSpacing(1);
      multiplierSlider.setMajorTickSpacing(1);
      multiplierSlider.setPaintTicks(true);
      multiplierSlider.setPaintLabels(true);
      multiplierSlider.setSnapToTicks(true);
      multiplierSlider.addChangeListener(new ChangeListener() {
    		public void stateChanged(ChangeEvent ce) {
          LogMultiplier = multiplierSlider.getValue();					
    			setTitle("Log Multiplier: "+LogMultiplier);
    			TheGraph.repaint(); 
          ThePaintPanel.setColorMapValues(GraphFunction, ExpMultiplier, LogMultiplier, ThresholdValue);
          ThePaintPanel.repaint();
    		}
      });
      multiplierSliderPanel.add(multiplierSlider);
      mainPanel.add(multiplierSliderPanel);
			
      TheGraph = new LogGraphPanel();
      TheGraph.setSize(300,300);
      mainPanel.add(TheGraph);

      // Closes itself on deactivation or focus loss, like the exponential control.
      addWindowListener(new WindowAdapter() {
    		public void windowDeactivated(WindowEvent we) {
    			dispose();
    		}
    		public void windowLostFocus(WindowEvent we) {
    			dispose();
    		}
      });
			
      setSize(300,370);
      setVisible(true);			
    }
		
    //********************************************************************************************************************
    public class LogGraphPanel extends JPanel {
			
      //------------------------------------------------------------------------------------------
      public LogGraphPanel() { 
        super();
        setBorder(BorderFactory.createLineBorder(Color.black,1));
      }
		
      //------------------------------------------------------------------------------------------
      public void paint(Graphics g) {
        super.paint(g);
        // Plots (ln(v·m)+1)/(ln(m)+1); the divisor is the numerator at v = 1, so the curve ends at
        // the top. For m = 10 and v = 0.05, the numerator is ln(0.5)+1 ≈ 0.31 and the divisor is
        // about 3.30, giving about 9% of the height.
        float logDivisor = (float)(Math.log(LogMultiplier)+1);
        float v = (float).05;
        int x1 = (int)(v*getWidth());
        int y1 = getHeight()-(int)(((Math.log(v*LogMultiplier)+1)/(logDivisor))*getHeight());
        int x2 = 0; int y2 = 0;
        // Draws 19 segments between the 20 sample points, each starting from the previous end
        // point.
        for (int i=1;i<20;i++) {
          v+=(float).05;
          x2 = (int)(v*getWidth());
          y2 = getHeight()-(int)(((Math.log(v*LogMultiplier)+1)/(logDivisor))*getHeight());
          g.drawLine(x1,y1,x2,y2);
          x1 = x2; y1 = y2;          
        }
      }
    }
  }
	
  //********************************************************************************************************************
  private class CellViewerThresholdControl extends JFrame {
		
    //-----------------------------------------------------------------------------------------------
    public CellViewerThresholdControl() {
			// The title shows the threshold as a whole percentage, for example 50 for 0.5.
			super("Threshhold Level: "+((int)(ThresholdValue*100)));
			setResizable(false);
			
      JPanel mainPanel = new JPanel();
      mainPanel.setLayout(new BoxLayout(mainPanel,BoxLayout.Y_AXIS));
      setContentPane(mainPanel);
			
			// Threshold Slider
      JPanel thresholdSliderPanel = new JPanel();
      thresholdSliderPanel.setLayout(new BoxLayout(thresholdSliderPanel,BoxLayout.X_AXIS));
      // The slider works in percent from 0 to 100, with ticks every 5 and labels every 25; it has
      // no preview graph.
      final JSlider thresholdSlider = new JSlider(JSlider.HORIZONTAL, 0, 100,(int)(ThresholdValue*100));
      thresholdSlider.setMinorTickSpacing(5);
      thresholdSlider.setMajorTickSpacing(25);
      thresholdSlider.setPaintTicks(true);
      thresholdSlider.setPaintLabels(true);
      thresholdSlider.addChangeListener(new ChangeListener() {
    		public void stateChanged(ChangeEvent ce) {
    			// Converted back to a fraction, so a slider value of 37 stores 0.37.
    			ThresholdValue = (float)thresholdSlider.getValue()/100; 					
    			setTitle("Threshhold Level: "+((int)(ThresholdValue*100)));
          ThePaintPanel.setColorMapValues(GraphFunction, ExpMultiplier, LogMultiplier, ThresholdValue);
          ThePaintPanel.repaint();
        }
      });
      thresholdSliderPanel.add(thresholdSlider);
      mainPanel.add(thresholdSliderPanel);
      // Closes itself on deactivation or focus loss, like the other control windows.
      addWindowListener(new WindowAdapter() {
        
    		public void windowDeactivated(WindowEvent we) {
    			dispose();
    		}
        
    		public void windowLostFocus(WindowEvent we) {
    			dispose();
    		}
      });
      
      // Only the slider row is shown, so the window is short.
      setSize(350,70);
      setVisible(true);			
    }
  }
    
}
//********************************************************************************************************************
