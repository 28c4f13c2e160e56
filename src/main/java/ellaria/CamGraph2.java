/*
 * Draws one or more parameter sets as polygons on a radar chart inside an internal frame, with
 * controls to step through them, hold some on screen or plot them all. setLinesAndLabels fixes one
 * ray per parameter from the first parameter set it sees, and addParameterSet turns each parameter
 * set into a polygon whose radius on each ray comes from the value's place between its bounds.
 * Polygons, colours, names, scores and visibility flags sit in parallel arrays that grow together.
 * setViewIndex is the hub every control goes through: it redraws the off-screen image of
 * PaintPanel and syncs the Hold toggle, combo box and score field. PaintPanel draws in a 1000-unit
 * space centred on the origin and scaled to the panel's smaller side, and its mouse listener
 * inverts that mapping to hit-test the parameter labels.
 */
package ellaria;

import albetra.SuccessList;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JWindow;

import parameters.ParameterSet;

/**
* This is a CamGraph. 
* 
* A CamGraph displays one or more ParameterSets as polygons on
* a Radar chart. Each value is a distance from the origin proportional to the percent
* of the range between its minimum and maximum.
*/
@SuppressWarnings({"rawtypes", "unchecked"})
public class CamGraph2 extends JInternalFrame {
	// Diameter in chart units; its radius of 50 is where a value equal to its lower bound is
	// plotted.
	private static final  int INNER_CIRCLE = 100;
	// Diameter in chart units; its radius of 400 equals 350 + 50, where a value equal to its upper
	// bound is plotted.
	private static final  int OUTER_CIRCLE = 800;
	// Rays reach 20 units past the outer circle, and labels start 10 units beyond the ray ends.
	private static final  int RAY_LENGTH = 420;

	private JPanel MainPanel;
	private PaintPanel ThePaintPanel;
	private JToggleButton HoldButton; 
	private JToggleButton PlotAllButton; 
	private JComboBox ParametersBox;
	private JWindow LabelWindow;
	private Font LabelFont = new Font("Arial", Font.BOLD, 14);
	
	// Index of the graph being viewed; every graph array is indexed by it, and it is kept within
	// their length by the arrow listeners.
	private int ViewIndex = 0;
	// Ray end points in chart units, one per parameter; null until setLinesAndLabels runs, and
	// painting of rays and labels waits on them.
	private int[] XRays;
	private int[] YRays;
	// Label baseline positions, computed lazily by paintOffScreen the first time it runs after the
	// rays exist.
	private int[] XNames;
	private int[] YNames;
	// Hit boxes for the labels in chart units, matched against clicks after the same scale and
	// offset as painting.
	private Rectangle [] ParameterNameAreas;
	private String [] ParameterNames;

	// Parallel per-graph arrays: the same index names one graph in each, and addParameterSet grows
	// all five together.
	private Polygon [] GraphPolygons;
	private boolean [] GraphVisible;
	private Color [] GraphColors;
	private String [] GraphNames;
	private float [] GraphScores;
	
