/*
 * Shows, in an internal frame, one stacked row per chosen network node, each drawing that node's
 * value in every cell of the model as a filled cell outline or as a bar. setModel copies each
 * cell's outline, and setScaleAndTranslation scales and shifts those outlines and derives the row
 * size. Each row's paint panel reads values from TheModelState, maps them through the selected
 * colour map and draws them into an off-screen image that paint copies to the screen. Menus and
 * small control windows change the shared mode, map, multiplier, threshold and scale fields, then
 * call paintAll to redraw every row. setModel must run before any row is built, and nothing is
 * drawn until setModelState supplies a state.
 */
package albetra;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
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

public class CellSurfaceViewer extends JInternalFrame implements ModelStateChangeListener, GuiInterface {
	/**
	 * Each mode value is also the position of its item in the Graphs menu, because the check-mark
	 * helpers use the mode as the item index.
	 */
	public static final int GRAPH_CELL = 0;
	public static final int GRAPH_BAR = 1;
	
	/**
	 * These values double as item positions in the ColorMaps menu, so the order of the constants
	 * and the order of the menu items must stay matched.
	 */
	public static final int GRAPH_FUNCTION_LINEAR = 0;
	public static final int GRAPH_FUNCTION_LOG = 1;
	public static final int GRAPH_FUNCTION_EXP = 2;
	public static final int GRAPH_FUNCTION_THRESH = 3;
	public static final int GRAPH_FUNCTION_PSUEDO = 4;
	
	/**
	 * Created on the first click in any row and then reused by every row until it is closed.
	 */
	private NodeStateViewer AttachedNodeStateViewer;
	/**
	 * CellShapeArrayBase holds each cell's outline in model units. CellShapeArray holds the same
	 * outlines scaled and shifted into paint-panel pixels, and is used both for drawing and for
	 * hit-testing clicks. Both arrays are indexed by cell number.
	 */
	private Polygon [] CellShapeArray, CellShapeArrayBase;
	private float ExpMultiplier = 1F;
	private int GraphMode = GRAPH_CELL;
	private int GraphFunction = GRAPH_FUNCTION_LINEAR;
	private float LogMultiplier = 1F;
	private JMenuBar MainMenu;
	private JPanel MainPanel;
	private CellViewOptionsPanel OptionsPanel;
	/**
	 * Holds the paint panel of each row. The add and remove methods keep it in step with the rows
	 * in MainPanel, so paintAll and updateAll reach only the current rows. Its order need not
	 * match the on-screen order.
	 */
	private ArrayList PaintPanels = new ArrayList();
	/**
	 * Smallest change in a cell's mapped value, on the 0 to 1 scale, that makes an incremental
	 * update redraw that cell; .03125 is 1/32.
	 */
	private float RefreshReject = .03125F;
	/**
	 * Lets the control windows reach this frame to call paintAll and pack.
	 */
	private CellSurfaceViewer SaveThis = this;
	/**
	 * Each outline point is multiplied by Scale and then offset by Translation, in pixels.
	 */
	private double Scale = 5D;
	private boolean SimpleDisplay = false;
	/**
	 * Size given to each row's paint panel, set by setScaleAndTranslation. Rows built before a
	 * scale change keep the old size until their resizePanel is called.
	 */
	private Dimension SingleNodeViewerPanelDimension;
	private MainGui TheMainGui;
	private Model TheModel = null;
	private ModelState TheModelState = null;
	private Network TheNetwork = null;
	/**
	 * Cut-off for the threshold map on the 0 to 1 scale; only values strictly above it light a
	 * cell.
	 */
	private float ThresholdValue = .5F;
	private Point Translation = new Point(5,5);
	