	private SuccessList TheSuccessList;
	private JTextField ScoreJTextField;

/**
* the protoTypeParameterSet is a paramter set that is only used to set the angular location of the
* lines in the graph. If null, it will be set in the first call to addParameterSet.
*/
  public CamGraph2(ParameterSet protoTypeParameterSet) {
		// Title, resizable, closable, maximizable, not iconifiable.
		super("CamGraph",true, true, true, false);

		MainPanel = new JPanel();
		setContentPane(MainPanel);
	  	MainPanel.setLayout(new BoxLayout(MainPanel, BoxLayout.Y_AXIS));
		MainPanel.setBackground(Color.lightGray);
		
		// Paint Panel
		ThePaintPanel = new PaintPanel();
		ThePaintPanel.setBorder( BorderFactory.createMatteBorder(0,0,1,0,Color.black));
		MainPanel.add(ThePaintPanel);
		// No off-screen image exists before the first paint, so this returns at once; paint
		// creates the image and draws the grid itself.
		ThePaintPanel.paintOffScreen(true,false,0); 
		
		// Control Panel 
		JPanel controls = new JPanel();
		controls.setBackground(Color.lightGray);
		controls.setOpaque(true);
	    controls.setLayout(new BoxLayout(controls,BoxLayout.X_AXIS));
	    // The control strip is fixed at 400 by 60, so only the paint panel changes size when the
	    // frame is resized.
	    Dimension controlDim = new Dimension(400,60);
	    controls.setSize(controlDim);
	    controls.setMaximumSize(controlDim);
	    controls.setMinimumSize(controlDim);
	    controls.setPreferredSize(controlDim);
	    MainPanel.add(controls);
	    JPanel leftSide = new JPanel();
		leftSide.setBackground(Color.lightGray);
		leftSide.setOpaque(true);
	    leftSide.setLayout(new BoxLayout(leftSide,BoxLayout.Y_AXIS));
	    controls.add(leftSide);	   
		JPanel p = new JPanel();
		p.setBackground(Color.lightGray);
		p.setOpaque(true);
	 	p.setLayout(new BoxLayout(p,BoxLayout.X_AXIS));
	 	leftSide.add(p);
	 	
		JButton LeftLeftArrow  = new JButton( new ImageIcon("icons/ArrowLeftLeft13.gif"));
	 	LeftLeftArrow.setContentAreaFilled(false);
	 	LeftLeftArrow.setBorderPainted(false);
	 	LeftLeftArrow.setFocusPainted(false);
		LeftLeftArrow.addActionListener(new LeftLeftArrowListener());
		p.add(LeftLeftArrow);
		
		JButton LeftArrow  = new JButton( new ImageIcon("icons/ArrowLeft13.gif"));
		LeftArrow.setContentAreaFilled(false);
		LeftArrow.setBorderPainted(false);
		LeftArrow.setFocusPainted(false);
		LeftArrow.addActionListener(new LeftArrowListener());
		p.add(LeftArrow);
		
		ParametersBox = new JComboBox();
	ParametersBox.setOpaque(false);
	ParametersBox.setFont(new Font("Arial", Font.BOLD, 10));  
	ParametersBox.addActionListener( new ParametersBoxListener());
		p.add(ParametersBox);
		
			JButton RightArrow = new JButton( new ImageIcon("icons/ArrowRight13.gif"));
		RightArrow.setContentAreaFilled(false);
		RightArrow.setBorderPainted(false);
		RightArrow.setFocusPainted(false);
		RightArrow.addActionListener(new RightArrowListener());
		p.add(RightArrow);
		
		JButton RightRightArrow  = new JButton( new ImageIcon("icons/ArrowRightRight13.gif"));
		RightRightArrow.setContentAreaFilled(false);
		RightRightArrow.setBorderPainted(false);
		RightRightArrow.setFocusPainted(false);
		RightRightArrow.addActionListener(new RightRightArrowListener());
		p.add(RightRightArrow);

		p = new JPanel();
		p.setBackground(Color.lightGray);
		p.setOpaque(true);
	 	p.setLayout(new BoxLayout(p,BoxLayout.X_AXIS));
	 	leftSide.add(p);
	 	
		HoldButton  = new JToggleButton("Hold");
		HoldButton.setOpaque(false);
	HoldButton.setFont(new Font("Arial", Font.BOLD, 10));  
	HoldButton.addActionListener(new HoldListener());
		p.add(HoldButton);
		
		PlotAllButton  = new JToggleButton("Plot All");
		PlotAllButton.setOpaque(false);
	PlotAllButton.setFont(new Font("Arial", Font.BOLD, 10));  
	PlotAllButton.addActionListener(new PlotAllListener());
		p.add(PlotAllButton);

		JButton ClearButton  = new JButton("Clear");
		ClearButton.setOpaque(false);
	ClearButton.setFont(new Font("Arial", Font.BOLD, 10));  
	ClearButton.addActionListener(new ClearListener());
		p.add(ClearButton);
	
	
		// Right Side of control panel, the score of the viewed parameter set
		JPanel rightSide = new JPanel();
		rightSide.setBackground(Color.lightGray);
		rightSide.setOpaque(true);
	    rightSide.setLayout(new BoxLayout(rightSide,BoxLayout.Y_AXIS));
	    controls.add(rightSide);
		Dimension labelDim = new Dimension(50,14);
	    p = new JPanel();
		p.setBackground(Color.lightGray);
		p.setOpaque(true);
	 	p.setLayout(new BoxLayout(p,BoxLayout.X_AXIS));
		JLabel l = new JLabel("Score: ");
		l.setHorizontalAlignment(JLabel.RIGHT);
	 	l.setSize(labelDim);
	 	l.setMinimumSize(labelDim);
	 	l.setPreferredSize(labelDim);
		l.setFont(new Font("Arial", Font.BOLD, 10));  
		p.add(l);
	ScoreJTextField = new JTextField();
	ScoreJTextField.setFont(new Font("Arial", Font.PLAIN, 10));  
	ScoreJTextField.setEditable(false);
	p.add( ScoreJTextField );
		rightSide.add(p);
		p = new JPanel();
		p.setBackground(Color.lightGray);
		p.setOpaque(true);
	 	p.setLayout(new BoxLayout(p,BoxLayout.X_AXIS));
		l = new JLabel("High: ");
		l.setHorizontalAlignment(JLabel.RIGHT);
	 	l.setSize(labelDim);
	 	l.setMinimumSize(labelDim);
	 	l.setPreferredSize(labelDim);
		l.setFont(new Font("Arial", Font.BOLD, 10));  
		p.add(l);
		JTextField HighJTextField = new JTextField();
		HighJTextField.setFont(new Font("Arial", Font.PLAIN, 10));  
		p.add( HighJTextField );
		rightSide.add(p);
		p = new JPanel();
		p.setBackground(Color.lightGray);
		p.setOpaque(true);
	 	p.setLayout(new BoxLayout(p,BoxLayout.X_AXIS));
		l = new JLabel("Low: ");
		l.setSize(labelDim);
		l.setHorizontalAlignment(JLabel.RIGHT);
	 	l.setMinimumSize(labelDim);
	 	l.setPreferredSize(labelDim);
		l.setFont(new Font("Arial", Font.BOLD, 10));  
		p.add(l);
		JTextField LowJTextField = new JTextField();
		LowJTextField.setFont(new Font("Arial", Font.PLAIN, 10));  
		p.add( LowJTextField );
		rightSide.add(p);
	
		pack();
		setVisible(true);

		// Without a prototype, the rays and labels are set from the first parameter set passed to
		// addParameterSet.
		if(protoTypeParameterSet != null) setLinesAndLabels(protoTypeParameterSet);
		// One popup window is reused for every label shown by LabelMouseListener.
		LabelWindow = new JWindow ();
  }

	class LeftLeftArrowListener  implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			ViewIndex = 0;
			setViewIndex(ViewIndex);
		}
}

	class LeftArrowListener  implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			// Stepping left stops at graph 0.
			ViewIndex--;
			if(ViewIndex < 0)  ViewIndex = 0;
			setViewIndex(ViewIndex);
		}
}

	class ParametersBoxListener  implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			// getSelectedIndex gives -1 when nothing is selected, which is clamped to 0.
			ViewIndex = ParametersBox.getSelectedIndex();
			if(ViewIndex < 0)  ViewIndex = 0;
			setViewIndex(ViewIndex);
		}
}

 class RightArrowListener  implements ActionListener {
	public void actionPerformed(ActionEvent ae) {
			if(GraphPolygons == null) return;
			ViewIndex++;
			// Stepping right stops at the last graph, so ViewIndex stays a valid index.
			if(ViewIndex == GraphPolygons.length) ViewIndex--;
			setViewIndex(ViewIndex);
		}
}

	class RightRightArrowListener  implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			if(GraphPolygons == null) return;
			ViewIndex = GraphPolygons.length - 1;
			setViewIndex(ViewIndex);
		}
}

	class HoldListener  implements ActionListener {
	public void actionPerformed(ActionEvent ae) {
		if(GraphVisible == null) return;
		// A held graph stays visible after the view moves to another graph, because paintAll draws
		// every visible graph.
		GraphVisible[ViewIndex] = HoldButton.isSelected();
		}
}

	class PlotAllListener  implements ActionListener {
		public void actionPerformed(ActionEvent ae) {	
		// Turning Plot All off hides every graph except the one being viewed.
		if (PlotAllButton.isSelected()) plotAll();
		else {
			clearGraphs();
			setViewIndex(ViewIndex);
		}
	}
	}

	class ClearListener  implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			clearGraphs();
	}
}

	/**
	* Add a name, score pair to the existing graphs, generally called explicitly
	* to render a single band in a graph.
	* This does not clear any existing graphs from being visible. 
	* 	ParameterSet ps the set of parameters to plot.
	* 	String name The name of the graph, e.g., "Gen 0, Successful".
	* 	Color color The color to draw this graph.
*/
  public void addParameterSet(ParameterSet ps, String name, Color color, float score) {
		// The first parameter set fixes the rays when no prototype was given; the repaint clears
		// the grid area.
		if(XRays == null) {
			setLinesAndLabels(ps);
			ThePaintPanel.paintOffScreen(true,false,0); 
		}

	Polygon p = new Polygon();
	double z = 0;
		int n = ps.getNumParams();
		// Points use the same angle steps as the rays, so they fall on them only when this set has
		// as many parameters as the one that set the rays.
		double wedge = Math.PI * 2 / n;
		double theta = 0;
		// Together with the 50 offset, this maps the lower bound to radius 50 (inner circle) and
		// the upper bound to 400 (outer circle).
		double r = 350.0;
		for(int i = 0; i < n; i++)  {
		float v = ps.getValue(i);
		float l = ps.getLowerBound(i);
		float u = ps.getUpperBound(i);
		int m = ps.getVariationMode(i);
		switch(m) {
			case 0: // normal variation mode
				// Linear mapping, e.g. v = 5 with bounds 0 and 10 gives 350*0.5 + 50 = 225.
				z = r*(v - l)/(u - l) + INNER_CIRCLE/2;
			break;
			case 1: // logarithmic variation mode
				// Log mapping, e.g. v = 10 with bounds 1 and 100 gives 350*(ln 10/ln 100) + 50 =
				// 225; values and bounds must be positive.
				z= r*(Math.log(v) - Math.log(l))/(Math.log(u) - Math.log(l))+INNER_CIRCLE/2;
			break;
		}
		// A mode other than 0 or 1 leaves z at the previous parameter's radius, or 0 for the first
		// parameter.
		p.addPoint((int)(z*Math.cos(theta)),(int)(z*Math.sin(theta)));
		theta += wedge;
	}

		// Grow each per-graph array by one and append the new graph.
		if(GraphPolygons != null) {
			Polygon [] temp = new Polygon[GraphPolygons.length+1];
			System.arraycopy(GraphPolygons, 0, temp, 0, temp.length-1);
			temp[temp.length-1 ] = p;
			GraphPolygons = temp;
	
			boolean [] temp2 = new boolean[GraphVisible.length+1];
			System.arraycopy(GraphVisible, 0, temp2, 0, temp2.length-1);
		// A new graph starts visible only while Plot All is on; otherwise it is shown only while
		// it is the viewed graph.
		temp2[temp2.length-1 ] = PlotAllButton.isSelected();
			GraphVisible = temp2;
	
			Color [] temp3 = new Color[GraphColors.length+1];
			System.arraycopy(GraphColors, 0, temp3, 0, temp3.length-1);
			temp3[temp3.length -1 ] = color;
			GraphColors = temp3;
	
			String [] temp4 = new String[GraphNames.length+1];
			System.arraycopy(GraphNames, 0, temp4, 0, temp4.length-1);
			temp4[temp4.length-1 ] = name;
			GraphNames = temp4;

		float [] temp5 = new float[GraphScores.length+1];
			System.arraycopy(GraphScores, 0, temp5, 0, temp5.length-1);
			temp5[temp5.length-1 ] = score;
			GraphScores = temp5;
			// The newly added graph becomes the viewed one.
			ViewIndex = temp.length-1;
		} else {
			GraphPolygons = new Polygon[1]; 
			GraphPolygons[0] = p;

			GraphVisible = new boolean[1];
			GraphVisible[0] = PlotAllButton.isSelected(); 
	
			GraphColors = new Color[1];
			GraphColors[0] = color;

			GraphNames = new String[1];
			GraphNames[0] = name; 

			GraphScores = new float[1];
			GraphScores[0] = score;
		
			ViewIndex = 0;
		}
		// Combo box items are appended in the same order as the graph arrays, so a box index is
		// also a graph index.
		ParametersBox.addItem(GraphNames[ViewIndex]);
		// Needs the arrays already grown, because setViewIndex reads the flag and score at the new
		// index.
		setViewIndex(ViewIndex);
		repaint();
}

	/**
	* Clear all graphs from being plotted.
	*/
  public void clearGraphs() {
		if(GraphVisible == null) return;
	 	int i;
		// Only the flags are cleared; the viewed graph is still drawn, since paintOffScreen always
		// draws ViewIndex.
		for(i = 0; i < GraphVisible.length; i++)  GraphVisible[i] = false;
		PlotAllButton.setSelected(false);
			setViewIndex(ViewIndex);
}  

	/**
	* Cause all the graphs to be plotted.
*/
  public void plotAll() {
		if(GraphVisible == null) return;
		int i;
		// Marking every graph visible also turns the Hold toggle on for the viewed graph when
		// setViewIndex syncs it.
		for(i = 0; i < GraphVisible.length; i++)  GraphVisible[i] = true;	
	setViewIndex(ViewIndex);
}  

	/**
	* Do once for initial data set and set graph line positions and labels.
*/
  public void setLinesAndLabels(ParameterSet ps) {
		int n = ps.getNumParams();
		ParameterNames = new String[n];
		ParameterNameAreas = new Rectangle[n];
		int i;
		for(i = 0; i < n; i++)  {
			// Mode 1 parameters are plotted on a log scale, so their labels get an "ln " prefix.
			if(ps.getVariationMode(i) == 1) {
				ParameterNames[i]  = "ln " + ps.getName(i);
		} else {
				ParameterNames[i] = ps.getName(i);
		}
		}
				XRays = new int[n];
				YRays = new int[n];
	// Rays start on the positive x axis and advance by 2π/n; since screen y grows downward, they
	// run clockwise.
	double wedge = Math.PI * 2 / n;
		double theta = 0;

		for(i = 0; i < n; i++)  {
				XRays[i] = (int)(RAY_LENGTH*Math.cos(theta));
				YRays[i] = (int)(RAY_LENGTH*Math.sin(theta));
			theta += wedge;
	}
	}

	/**
	* Graph this success list and keep track of this success list so that
	* when it is appended we can add the new score.
*/
  public void setSuccessList(SuccessList slist) {
		TheSuccessList = slist;
		ParameterSet ps;
		String name;
		float score;
		// Every entry is appended in red, so afterwards the last entry is the viewed graph.
		for(int i=0; i<TheSuccessList.size(); i++)  {
		ps = TheSuccessList.getParameterSet(i);
		name = TheSuccessList.getName(i);
		score =  TheSuccessList.getScore(i);
		addParameterSet(ps, name, Color.red, score); 
		}
	}