	public CellSurfaceViewer(Model model, MainGui theMainGUI, String title, boolean simpleDisplay) {
		// The frame is not resizable, but it is closable, maximizable and iconifiable.
		super(title, false, true, true, true);
		TheMainGui = theMainGUI;
		SimpleDisplay = simpleDisplay;
		
		MainPanel = new JPanel();
		this.setContentPane(MainPanel);
		MainPanel.setLayout(new BoxLayout(MainPanel, BoxLayout.Y_AXIS));
		
		// setModel must come before setNetwork, because the rows built there size their value
		// arrays from CellShapeArray and their panels from SingleNodeViewerPanelDimension, and
		// setModel sets both. TheModelState is still null here, so the rows stay blank until
		// setModelState is called.
		setModel(model);
		setNetwork(model.net);
		
		// Built once and kept hidden; the Options item shows it again at this frame's position,
		// and close disposes it.
		OptionsPanel = new CellViewOptionsPanel();
		OptionsPanel.setLocation(this.getLocation());
		OptionsPanel.setVisible(false);
		
		JMenuItem item;
		
		MainMenu = new JMenuBar();
		MainMenu.setBackground(Color.lightGray);
		JMenu displays = new JMenu("Displays");
		displays.setBackground(Color.lightGray);
		item = new JMenuItem("Add New Node");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				CellSurfaceViewer.this.addNewNode();
			}
		});
		displays.add(item);
		item = new JMenuItem("Remove All Nodes");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				CellSurfaceViewer.this.removeAllNodes();
			}
		});
		displays.add(item);
		displays.addSeparator();
		item = new JMenuItem("Options");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				CellSurfaceViewer.this.OptionsPanel.toFront();
				CellSurfaceViewer.this.OptionsPanel.setLocation(CellSurfaceViewer.this.getLocation());
				CellSurfaceViewer.this.OptionsPanel.setVisible(true);
				CellSurfaceViewer.this.OptionsPanel.pack();
			}
		});
		displays.add(item);
		displays.addSeparator();
		item = new JMenuItem("Close");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				CellSurfaceViewer.this.close();
			}
		});
		displays.add(item);
		MainMenu.add(displays);
		
		JMenu graphs = new JMenu("Graphs");
		graphs.setBackground(Color.lightGray);
		// Starts with the check icon because GraphMode starts as GRAPH_CELL; the check mark is
		// nothing more than an icon on the item.
		item = new JMenuItem("Cell Graph", new ImageIcon("icons/CSVChecked.gif"));
		item.setHorizontalTextPosition(SwingConstants.LEFT);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Clears the icon at the old mode's index before switching, then redraws every row
				// in full so that no cell keeps the previous style.
				CellSurfaceViewer.this.unCheckJMenuItem(graphs, CellSurfaceViewer.this.GraphMode);
				CellSurfaceViewer.this.GraphMode = CellSurfaceViewer.GRAPH_CELL;
				CellSurfaceViewer.this.checkMenuItem(graphs, CellSurfaceViewer.this.GraphMode);
				CellSurfaceViewer.this.paintAll();
				CellSurfaceViewer.this.repaint();
			}
		});
		graphs.add(item);
		item = new JMenuItem("Bar Graph");
		item.setHorizontalTextPosition(SwingConstants.LEFT);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				CellSurfaceViewer.this.unCheckJMenuItem(graphs, CellSurfaceViewer.this.GraphMode);
				CellSurfaceViewer.this.GraphMode = CellSurfaceViewer.GRAPH_BAR;
				CellSurfaceViewer.this.checkMenuItem(graphs, CellSurfaceViewer.this.GraphMode);
				CellSurfaceViewer.this.paintAll();
				CellSurfaceViewer.this.repaint();
			}
		});
		graphs.add(item);
		MainMenu.add(graphs);
		
		JMenu colorMaps = new JMenu("ColorMaps");
		colorMaps.setBackground(Color.lightGray);
		item = new JMenuItem("Linear", new ImageIcon("icons/CSVChecked.gif"));
		item.setHorizontalTextPosition(SwingConstants.LEFT);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				CellSurfaceViewer.this.unCheckJMenuItem(colorMaps, CellSurfaceViewer.this.GraphFunction);
				CellSurfaceViewer.this.GraphFunction = CellSurfaceViewer.GRAPH_FUNCTION_LINEAR;
				CellSurfaceViewer.this.checkMenuItem(colorMaps, CellSurfaceViewer.this.GraphFunction);
				CellSurfaceViewer.this.paintAll();
				CellSurfaceViewer.this.repaint();
			}
		});
		colorMaps.add(item);

		item = new JMenuItem("Logarithmic");
		item.setHorizontalTextPosition(SwingConstants.LEFT);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				CellSurfaceViewer.this.unCheckJMenuItem(colorMaps, CellSurfaceViewer.this.GraphFunction);
				CellSurfaceViewer.this.GraphFunction = CellSurfaceViewer.GRAPH_FUNCTION_LOG;
				CellSurfaceViewer.this.checkMenuItem(colorMaps, CellSurfaceViewer.this.GraphFunction);
				// Each pick opens a new slider window for LogMultiplier at this frame's position;
				// that window disposes itself when it loses focus.
				CellSurfaceViewer.CellViewerLogControl viewer = new CellSurfaceViewer.CellViewerLogControl();
				viewer.setLocation(CellSurfaceViewer.this.SaveThis.getLocation());
				CellSurfaceViewer.this.paintAll();
				CellSurfaceViewer.this.repaint();
			}
		});
		colorMaps.add(item);

		item = new JMenuItem("Exponential");
		item.setHorizontalTextPosition(SwingConstants.LEFT);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				CellSurfaceViewer.this.unCheckJMenuItem(colorMaps, CellSurfaceViewer.this.GraphFunction);
				CellSurfaceViewer.this.GraphFunction = CellSurfaceViewer.GRAPH_FUNCTION_EXP;
				CellSurfaceViewer.this.checkMenuItem(colorMaps, CellSurfaceViewer.this.GraphFunction);
				CellSurfaceViewer.CellViewerExpControl viewer = new CellSurfaceViewer.CellViewerExpControl();
				viewer.setLocation(CellSurfaceViewer.this.SaveThis.getLocation());
				CellSurfaceViewer.this.paintAll();
				CellSurfaceViewer.this.repaint();
			}
		});
		colorMaps.add(item);
	
		item = new JMenuItem("Linear Threshold");
		item.setHorizontalTextPosition(SwingConstants.LEFT);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				CellSurfaceViewer.this.unCheckJMenuItem(colorMaps, CellSurfaceViewer.this.GraphFunction);
				CellSurfaceViewer.this.GraphFunction = CellSurfaceViewer.GRAPH_FUNCTION_THRESH;
				CellSurfaceViewer.this.checkMenuItem(colorMaps, CellSurfaceViewer.this.GraphFunction);
				CellSurfaceViewer.CellViewerThresholdControl viewer = new CellSurfaceViewer.CellViewerThresholdControl();
				viewer.setLocation(CellSurfaceViewer.this.SaveThis.getLocation());
				CellSurfaceViewer.this.paintAll();
				CellSurfaceViewer.this.repaint();
			}
		});
		colorMaps.add(item);

		item = new JMenuItem("PseudoColor");
		item.setHorizontalTextPosition(SwingConstants.LEFT);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				CellSurfaceViewer.this.unCheckJMenuItem(colorMaps, CellSurfaceViewer.this.GraphFunction);
				// The pseudo-colour map has no parameter, so no control window opens.
				CellSurfaceViewer.this.GraphFunction = CellSurfaceViewer.GRAPH_FUNCTION_PSUEDO;
				CellSurfaceViewer.this.checkMenuItem(colorMaps, CellSurfaceViewer.this.GraphFunction);
				CellSurfaceViewer.this.paintAll();
				CellSurfaceViewer.this.repaint();
			}
		});
		colorMaps.add(item);
		MainMenu.add(colorMaps);
		
		this.setJMenuBar(MainMenu);
		
		// Routes the title-bar close through close as well, so the model-state listener and the
		// options window are released either way.
		this.addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosing(InternalFrameEvent ife) {
				CellSurfaceViewer.this.close();
			}
		});
		
		this.pack();
		this.setVisible(true);
		this.setIconifiable(true);
	}

	private void addNewNode() {
		// The new row always starts on the network's first node, and its selector can switch it
		// later. Inserting at index 0 puts the row at the top.
		NodeTemplate node = TheNetwork.getNode(0);
		SingleNodeViewerPanel p = new SingleNodeViewerPanel(node);
		MainPanel.add(p, 0);
		SingleNodeViewerPanel.SingleNodeViewerPaintPanel pp = p.getPaintPanel();
		PaintPanels.add(pp);
		// Has no effect while the panel's image is missing; paint then creates the image and draws
		// it in full on first display.
		pp.paintOffScreen(true);
		pp.repaint();
		this.pack();
	}
	
	private void checkMenuItem(JMenu menu, int index) {
		menu.getItem(index).setIcon(new ImageIcon("icons/CSVChecked.gif"));
	}
	
	private void close() {
		// Unregisters before disposing, so the model state stops notifying this frame.
		TheModelState.removeModelStateChangeListener(this);
		this.dispose();
		GeneNet.TheMainGui.removeInternalFrame(this);
		GeneNet.TheMainGui.removeGUIListener(this);
		this.OptionsPanel.dispose();
	}

	/**
	 * Returns the index of the first scaled outline that contains p, or -1 when none does. p must
	 * be in paint-panel coordinates, and where outlines overlap the lowest index wins.
	 */
	private int findCellAt(Point p) {
		for (int i = 0; i < CellShapeArray.length; i++) {
			if (CellShapeArray[i].contains(p)) {
				return i;
			}
		}
		return -1;
	}
	
	public void moveViewerPanelDown(SingleNodeViewerPanel p) {
		// The array is a snapshot taken before removal, so c.length still counts p.
		Component [] c = MainPanel.getComponents();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == p && c[i] instanceof SingleNodeViewerPanel) {
				MainPanel.remove(i);
				// Example with three rows: p at index 0 is reinserted at 1, below its neighbour,
				// while p at index 2, the last row, wraps to the top.
				if (i+1 == c.length) {
					MainPanel.add(p,0);
				} else {
					MainPanel.add(p,i+1);
				}
				break;
			}
		}
		this.pack();
	}

	/**
	 * Moves the row one place up. For the top row the insert index is -1, which Container.add
	 * treats as append, so the top row wraps to the bottom.
	 */
	public void moveViewerPanelUp(SingleNodeViewerPanel p) {
		Component [] c = MainPanel.getComponents();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == p && c[i] instanceof SingleNodeViewerPanel) {
				MainPanel.remove(i);
				MainPanel.add(c[i], i-1);
				break;
			}
		}
		this.pack();
	}

	/**
	 * Forces a full redraw of every row's image, and repaints only the rows where something was
	 * drawn.
	 */
	public void paintAll() {
		for (int i = 0; i < PaintPanels.size(); i++) {
			SingleNodeViewerPanel.SingleNodeViewerPaintPanel p = (SingleNodeViewerPanel.SingleNodeViewerPaintPanel) PaintPanels.get(i);
			if (p.paintOffScreen(true)) {
				p.repaint();
			}
		}
	}	

	/**
	 * Clears the row list together with the panel, so later redraws do not reach detached panels.
	 */
	private void removeAllNodes() {
		MainPanel.removeAll();
		PaintPanels.clear();
		this.pack();
	}

	public void removeNodeViewerPanel(SingleNodeViewerPanel panel) {
		MainPanel.remove(panel);
		SingleNodeViewerPanel.SingleNodeViewerPaintPanel pp = panel.getPaintPanel();
		PaintPanels.remove(pp);
		this.pack();
	}
	
	/**
	 * Overrides the frame's iconify, which Swing calls with true, without calling the superclass.
	 * The frame is not shrunk to an icon; instead the menu bar is removed and each row is rebuilt
	 * with only its drawing.
	 */
	public void setIcon(boolean simple) {
		SimpleDisplay = simple;
		setJMenuBar(null);
		reinitPanels();
		this.pack();
	}
	
	/**
	 * Overrides maximizing without calling the superclass, so the frame is not enlarged. true
	 * rebuilds the rows with their selectors and buttons; false rebuilds them in the simple form.
	 * Either way the menu bar is put back.
	 */
	public void setMaximum(boolean normal) {
		SimpleDisplay = !normal;
		setJMenuBar(MainMenu);
		reinitPanels();
		this.pack();
	}
	
	public void setModel(Model model) {
		TheModel = model;
		// Both arrays are sized from numCells and are shared by findCellAt, setScaleAndTranslation
		// and every paint panel.
		CellShapeArray = new Polygon[TheModel.numCells];
		CellShapeArrayBase = new Polygon[TheModel.numCells];
		for (int i = 0; i < TheModel.numCells; i++) {
			CellShapeArrayBase[i] = TheModel.cells[i].getCellShape();
		}
		setScaleAndTranslation(Scale, Translation);
	}
	
	/**
	 * Redraws every row in full against the new state; this method does not itself register for
	 * change notices.
	 */
	public void setModelState(ModelState modelState) {
		TheModelState = modelState;
		for (int i = 0; i < PaintPanels.size(); i++) {
			SingleNodeViewerPanel.SingleNodeViewerPaintPanel pp = (SingleNodeViewerPanel.SingleNodeViewerPaintPanel) PaintPanels.get(i);
			pp.paintOffScreen(true);
			pp.repaint();
		}
	}
	
	public void setNetwork(Network network) {
		TheNetwork = network;
		MainPanel.removeAll();
		PaintPanels.clear();
		// Rebuilds the rows from scratch: one row for each node whose show flag is set, in network
		// order.
		for (int i = 0; i < TheNetwork.getNumNodes(); i++) {
			NodeTemplate node = TheNetwork.getNode(i);
			if (node.getShow()) {
				SingleNodeViewerPanel p = new SingleNodeViewerPanel(node);
				PaintPanels.add(p.getPaintPanel());
				MainPanel.add(p);
				SingleNodeViewerPanel.SingleNodeViewerPaintPanel pp = p.getPaintPanel();
				pp.paintOffScreen(true);
				pp.repaint();
			}
		}
	}

	/**
	 * Each outline point becomes point times Scale plus Translation, truncated to int. With Scale
	 * 5 and Translation (5,5), vertex (10,4) becomes (55,25).
	 */
	public void setScaleAndTranslation(double scale, Point translation) {
		Scale = scale;
		Translation = translation;
		for (int i = 0; i < CellShapeArrayBase.length; i++) {
			Polygon p = CellShapeArrayBase[i];
			Polygon q = new Polygon();
			for (int n = 0; n < p.npoints; n++) {
				q.addPoint((int)(p.xpoints[n]*Scale+Translation.x), (int)(p.ypoints[n]*Scale+Translation.y));
			}
			CellShapeArray[i] = q;
		}
		// The row size is the furthest right edge and the furthest bottom edge of any outline,
		// plus a margin of 20 pixels across and 4 down. Edges at 255 and 105 give 275 by 109, and
		// a model with no cells gives 20 by 4.
		double maxX = 0, maxY = 0;
		for (int i = 0; i < CellShapeArray.length; i++) {
			Rectangle2D rect = CellShapeArray[i].getBounds2D();
			if (rect.getX()+rect.getWidth() > maxX) {
				maxX = rect.getX()+rect.getWidth();
			}
			if (rect.getY()+rect.getHeight() > maxY) {
				maxY = rect.getY()+rect.getHeight();
			}
		}
		this.SingleNodeViewerPanelDimension = new Dimension((int)(maxX+20), (int)(maxY+4));
	}

	/**
	 * Rebuilds each row's controls under the current SimpleDisplay. Components that are not rows
	 * fail the cast and are skipped.
	 */
	private void reinitPanels() {
		Component [] c = MainPanel.getComponents();
		for (int i = 0; i < c.length; i++) {
			try {
				SingleNodeViewerPanel p = (SingleNodeViewerPanel) c[i];
				p.reinit();
			} catch (ClassCastException cce) {
				// EMPTY
			}
		}
	}

	public void updateAll() {
		// Incremental counterpart of paintAll: each row redraws only the cells whose mapped value
		// moved by more than RefreshReject.
		for (int i = 0; i < PaintPanels.size(); i++) {
			SingleNodeViewerPanel.SingleNodeViewerPaintPanel p = (SingleNodeViewerPanel.SingleNodeViewerPaintPanel) PaintPanels.get(i);
			if (p.paintOffScreen(false)) {
				p.repaint();
			}
		}
	}

	private void unCheckJMenuItem(JMenu menu, int index) {
		menu.getItem(index).setIcon(null);
	}

	/**
	 * Only nodeIndex is used: every panel showing that node redraws its image in full.
	 */
	public void updateNode(int cellIndex, int nodeIndex, float value) {
		Component [] c = MainPanel.getComponents();
		for (int i = 0; i < c.length; i++) {
			if (c[i] instanceof SingleNodeViewerPanel) {
				SingleNodeViewerPanel p = (SingleNodeViewerPanel) c[i];
				if (p.getNodeIndex() == nodeIndex) {
					p.getPaintPanel().paintOffScreen(true);
					p.repaint();
				}
			}	
		}
	}
	
    public void affectorTemplateChanged(int operation, AffectorTemplate affectorTemplate, GuiInterface source) {}

	public boolean networkIO(int operation, File file) {
		// Does nothing and reports true for every operation.
		return true;
	}

	public void nodeTemplateChanged(int operation, NodeTemplate nodeTemplate, GuiInterface source) {

		// Only operation 1 is acted on. The first row holding this same template object is redrawn
		// in full, and the break leaves any further row for that node unchanged. All other
		// operations are ignored.
		switch (operation) {
			case 1:
				Component [] c = MainPanel.getComponents();
				for (int i = 0; i < c.length; i++) {
					if (c[i] instanceof SingleNodeViewerPanel) {
						if (((SingleNodeViewerPanel)c[i]).getNodeTemplate() == nodeTemplate) {
							((SingleNodeViewerPanel)c[i]).getPaintPanel().paintOffScreen(true);
							c[i].repaint();
							break;
						}
					}
				}
				break;

			default:
				break;
		}
	}
	
    public void parameterSetChanged(int operation, int parameterNumber, GuiInterface source) {}
	public void runControl(int operation) {}
	public void runStatus(int operation) {}

	// InnerClasses
	private class CellViewerExpControl extends JFrame {
		private ExpGraphPanel TheGraph;
		
		public CellViewerExpControl() {
			super("Exponential Multiplier: " + CellSurfaceViewer.this.ExpMultiplier);
			this.setResizable(false);

			JPanel mainPanel = new JPanel();
			mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
			this.setContentPane(mainPanel);

			JPanel multiplierSliderPanel = new JPanel();
			multiplierSliderPanel.setLayout(new BoxLayout(multiplierSliderPanel, BoxLayout.X_AXIS));
			// The slider runs from 1 to 10 in whole steps and starts at the current multiplier
			// truncated to int.
			final JSlider multiplierSlider = new JSlider(SwingConstants.HORIZONTAL, 1, 10, (int)ExpMultiplier);
			multiplierSlider.setMinorTickSpacing(1);
			multiplierSlider.setMajorTickSpacing(1);
			multiplierSlider.setPaintTicks(true);
			multiplierSlider.setPaintLabels(true);
			multiplierSlider.setSnapToTicks(true);
			// Each move stores the multiplier, updates the title, redraws the curve and then
			// redraws every row in full.
			multiplierSlider.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent ce) {
					ExpMultiplier = multiplierSlider.getValue();
					CellViewerExpControl.this.setTitle("Exponential Multiplier: " + ExpMultiplier);
					TheGraph.repaint();
					SaveThis.paintAll();
				}
			});
			multiplierSliderPanel.add(multiplierSlider);
			mainPanel.add(multiplierSliderPanel);

			TheGraph = new ExpGraphPanel();
			TheGraph.setSize(300,300);
			mainPanel.add(TheGraph);

			// The window is disposed when it loses focus. On Mac only the loss of focus disposes
			// it and deactivation is ignored. Each menu selection builds a new window.
			this.addWindowListener(new WindowAdapter() {
				public void windowLostFocus(WindowEvent we) {
					CellViewerExpControl.this.dispose();
				}
				
				public void windowDeactivated(WindowEvent we) {
					if (!System.getProperty("os.name").startsWith("Mac")) {
						CellViewerExpControl.this.dispose();
					}
				}
			});
			
			this.setSize(300,370);
			this.setVisible(true);
		}

		/**
		 * Shows the exponential curve that paintOffScreen applies at the current multiplier.
		 */
		public class ExpGraphPanel extends JPanel {
			public ExpGraphPanel() {
				this.setBorder(BorderFactory.createLineBorder(Color.black, 1));
			}

			/**
			 * Plots e^(m·v)/e^m for v from 0.05 to 1, as 20 points joined by 19 lines, with y
			 * flipped so that 1 is the top edge. With m = 1, v = 0.5 and height 300, the value is
			 * about 0.607, which is 181 pixels, so y = 119.
			 */
			public void paint(Graphics g) {
				super.paint(g);
				int x1,y1,x2,y2;
				float v;
				v = 0.05F;
				x1 = (int)(v*this.getWidth());
				y1 = this.getHeight() - (int)((Math.exp(v*CellSurfaceViewer.this.ExpMultiplier)/Math.exp(CellSurfaceViewer.this.ExpMultiplier))*(this.getHeight()));
				x2 = 0;
				y2 = 0;

				for (int i = 1; i < 20; i++) {
					v += 0.05F;
					x2 = (int)(v*this.getWidth());
					y2 = this.getHeight() - (int)((Math.exp(v*CellSurfaceViewer.this.ExpMultiplier)/Math.exp(CellSurfaceViewer.this.ExpMultiplier))*(this.getHeight()));
					g.drawLine(x1,y1,x2,y2);
					x1 = x2;
					y1 = y2;
				}

			}
		}
	}

	/**
	 * Same layout and focus handling as the exponential window, but driving LogMultiplier.
	 */
	private class CellViewerLogControl extends JFrame {
		private LogGraphPanel TheGraph;
		
		public CellViewerLogControl() {
			super("Log Multiplier: " + CellSurfaceViewer.this.LogMultiplier);
			this.setResizable(false);

			JPanel mainPanel = new JPanel();
			mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
			this.setContentPane(mainPanel);

			JPanel multiplierSliderPanel = new JPanel();
			multiplierSliderPanel.setLayout(new BoxLayout(multiplierSliderPanel, BoxLayout.X_AXIS));
			final JSlider multiplierSlider = new JSlider(SwingConstants.HORIZONTAL, 1, 10, (int)LogMultiplier);
			multiplierSlider.setMinorTickSpacing(1);
			multiplierSlider.setMajorTickSpacing(1);
			multiplierSlider.setPaintTicks(true);
			multiplierSlider.setPaintLabels(true);
			multiplierSlider.setSnapToTicks(true);
			multiplierSlider.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent ce) {
					LogMultiplier = multiplierSlider.getValue();
					CellViewerLogControl.this.setTitle("Log Multiplier: " + LogMultiplier);
					TheGraph.repaint();
					SaveThis.paintAll();
				}
			});
			multiplierSliderPanel.add(multiplierSlider);
			mainPanel.add(multiplierSliderPanel);

			TheGraph = new LogGraphPanel();
			TheGraph.setSize(300,300);
			mainPanel.add(TheGraph);

			this.addWindowListener(new WindowAdapter() {
				public void windowLostFocus(WindowEvent we) {
					CellViewerLogControl.this.dispose();
				}
				
				public void windowDeactivated(WindowEvent we) {
					if (!System.getProperty("os.name").startsWith("Mac")) {
						CellViewerLogControl.this.dispose();
					}
				}
			});
			
			this.setSize(300,370);
			this.setVisible(true);
		}

		/**
		 * Shows the logarithmic curve that paintOffScreen applies at the current multiplier.
		 */
		public class LogGraphPanel extends JPanel {
			public LogGraphPanel() {
				this.setBorder(BorderFactory.createLineBorder(Color.black, 1));
			}

			public void paint(Graphics g) {
				super.paint(g);
				int x1,y1,x2,y2;
				float v;
				// Dividing by ln(m)+1 makes the curve reach 1 at v = 1. Points below v = 1/(e·m),
				// where ln(v·m)+1 is negative, fall below the bottom edge; with m = 1 the first
				// point, v = 0.05, gives about -2.0.
				float logDivisor = (float) (Math.log(LogMultiplier) + 1);
				v = 0.05F;
				x1 = (int)(v*this.getWidth());
				y1 = this.getHeight() - (int)((Math.log(v*CellSurfaceViewer.this.LogMultiplier) + 1)/logDivisor*(this.getHeight()));
				x2 = 0;
				y2 = 0;

				for (int i = 1; i < 20; i++) {
					v += 0.05F;
					x2 = (int)(v*this.getWidth());
					y2 = this.getHeight() - (int)((Math.log(v*CellSurfaceViewer.this.LogMultiplier) + 1)/logDivisor*(this.getHeight()));
					g.drawLine(x1,y1,x2,y2);
					x1 = x2;
					y1 = y2;
				}

			}
		}
	}

	/**
	 * Slider window for ThresholdValue, which is shown in the title as a whole percentage.
	 */
	private class CellViewerThresholdControl extends JFrame {
		public CellViewerThresholdControl() {
			super("Threshhold Level: " + (int)(ThresholdValue*100));
			this.setResizable(false);

			JPanel mainPanel = new JPanel();
			mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
			this.setContentPane(mainPanel);

			JPanel thresholdSliderPanel = new JPanel();
			thresholdSliderPanel.setLayout(new BoxLayout(thresholdSliderPanel, BoxLayout.X_AXIS));
			final JSlider thresholdSlider = new JSlider(SwingConstants.HORIZONTAL, 0, 100, (int)(ThresholdValue*100));
			thresholdSlider.setMinorTickSpacing(5);
			thresholdSlider.setMajorTickSpacing(25);
			thresholdSlider.setPaintTicks(true);
			thresholdSlider.setPaintLabels(true);
			thresholdSlider.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent ce) {
					// The slider runs from 0 to 100 and is divided by 100, so 50 gives 0.5.
					ThresholdValue = thresholdSlider.getValue()/100F;
					CellViewerThresholdControl.this.setTitle("Threshhold Level: " + (int)(ThresholdValue*100));
					SaveThis.paintAll();
				}
			});
			thresholdSliderPanel.add(thresholdSlider);
			mainPanel.add(thresholdSliderPanel);

			this.addWindowListener(new WindowAdapter() {
				public void windowLostFocus(WindowEvent we) {
					CellViewerThresholdControl.this.dispose();
				}
				
				public void windowDeactivated(WindowEvent we) {
					if (!System.getProperty("os.name").startsWith("Mac")) {
						CellViewerThresholdControl.this.dispose();
					}
				}
			});
			
			this.setSize(350,70);
			this.setVisible(true);
		}
	}

	/**
	 * Holds the scale slider and the refresh-reject field, both of which write this frame's fields
	 * directly.
	 */
	private class CellViewOptionsPanel extends JFrame {
		public CellViewOptionsPanel() {
			super("Cell View Options");
			this.setResizable(false);

			JPanel mainPanel = new JPanel();
			mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
			this.setContentPane(mainPanel);

			JPanel sizeSliderPanel = new JPanel();
			sizeSliderPanel.setLayout(new BoxLayout(sizeSliderPanel, BoxLayout.X_AXIS));
			JLabel scaleLabel = new JLabel("Scale");
			sizeSliderPanel.add(scaleLabel);
			// Scale runs from 0 to 25 in whole steps; a value of 0 collapses every outline onto
			// the translation point.
			final JSlider sizeSlider = new JSlider(SwingConstants.HORIZONTAL, 0, 25, (int)Scale);
			sizeSlider.setMinorTickSpacing(1);
			sizeSlider.setMajorTickSpacing(5);
			sizeSlider.setPaintTicks(true);
			sizeSlider.setPaintLabels(true);
			sizeSlider.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent ce) {
					// The new outlines are built first, then each row's paint panel is resized to
					// the new row size, then the frame is packed to fit.
					setScaleAndTranslation(sizeSlider.getValue(), Translation);
					Component [] c = MainPanel.getComponents();
					for (int i = 0; i < c.length; i++) {
						if (c[i] instanceof SingleNodeViewerPanel) {
							((SingleNodeViewerPanel)c[i]).resizePanel();
						}
					}
					SaveThis.pack();
				}
			});
			sizeSliderPanel.add(sizeSlider);

			mainPanel.add(sizeSliderPanel);

			JPanel refreshRatePanel = new JPanel();
			refreshRatePanel.setBackground(Color.lightGray);
			refreshRatePanel.setOpaque(true);
			refreshRatePanel.setLayout(new BoxLayout(refreshRatePanel, BoxLayout.X_AXIS));
			JLabel refreshLabel = new JLabel("Refresh Reject Rate: ");
			refreshRatePanel.add(refreshLabel);
			final JTextField refreshRejectJTextField = new JTextField(Float.toString(RefreshReject));
			// Read on Enter and again on focus loss below. Text that does not parse is replaced by
			// the last accepted value.
			refreshRejectJTextField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					try {
						RefreshReject = Float.parseFloat(refreshRejectJTextField.getText());
					} catch (NumberFormatException nfe) {
						refreshRejectJTextField.setText(Float.toString(RefreshReject));
					}
				}
			});
			refreshRejectJTextField.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent fe) {
					try {
						RefreshReject = Float.parseFloat(refreshRejectJTextField.getText());
					} catch (NumberFormatException nfe) {
						refreshRejectJTextField.setText(Float.toString(RefreshReject));
					}
				}
			});
			refreshRatePanel.add(refreshRejectJTextField);
			mainPanel.add(refreshRatePanel);

			this.addWindowListener(new WindowAdapter() {
				// Hidden rather than disposed, so the same window and its settings come back on
				// the next Options pick.
				public void windowLostFocus(WindowEvent we) {
					CellViewOptionsPanel.this.setVisible(false);
				}
				
				public void windowDeactivated(WindowEvent we) {
					if (!System.getProperty("os.name").startsWith("Mac")) {
						CellViewOptionsPanel.this.setVisible(false);
					}
				}
			});
			
			this.pack();

		}
	}

	/**
	 * One row: a node selector, the paint panel, and a column of close, up and down buttons. The
	 * selector and the buttons are left out when SimpleDisplay is set.
	 */
	private class SingleNodeViewerPanel extends JPanel {

		private SingleNodeViewerPaintPanel PaintPanel;
		private JComboBox NodeSelectionBox;
		/**
		 * Shadows the outer SaveThis inside this class, so the button handlers pass this row.
		 */
		private SingleNodeViewerPanel SaveThis = this;
		private NodeTemplate TheNodeTemplate;

		public SingleNodeViewerPanel(NodeTemplate theNodeTemplate) {
			TheNodeTemplate = theNodeTemplate;
			this.setBorder(BorderFactory.createLineBorder(Color.black,1));
			this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			this.setBackground(Color.lightGray);
			PaintPanel = new SingleNodeViewerPaintPanel();
			// Every row shares the outer frame's one node state viewer, and a click picks the cell
			// under the pointer in this panel's coordinates.
			PaintPanel.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent me) {
					int cell = CellSurfaceViewer.this.findCellAt(me.getPoint());
					if (CellSurfaceViewer.this.AttachedNodeStateViewer == null || CellSurfaceViewer.this.AttachedNodeStateViewer.isClosed()) {
						CellSurfaceViewer.this.AttachedNodeStateViewer = new NodeStateViewer(
								CellSurfaceViewer.this.TheModelState,
								CellSurfaceViewer.this.TheMainGui,
								"Node Viewer");
						// Registration with the model state and the main GUI happens only when a
						// new viewer is made.
						CellSurfaceViewer.this.TheModelState.addModelStateChangeListener(CellSurfaceViewer.this.AttachedNodeStateViewer);
						GeneNet.TheMainGui.addInternalFrame(CellSurfaceViewer.this.AttachedNodeStateViewer);
					}
					GeneNet.TheMainGui.showInternalFrame(CellSurfaceViewer.this.AttachedNodeStateViewer);
					// cell is -1 when the click missed every shape; the viewer keeps its cell then.
					if (cell >= 0) {
						CellSurfaceViewer.this.AttachedNodeStateViewer.setCell(cell);
					}
				}
			});
			init();
		}

		private void init() {
			Dimension d;

			if (!SimpleDisplay) {
				d = new Dimension(80,20);
				NodeSelectionBox = new JComboBox();
				NodeSelectionBox.setPreferredSize(d);
				NodeSelectionBox.setMaximumSize(d);
				NodeSelectionBox.setMinimumSize(d);
				NodeSelectionBox.setBackground(Color.lightGray);

				// Lists every node by name and selects the one whose name matches this row's
				// template; if names repeat, the last match stays selected. When the choice
				// changes, the list position is taken as the node index.
				for (int i = 0; i < TheNetwork.getNumNodes(); i++) {
					NodeTemplate node = TheNetwork.getNode(i);
					NodeSelectionBox.addItem(node.getName());
					if (node.getName().equals(TheNodeTemplate.getName())) {
						NodeSelectionBox.setSelectedIndex(i);
					}
				}
				// The listener is added after filling, so the selections made while filling do not
				// swap the template or trigger a redraw.
				NodeSelectionBox.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						int index = SingleNodeViewerPanel.this.NodeSelectionBox.getSelectedIndex();
						SingleNodeViewerPanel.this.TheNodeTemplate = TheNetwork.getNode(index);
						SingleNodeViewerPanel.this.PaintPanel.paintOffScreen(true);
						SingleNodeViewerPanel.this.PaintPanel.repaint();
					}
				});

				this.add(NodeSelectionBox);
			}

			this.add(PaintPanel);

			if (!SimpleDisplay) {
				JPanel p = new JPanel();
				p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
				p.setBorder(BorderFactory.createMatteBorder(0,1,0,0,Color.black));
				p.setBackground(Color.lightGray);

				Icon closeIcon = new ImageIcon("icons/MSECloseIcon.gif");
				JButton closeButton = new JButton(closeIcon);
				// The close icon's size is reused for all three buttons.
				d = new Dimension(closeIcon.getIconWidth(), closeIcon.getIconHeight());
				closeButton.setMaximumSize(d);
				closeButton.setMinimumSize(d);
				closeButton.setPreferredSize(d);
				closeButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						CellSurfaceViewer.this.removeNodeViewerPanel(SingleNodeViewerPanel.this.SaveThis);
					}
				});
				p.add(closeButton);

				JPanel filler = new JPanel();
				filler.setOpaque(false);
				p.add(filler);

				Icon upIcon = new ImageIcon("icons/MSEUpIcon.gif");
				JButton upButton = new JButton(upIcon);
				upButton.setMaximumSize(d);
				upButton.setMinimumSize(d);
				upButton.setPreferredSize(d);
				upButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						CellSurfaceViewer.this.moveViewerPanelUp(SingleNodeViewerPanel.this.SaveThis);
					}
				});
				p.add(upButton);

				Icon downIcon = new ImageIcon("icons/MSEDownIcon.gif");
				JButton downButton = new JButton(downIcon);
				downButton.setMaximumSize(d);
				downButton.setMinimumSize(d);
				downButton.setPreferredSize(d);
				downButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						CellSurfaceViewer.this.moveViewerPanelDown(SingleNodeViewerPanel.this.SaveThis);
					}
				});
				p.add(downButton);

				this.add(p);
			}
		}

		public void reinit() {
			// Drops the current children and builds them again. The paint panel object is kept, so
			// its image and last values survive.
			this.removeAll();
			init();
		}

		public int getNodeIndex() {
			return TheNodeTemplate.getNodeNum();
		}

		public NodeTemplate getNodeTemplate() {
			return TheNodeTemplate;
		}
		
		public SingleNodeViewerPaintPanel getPaintPanel() {
			return PaintPanel;
		}

		public void resizePanel() {
			PaintPanel.resizePanel(SingleNodeViewerPanelDimension);
		}

		private class SingleNodeViewerPaintPanel extends JPanel {
			/**
			 * The mapped value last drawn for each cell, starting at 0, used to skip small
			 * changes.
			 */
			private float [] LastPaintedValues;
			private Image OffScreenImage;
			/**
			 * True while paintOffScreen is drawing into the image.
			 */
			public boolean Redrawing = true;

			public SingleNodeViewerPaintPanel() {
				LastPaintedValues = new float [CellShapeArray.length];
				for (int i = 0; i < CellShapeArray.length; i++) {
					LastPaintedValues[i] = 0;
				}
				// createImage returns null while the panel is not displayable, so the image may
				// stay missing until the first paint creates it.
				this.resizePanel(SingleNodeViewerPanelDimension);
			}

			public void resizePanel(Dimension d) {
				// d is null when this is called before any row size has been derived.
				if (d == null) {
					return;
				}
				// Fixing the minimum, maximum and preferred size keeps BoxLayout from stretching
				// the drawing.
				this.setMaximumSize(d);
				this.setMinimumSize(d);
				this.setPreferredSize(d);
				this.setSize(d);
				OffScreenImage = createImage(d.width, d.height);
				this.paintOffScreen(true);
				this.repaint();
			}

			public void paint(Graphics g) {
				// A missing image, or one whose size no longer matches the panel, is replaced and
				// redrawn in full before copying.
				if (OffScreenImage == null || OffScreenImage.getWidth(this) != this.getWidth() ||
						OffScreenImage.getHeight(this) != this.getHeight()) {
					OffScreenImage = createImage(this.getWidth(), this.getHeight());
					this.paintOffScreen(true);
				}
				// always paint the onscreen image
				if (Redrawing) {
					// While another thread is drawing, yields once and then copies whatever the
					// image holds.
					Thread.yield();
				}
				g.drawImage(OffScreenImage, 0, 0, this);
			}

			/**
			 * Draws this row's node into the off-screen image and returns true when any cell was
			 * drawn. With paintAll false, only cells whose mapped value moved by more than
			 * RefreshReject are drawn. Returns false without drawing when there is no image or no
			 * model state.
			 */
			public boolean paintOffScreen(boolean paintAll) {
				if (OffScreenImage == null) {
					return false;
				}
				
				boolean dirty = false;
				if (TheModelState != null) {
					Redrawing = true;
					Graphics2D g = (Graphics2D) OffScreenImage.getGraphics();
					g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					if (paintAll) {
						g.setColor(Color.lightGray);
						// Full redraws start from a light-grey background, which also wipes bars
						// and outlines left over from the other mode.
						g.fillRect(0,0,this.getWidth(), this.getHeight());
					}
					int red = 0, green = 0, blue = 0;
					for (int i = 0; i < CellShapeArray.length; i++) {
						float v = TheModelState.getCellState(i).getNodeValue(TheNodeTemplate.getNodeNum());
						// Raw values are clamped to 0..1 before mapping, so every map works on
						// that range.
						if (v < 0) {
							v = 0;
						} else if (v > 1) {
							v = 1;
						}
						switch (GraphFunction) {
							case CellSurfaceViewer.GRAPH_FUNCTION_LOG:
								try {
									// Math.log returns -Infinity for 0 rather than throwing, so a
									// zero value reaches the v < 0 branch and maps to 0. With m =
									// 1, v = 0.5 maps to about 0.31.
									v = (float)((Math.log(v*LogMultiplier) + 1)/(Math.log(LogMultiplier) + 1));
									if (v > 1) {
										v = 1;
									} else if (v < 0) {
										v = 0;
									}
								} catch (Exception ex) {
									v = 0;
								}
								break;

							case CellSurfaceViewer.GRAPH_FUNCTION_EXP:
								// The result always lies in (0, 1]: it is 1 at v = 1 and e^-m at v
								// = 0, so with m = 1 a zero value still lights about 37%.
								v = (float)(Math.exp(ExpMultiplier*v)/Math.exp(ExpMultiplier));
								break;

							case CellSurfaceViewer.GRAPH_FUNCTION_THRESH:
								// With ThresholdValue 0.5, a value of exactly 0.5 maps to 0.
								if (v > ThresholdValue) {
									v = 1;
								} else {
									v = 0;
								}
								break;

							// The linear and pseudo-colour maps keep the clamped value as it is.
							default:
								break;
						}
						// skip cells whose value barely changed unless a full repaint is requested
						if (Math.abs(v - LastPaintedValues[i]) <= RefreshReject && !paintAll) {
							continue;
						}
						dirty = true;
						// Stores the mapped value, so the next comparison is made in mapped units.
						// With RefreshReject 0.03125 and 0.50 stored, 0.52 is skipped and 0.54 is
						// drawn.
						LastPaintedValues[i] = v;
						if (GraphFunction == CellSurfaceViewer.GRAPH_FUNCTION_PSUEDO) {
							// Super psuedo color.
							red = (int)((1 - v)*255);
							// Red falls and blue rises with v, while green peaks in the middle: 0
							// gives (255,0,0), 0.5 gives (127,255,127) and 1 gives (0,0,255).
							if (v < .5) {
								green = (int)(v*511);
							} else {
								green = (int)((1-v)*511);
							}
							blue = (int)(v*255);
						} else {
							// Normal coloring
							Color c = TheNodeTemplate.getColor();
							// Scales the node's colour by v, so 0.5 on (200,100,0) gives
							// (100,50,0).
							red = (int)(v*c.getRed());
							green = (int)(v*c.getGreen());
							blue = (int)(v*c.getBlue());
						}
						g.setColor(new Color(red, green, blue));
						if (GraphMode == CellSurfaceViewer.GRAPH_BAR) {
							// a bar as high as the mapped value at the foot of the cell's box; the rest of the box cleared
							Rectangle r = CellShapeArray[i].getBounds();
							// With a box 40 high and v = 0.25, the bar is 10 high at the bottom
							// and the top 30 are cleared; one pixel is left free at each side.
							int h = (int)(v*r.height);
							g.fillRect(r.x + 1, r.y + r.height - h, r.width - 2, h);
							g.setColor(Color.lightGray);
							g.fillRect(r.x + 1, r.y, r.width - 2, r.height - h);
						} else {
							// Cell mode fills the whole outline, which covers whatever that cell
							// showed before.
							g.fillPolygon(CellShapeArray[i]);
						}
					}
					// Cleared only after every cell is done, so paint yields for the whole pass.
					Redrawing = false;
					g.dispose();
				}
				return dirty;
			}
		}
	}

}