// The index must be within the graph arrays. Before the first addParameterSet it does nothing.
public void setViewIndex(int index) {
		if(GraphVisible == null) return;
		ViewIndex = index;
		// First pass clears the image and draws the grid plus the polygon at index.
		ThePaintPanel.paintOffScreen(true,false,index); 
		// Second pass draws on top, without clearing, every held or plotted graph and the viewed
		// one.
		ThePaintPanel.paintOffScreen(false,true,index);
		ThePaintPanel.repaint();
		// setSelectedIndex can fire ParametersBoxListener, which calls back here with the same
		// index.
		HoldButton.setSelected(GraphVisible[index]);
	ParametersBox.setSelectedIndex(index);
	ScoreJTextField.setText(Float.toString(GraphScores[index]));	
}

	/**
	* Update the display with the last entry of the success list.
	* Generally not called explicitly. 
*/
  public void successListAppended() {
	// Needs setSuccessList to have been called and the list to be non-empty.
	ParameterSet ps = TheSuccessList.getParameterSet(TheSuccessList.size()-1);
	String name =TheSuccessList.getName(TheSuccessList.size()-1);
	float score =  TheSuccessList.getScore(TheSuccessList.size() -1);
	addParameterSet(ps, name, Color.red, score);
    }

public class PaintPanel extends JPanel {
/**
 * 400 by 400 pixels, which draws the 1000-unit chart at a scale of 0.4.
 */
private Dimension DEFAULT_SIZE = new                     
Dimension(OUTER_CIRCLE/2, OUTER_CIRCLE/2);
private Image OffScreenImage;
/**
 * Set while paintOffScreen draws into the image, so paint yields once before copying it.
 */
private boolean Redrawing = false;

class LabelMouseListener extends MouseAdapter {

	public void mousePressed(MouseEvent me) {
 	  if(ParameterNameAreas == null) return;
	Point p = me.getPoint();

		// Recover screen coordinate as in paint method.
		double scale = ( Math.min(getWidth(),getHeight() )/1000.0);
		// Inverts the scale then the 500-unit offset used in painting; on a 400-pixel panel, a
		// click at (200, 200) maps to the chart origin (0, 0).
		p.x = (int)(p.x/scale) - 500;
		p.y = (int)(p.y/scale) - 500;
		
		int i;
		for(i = 0; i < ParameterNameAreas.length; i++)  {
				// Only the first label whose box contains the point is shown.
				if(ParameterNameAreas[i].contains(p))  {
				JLabel l = new JLabel(ParameterNames[i]);
		  		l.setBackground(Color.yellow);
		  		l.setOpaque(true);
		  		l.setBorder(BorderFactory.createLineBorder(Color.black,1));
			LabelWindow.setContentPane(l);
		  		p = PaintPanel.this.getLocationOnScreen();
		  		p.x += me.getX();
		  // The popup is placed at the click in screen coordinates, raised by 14 pixels.
		  p.y += me.getY() - 14;
		  LabelWindow.setLocation(p);
					LabelWindow.show(true);
					LabelWindow.pack();
			return;
	}
		}
	}

	public void mouseReleased(MouseEvent me) {
		// The popup lasts only while the mouse button is held.
		LabelWindow.show(false);
	}
}


  public PaintPanel() {
		setBackground(Color.white); 
		setSize(DEFAULT_SIZE);
		setMinimumSize(DEFAULT_SIZE);
		setPreferredSize(DEFAULT_SIZE);
	addMouseListener(new LabelMouseListener()); 
}

  public void paint(Graphics g) {
		// The image is rebuilt whenever the panel size changes, so the chart rescales to fit.
		if((OffScreenImage == null) || (OffScreenImage.getWidth(this) != getWidth())
    	|| (OffScreenImage.getHeight(this) != getHeight()) ) {
			OffScreenImage = createImage(getWidth(), getHeight());
			// Draws the grid, every visible graph and the viewed graph; the index argument is
			// unused when paintAll is true.
			paintOffScreen(true,true,0);
		}
		if(Redrawing) Thread.yield();
		g.drawImage(OffScreenImage,0,0, this);
}

	/**
	* Paint the offscreen image, then g.drawImage(OffScreenImage,0,0, this);
	* @param paintGrid if true, paint the big circles and rays.
	* @param paintAll if true, paint all visible graphs and the ViewIndex graph, else paint the graph at index
*/
public void paintOffScreen(boolean paintGrid, boolean paintAll, int index) {
		// Does nothing until paint has created the image.
		if (OffScreenImage == null) {
			return;
		}
		Redrawing = true;
		
		Graphics2D g = (Graphics2D) OffScreenImage.getGraphics();
		//Turn on anti-aliasing in the rendering hints
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	
	// Clearing happens only with the grid, so a call without it draws on top of what is there.
	if(paintGrid) {
			g.setColor(Color.white);
	 		g.fillRect(0,0,getWidth(), getHeight());
	}
		// Label positions and their clickable areas are computed once, once the rays are known.
	if(XNames == null && XRays != null) {
		int n = XRays.length;
					XNames = new int[n];
					YNames = new int[n];
		double wedge = Math.PI * 2 / n;
					double theta = 0;
		Graphics2D fg = (Graphics2D) OffScreenImage.getGraphics();
		FontRenderContext frc = fg.getFontRenderContext();
		fg.dispose();
		int i;
		for(i = 0; i < n; i++)  {
				TextLayout tl = new TextLayout(ParameterNames[i], LabelFont, frc);
				double a = 	tl.getAdvance();
			// Shifts the label so its far end points away from the chart: at angle 0 the text
			// starts at the ray end, at π it ends there (offset equals the full advance).
			a = a/2 - Math.cos(theta)*(a/2);
				double b = tl.getAscent() + tl.getDescent();

				// Below the chart (angle π/2) the baseline moves down a full text height so the
				// text sits below the ray; above it (3π/2) the offset is 0.
				b = b/2 + Math.sin(theta)*(b/2);
				XNames[i] = (int)((RAY_LENGTH+a+10)*Math.cos(theta));
			YNames[i] = (int)((RAY_LENGTH+b+10)*Math.sin(theta));
					Rectangle r = new Rectangle();
					r.width = (int)tl.getAdvance();
					r.height = (int)(tl.getAscent() + tl.getDescent());
				r.x = XNames[i];
					// The box rises from the baseline by the text height, matching where
					// drawString puts the text.
					r.y = YNames[i] - r.height;
					ParameterNameAreas[i] = r;
			theta += wedge;
		}
	}

		// Scaling and translation will be done from here to the end of the method.
		double scale = ( Math.min(getWidth(),getHeight() )/1000.0);
	g.scale(scale, scale);
	// Scaling first, then translating by 500 chart units, puts the origin at the centre of a
	// square the size of the smaller side; e.g. 400 pixels gives 0.4 and a centre at (200, 200).
	g.translate(500, 500);
	if(paintGrid) {
					g.setColor(Color.lightGray);
			g.drawOval(-INNER_CIRCLE/2, -INNER_CIRCLE/2, INNER_CIRCLE,INNER_CIRCLE);
			g.drawOval(-OUTER_CIRCLE/2, -OUTER_CIRCLE/2, OUTER_CIRCLE,OUTER_CIRCLE);
			// Painting grid done.

			//
			// Make sure we can proceed to draw the lines and labels.
			if(XRays == null) {
				Redrawing = false;
				g.dispose();
				return;
			}
	
			// Draw rays
	int i;	
			// Rays are drawn only with the grid, so they are painted before any polygon.
			for(i = 0; i < XRays.length; i++)  {
				g.drawLine(0,0,XRays[i],YRays[i]);
			} 
			
			// Draw labels.
			if(ParameterNames != null) {
			g.setFont(LabelFont);
			g.setColor(Color.black);
			for(i = 0; i < ParameterNames.length; i++)
					g.drawString(ParameterNames[i], XNames[i], YNames[i]);
			// Finished drawing labels 
			} 
	}
		// Painting GraphPolygons
	if(GraphPolygons != null) {
		int i; 
		if(paintAll) {
			for(i = 0; i < GraphPolygons.length; i++) {
				// The viewed graph is drawn even when it is not marked visible.
				if((GraphVisible[i] == true) || (i == ViewIndex)) {
								g.setColor(GraphColors[i]); 
					g.draw(GraphPolygons[i]);
					}
			}
	} else { 
					// Only the polygon at index is drawn, so index must be a valid graph index
					// here.
					g.setColor(GraphColors[index]);
			g.draw(GraphPolygons[index]);
		}
	}
     Redrawing = false;
		g.dispose();
	return;
}

} 
}
