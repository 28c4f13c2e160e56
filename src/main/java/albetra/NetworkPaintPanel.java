package albetra;

import affectors.Affector;
import affectors.DecayAff;
import affectors.EnhancerRegionAff;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

import main.AffectorTemplate;
import main.Network;
import main.NodeTemplate;

/**
 * Component to provide display of a network diagram in a NetworkViewer2
 *
 */
public class NetworkPaintPanel extends JPanel
{
	
	/**
	 * Inner class that defines the display and control of graphics associated with an affector
	 * 
	 */
	public class AffectorDisplay extends JPanel
	{
		/** Offset of where the mouse was pressed to start a drag and where the item was originally moved */
		private Point DragOffset;
		/** Height of affectors */
		private int Height = 30;
		/** Flag to indicate whether this affector can be moved with a drag mouse */
		private boolean Moveable = true;
		/** Radius of round affectors */
		private int Radius = 5;
		/** The affector for this display */
		private Affector TheAffector;
		/** The node with which this affector is associated */
		private NodeDisplay TheNodeDisplay;
		/** The affector template associated with the graphical affector */
		private AffectorTemplate TheTemplate;
		/** Map back to this display */
		private AffectorDisplay ThisDisplay = this;
		/** Width of affectors */
		private int Width = 40;
		
		/**
		 * Constructor that sets default sizes based on affector type and iniitalizes 
		 * mouse listeners
		 * @param template The affector template
		 * @param node DisplayNode This affector is associated with
		 */
		public AffectorDisplay(AffectorTemplate template, NodeDisplay node)
		{
			super();
			TheAffector = template.getAffector();
			TheNodeDisplay = node;
			TheTemplate = template;
			// Decay affectors are a fixed 40 x 20 ground symbol and cannot be dragged. They move
			// only together with their node.
			if (TheAffector instanceof DecayAff)
			{
				Width = 40;
				Height = 20;
				Moveable = false;
			}
			else
			{
				// 10 x 10 fits the circle of Radius 5 drawn in paint.
				Width = 10;
				Height = 10;
			}
			addMouseListener(new MouseAdapter()
				{
					public void mousePressed(MouseEvent me)
					{
						DragOffset = me.getPoint();
						// Selecting an affector clears the node selection. The whole panel is
						// repainted so the connection lines change color.
						SelectedAffector = ThisDisplay;
						SelectedNode = null;
						SaveThis.repaint();
						if (Parent != null)
							Parent.displaySelected(ThisDisplay);
					}
					public void mouseReleased(MouseEvent me)	{}
				});
				
			if (Moveable)
				addMouseMotionListener(new MouseMotionAdapter()
					{
						public void mouseDragged(MouseEvent me)
						{
							Point p = getLocation();
							setLocation(p.x + me.getX() - DragOffset.x, p.y + me.getY() - DragOffset.y);
							SaveThis.repaint();
						}
					});
			setOpaque(false);
			setSize(Width, Height);
		}
		
		/**
		 * Return whether an arrowHead should be painted as part of this affector
		 * @return boolean Flag whether an arrowhead should be drawn
		 */
		private boolean hasArrowHead()
		{
			if (TheAffector instanceof DecayAff)
				return false;
			return true;
		}
		
		/**
		 * Return the affector for this display
		 * @return Affector Affector for this display
		 */
		private Affector getAffector()
		{
			return TheAffector;
		}
		
		/**
		 * Return the affector template for this display
		 * @return AffectorTemplate AffectorTemplate for this display
		 */
		public AffectorTemplate getAffectorTemplate()
		{
			return TheTemplate;
		}
		
		/**
		 * Return the center point for this affector
		 * @return Point Center point
		 */
		private Point getCenter()
		{
			if (TheAffector instanceof DecayAff)
				return new Point(getX() + 20, getY() + 14);
			return new Point(getX() + Width/2, getY() + Height/2);
		}
		
		/**
		 * Return where a line from this affector to a given point would cross the affector
		 * @param p Point to find line between this affector and
		 * @return Point Intersection of line between this affector and given point
		 */
		private Point getIntersection(Point p)
		{
			// Decay affectors attach at the top of their ground symbol, the same point getCenter
			// returns and paint draws from at (20, 14).
			if (TheAffector instanceof DecayAff)
				return new Point(getX() + 20, getY() + 14);
			
			Point q = new Point();
			Point c = getCenter();
			// theta points from p to the center. Stepping back by Radius gives the point on the
			// circle facing p. For example, with p directly to the right of the center, theta is
			// pi and q.x is c.x + 5.
			double theta = Math.atan2(c.y - p.y, c.x - p.x);
			q.x = (int) (c.x - Math.cos(theta) * Radius);
			q.y = (int) (c.y- Math.sin(theta) * Radius);
			return q;
		}
		
		/**
		 * Return the node for this affector
		 * @return NodeDisplay Node for this affector
		 */
		public NodeDisplay getNodeDisplay()
		{
			return TheNodeDisplay;
		}
		
		/**
		 * Paint the affector
		 * @param graphics Graphics object to paint to
		 */
		public void paint(Graphics graphics)
		{
			Graphics2D g = (Graphics2D) graphics;
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			if (ThisDisplay == SelectedAffector)
				g.setColor(AffectorSelectedColor);
			else if (TheNodeDisplay == SelectedNode)
				g.setColor(LineSelectedIncomingColor);
			else
				g.setColor(AffectorColor);
			if (TheAffector instanceof DecayAff)
			{
				g.drawLine(20, 14, 20, 20);
				g.drawLine(12, 14, 28, 14);
				g.drawLine(15, 16, 25, 16);
				g.drawLine(17, 18, 23, 18);
			}
			else if (TheTemplate.getNodeNames() == null)
				g.fillRect(0, 0, 6, 6);
			else
				g.fillOval(Width/2-Radius,Height/2-Radius,Radius*2,Radius*2);
		}
	}
	
	
	/**
	 * Draggable panel for one network node. It draws through an off-screen image that
	 * paintOffScreen refreshes, and dragging it carries its associated affector displays along.
	 */
	public class NodeDisplay extends JPanel
	{
		/** List of associated affector displays */
		private Vector AffectorDisplays;
		/** Offset of where the mouse was pressed to start a drag */
		private Point DragOffset;
		/** Height of node */
		private float Height = 30;
		/** Last value painted on screen */
		private float LastPaintedValue = 0;
		/** Name of node */
		private String Name = null;
		/** Shape of node */
		private Shape NodeShape;
		/** Off screen image to paint on */
		private Image OffScreenImage;
		/** Flag to indicate that repainting is reserved */
		private boolean Redrawing = false;
		/** Location of text within node */
		private Point TextLocation = null;
		/** The node template */
		private NodeTemplate TheNodeTemplate;
		/** Map back to this object */
		private NodeDisplay ThisDisplay = this;
		/** Type of node */
		private int Type;
		/** Width of node */
		private float Width = 40;
		
		//-------------------------------------------------------------------------
		/**
		 * Constructor for node display
		 * @param node NodeTemplate For this display
		 */
		public NodeDisplay(NodeTemplate node)
		{
			super();
			AffectorDisplays = new Vector();
			Name = node.getName();
			Type = node.getType();
			TheNodeTemplate = node;
			// shape and size depend on the node type
			switch (Type)
			{
				case 1 :
					{
						Height = 30;
						Width = 40;
						NodeShape = new Ellipse2D.Float(0, 0, Width, Height);
						break;
					}
				case 2 :
					{
						Height = 30;
						Width = 40;
						NodeShape = new RoundRectangle2D.Float(0, 0, Width, Height, 10, 10);
						break;
					}
				case 3 :
					{
						Height = 40;
						Width = 40;
						NodeShape = new Polygon();
						((Polygon)NodeShape).addPoint(20, 0);
						((Polygon)NodeShape).addPoint(40, 20);
						((Polygon)NodeShape).addPoint(20, 40);
						((Polygon)NodeShape).addPoint(0, 20);
						((Polygon)NodeShape).addPoint(20, 0);
						break;
					}
				case 4 :
					{
						Height = 20;
						Width = 40;
						NodeShape = new Polygon();
						((Polygon)NodeShape).addPoint(20, 0);
						((Polygon)NodeShape).addPoint(40, 10);
						((Polygon)NodeShape).addPoint(20, 20);
						((Polygon)NodeShape).addPoint(0, 10);
						((Polygon)NodeShape).addPoint(20, 0);
						break;
					}
			}
			// Component.createImage returns null while the panel is not yet displayable. paint
			// creates the image on first use in that case, at the +1 size that matches setSize.
			OffScreenImage = createImage((int) Width, (int) Height);
			addMouseListener(new MouseAdapter()
				{
					public void mousePressed(MouseEvent me)
					{
						DragOffset = me.getPoint();
						SelectedNode = ThisDisplay;
						SelectedAffector = null;
						SaveThis.repaint();
						if (Parent != null)
							Parent.displaySelected(ThisDisplay);
					}
					public void mouseReleased(MouseEvent me)	{}
				});
			addMouseMotionListener(new MouseMotionAdapter()
				{
					public void mouseDragged(MouseEvent me)
					{
						// The location is read before moving, so the node's new location minus p
						// below is the displacement of this drag event alone.
						Point p = getLocation();
						// DragOffset is where inside the component the press happened, so the
						// grabbed point stays under the cursor.
						setLocation(p.x + me.getX() - DragOffset.x, p.y + me.getY() - DragOffset.y);
						
						//move any associated moveable affectors
						Enumeration e = getAffectorDisplays();
						while (e.hasMoreElements())
						{
							AffectorDisplay ad = (AffectorDisplay) e.nextElement();
							Affector affector = ad.getAffector();
							Point q = getNodeShift(affector, getLocation().x -p.x, getLocation().y -p.y);
							ad.setLocation(ad.getX() + q.x, ad.getY() + q.y);
						}
						
						SaveThis.repaint();
					}
				});
			// The extra pixel in each direction leaves room for the outline stroked on the right
			// and bottom edges of the shape.
			setSize((int)Width + 1, (int)Height + 1);
			setOpaque(false);
		}
		
		/**
		 * Associate an AffectorDisplay with this node
		 * @param ad AffectorDisplay Display of associated affector
		 */
		public void addAffectorDisplay(AffectorDisplay ad)
		{
			AffectorDisplays.add(ad);
		}
		
		/**
		 * Return the associated affectors
		 * @return Enumeration List of associated AffectorDisplays
		 */
		public Enumeration getAffectorDisplays()
		{
			return AffectorDisplays.elements();
		}
		
		/**
		 * Return the center point of node
		 * @return Point Center point
		 */
		private Point getCenter()
		{
			return new Point((int)(getX() + Width/2), (int)(getY() + Height/2));
		}
		
		/**
		 * Return the point where a line between the center of this node and a given point
		 * meets the node's border
		 * @param p Point to find intersection of line to node with node's border
		 * @return Point Location of node intersection
		 */
		private Point getIntersection(Point p)
		{
			// Check if supplied point is within node
			if (NodeShape.contains(p.x-getX(), p.y-getY()))
				return p;
				
			Point c = new Point((int)(getX() + Width/2), (int)(getY() + Height/2));
			double dl = 0;
			double x = 0;
			double y = 0;
			double s = 1;
			
			
			// Line from p toward the center, as y = m*x + b. It is used only when the two x values
			// differ, so the slope is finite; otherwise the vertical branch below handles it.
			if (p.x != c.x)	// there will be a y coordinate intercept
			{
				double m = (double)(p.y - c.y)/(p.x - c.x);
				double b = p.y - m*p.x;
				
				// Binary search along the line between the given point
				// and the node's center to find the border
				double dh = Math.sqrt(Math.pow(p.x-c.x,2) + Math.pow(p.y-c.y,2));
				dl = 0;
				// d is the distance from p along the line toward the center. dl (at p, outside the
				// shape) and dh (at the center) bracket the border, and each step halves the gap
				// until it is at most one pixel.
				double d = dh/2;
				
				while (!((dh-dl) <= 1)) // resolution not less than or equal to 1 pixel
				{
					// d/sqrt(1+m*m) is the x part of a step of length d along slope m. Its sign
					// depends on which side of the center p lies, so the step always moves toward
					// the center.
					if (p.x < c.x)
						x = d/Math.sqrt(1+m*m)+p.x;
					else
						x = -d/Math.sqrt(1+m*m)+p.x;
					y = m*x + b;
					// NodeShape is in the node's own coordinates, so panel coordinates are shifted
					// by the node's location before testing.
					if (NodeShape.contains(x-getX(), y-getY()))
						dh = d;
					else
						dl =d;
					d = (dh+dl)/2;
				}
				
				// Backs off 1.5 pixels toward p so the returned point sits just outside the
				// border. Connection lines are painted after the child panels, and this keeps them
				// from drawing over the node's outline.
				d = d-1.5;
				if (p.x < c.x)
					x = d/Math.sqrt(1+m*m)+p.x;
				else
					x = -d/Math.sqrt(1+m*m)+p.x;
				y = m*x + b;
				return new Point((int)x, (int)y);
			}
			else	// no y intercept
			{
				double dh = Math.abs(p.y-c.y);
				// s is +1 or -1, the sign of p.y - c.y, so p.y - s*d steps from p toward the
				// center.
				s = dh/(p.y-c.y);
				double d = dh/2;
				while (!((dh-dl) <= 1)) // resolution not less than or equal to 1 pixel
				{
					y = p.y-s*d;
					if (NodeShape.contains(p.x-getX(), y-getY()))
						dh = d;
					else
						dl =d;
					d = (dh+dl)/2;
				}
				d = d-1.5;
				y = p.y-s*d;
				return new Point(p.x, (int)y);
			}
			
		}
		
		/**
		 * When a node is dragged, detemine how assoicated moveable affectors should be moved
		 * @param affector Affector to move
		 * @param offsetX int Change in X from original point
		 * @param offsetY int Change in Y from original point
		 * @return Point Shift to apply to the associated affector (actual move must be done by caller)
		 */
		public Point getNodeShift(Affector affector, int offsetX, int offsetY)
		{
			Point p = new Point();
			if (affector instanceof DecayAff)
			{
				p.x = offsetX;
				p.y = offsetY;
			}
			else
			{
				// Non-decay affectors follow the node by half its displacement, with each
				// component truncated toward zero. A drag of (10, 0) shifts them (5, 0), while a
				// one-pixel step shifts them not at all. Decay affectors move the full offset,
				// because they are not draggable themselves.
				double d = Math.sqrt(Math.pow(offsetX,2)+Math.pow(offsetY,2));
				double theta = Math.atan2(offsetY, offsetX);
				p.x = (int)(Math.cos(theta)*d/2);
				p.y = (int)(Math.sin(theta)*d/2);
			}
			return p;
		}
		
		/**
		 * Take the template's name and colour again, also while the display is hidden
		 */
		public void nodeTemplateChanged()
		{
			Name = TheNodeTemplate.getName();
			TextLocation = null;
			paintOffScreen(true);
			repaint();
		}
		
		/**
		 * Return the node template associated with this node display
		 * @return NodeTemplate The node template
		 */
		public NodeTemplate getNodeTemplate()
		{
			return TheNodeTemplate;
		}
		
		/**
		 * Paint the node based on its shape and expression value,
		 * by either painting offscreen if the expression state has changed or
		 * painting the appropriate offscreen image
		 * @param g Graphics object to paint on
		 */
		public void paint(Graphics g)
		{
			// Create and paint the off screen image on first use
			if (OffScreenImage == null)
			{
				OffScreenImage = createImage((int) Width + 1, (int) Height + 1);
				paintOffScreen(true);
			}
			// Yields once if an off-screen repaint is in progress. The image is drawn either way.
			if (Redrawing)
				Thread.yield();
			g.drawImage(OffScreenImage, 0, 0, this);
		}
		
		/**
		 * Paint the node offscreen
		 * @param forcePaint boolean If true, force a paint even if the change in expression is small
		 * @return true if a repaint actually occured
		 */
		public boolean paintOffScreen(boolean forcePaint)
		{
			int red=0, green=0, blue=0;
			Redrawing = true;
			boolean dirty = false;
			
			if (OffScreenImage == null)
				OffScreenImage = createImage((int) Width + 1, (int) Height + 1);
			Graphics2D g = (Graphics2D) OffScreenImage.getGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// The off-screen image is reused between paints. Only a forced paint clears it;
			// otherwise the new fill of the same shape covers the old one.
			if (forcePaint)
			{
				// start with a white blank slate to eliminate connection lines
				g.setColor(Color.white);
				g.fillRect(0, 0, (int) Width + 1, (int) Height + 1);
			}
			if (Parent.getActiveDisplayMode())
			{
				Color c = TheNodeTemplate.getColor();
				float v = SelectedCellState.getNodeValue(TheNodeTemplate.getNodeNum());
				    
				// make sure the cell state is within logical bounds
				
				if (v < 0)
					v = 0;
				else if (v > 1)
					v = 1;
				
				// modify the cell state as determined by the currently appropriate graph function
				switch (GraphFunction)
				{
					case LOGARITHMIC:
					{
						try
						{
              // Maps v to (ln(v*L) + 1) / (ln L + 1). With L = 10 and v = 0.1 this gives 1 /
              // 3.303, about 0.303. For v = 0, Math.log returns negative infinity rather than
              // throwing, and the clamp below turns that into 0.
              v = (float) ((Math.log(v * LogMultiplier) + 1.0) / (Math.log(LogMultiplier) + 1));
						  if (v > 1)
						    v = 1;
						  else if (v < 0)
						    v = 0;
						}
						catch (Exception e)
						{
							v = 0;
						}
						break;
					}
					case THRESHOLDED:
					{
						// Strictly greater, so a value equal to the threshold shows as 0.
						if (v > ThresholdValue)
				 			v = 1;
				 		else
				 			v = 0;
					 	break;
					}
					case EXPONENTIAL:
					{
            // Equal to e^(k*(v-1)). v = 1 maps to 1, and v = 0 maps to e^-k, for example 0.368
            // when k = 1, so even zero expression keeps some color.
            v = (float) ((Math.exp(ExpMultiplier * v) / Math.exp(ExpMultiplier)) );
  					break;
					}
				}
				
				// repaint only if forced or the change in expression state exceeds the refresh threshold
				if (forcePaint || Math.abs(v - LastPaintedValue) > Parent.RefreshReject)
				{
					LastPaintedValue = v;
					if (GraphFunction == PSEUDO_COLOR)
					{
						// PSEUDO_COLOR is not in the switch above, so v is used as clamped. It runs
						// from red at v = 0 (255, 0, 0), through (127, 255, 127) at v = 0.5, to
						// blue at v = 1 (0, 0, 255). Green peaks at 0.5 * 511, which truncates to
						// 255.
						red = (int)((1-v) * 255);
						if (v < 0.5)
							green = (int)(v * 511);
						else
							green = (int)((1-v) * 511);
						blue = (int)(v*255);
					}
					else
					{
					 
						// The template color is scaled by v, so v = 0 is black. That is why the
						// name is drawn in white in active display mode.
						red = (int) (v * c.getRed());
						green = (int) (v * c.getGreen());
		 				blue = (int) (v * c.getBlue());
		 				
		 			}
		 			g.setColor(new Color(red, green, blue));
					g.fill(NodeShape);
					g.setColor(NodeBorderColor);
					g.draw(NodeShape);
					dirty = true;
				}
			}
			else
			{
				if (SelectedNode == ThisDisplay)
				{
					g.setColor(NodeSelectedColor);
					g.fill(NodeShape);
				}
				g.setColor(NodeBorderColor);
				g.draw(NodeShape);
				dirty = true;
			}
			
			// Add node name to center of node
			if (TextLocation == null)
			{
				TextLocation = new Point();
				FontMetrics fm = g.getFontMetrics();
				// Computed once from the first Graphics' font metrics and then reused. For
				// example, with Height 30, ascent 12 and descent 3, the baseline y is 22.
				TextLocation.x = (int) ((Width-fm.stringWidth(Name))/2.0);
				TextLocation.y = (int) ((Height + fm.getAscent() + fm.getDescent())/2.0);
			}
			// The name is redrawn whenever the shape was refilled, because the fill covers the old
			// text.
			if (dirty)
			{
				if (Parent.getActiveDisplayMode())
					g.setColor(Color.white);
				else
					g.setColor(Color.black);
				g.drawString(Name, TextLocation.x, TextLocation.y);
			}
			
			g.dispose();
			Redrawing = false;
			
			return dirty;
		}
	}
	
	/** Color of normal affectors */
	private Color AffectorColor = Color.gray;		
	/** List of all affector displays */
	private AffectorDisplay[] AffectorDisplays = new AffectorDisplay[0];	
	/** Hashtable of affector template, affector display pairs for affector lookup from affector template */
	private Hashtable AffectorDisplaysHashtable;
	/** Color of selected affectors */
	private Color AffectorSelectedColor = Color.green;
	/** Arrow head associated with non-decay affectors */
	private Polygon ArrowHead;		
	/** Radii of the default circular node layout */
	private Dimension DefaultDiagramDimension = new Dimension(180, 180);
	/** Center of the default circular node layout */
	private Point DefaultDiagramOffset = new Point(210, 210);
	/** Center of Diagram */
	private Point DiagramCenter;
	/** Multiplier for the exponential graph function */
	private float ExpMultiplier = (float) 1.0;
	/** Color of incoming lines to non-selected node */
	private Color LineIncomingColor = Color.gray;
	/** Color of lines to selected nodes */
	private Color LineSelectedIncomingColor = Color.cyan;
	/** Color of outgoing lines from non-selected node */
	private Color LineOutgoingColor = Color.gray;
	/** Color of lines from selected node */
	private Color LineSelectedOutgoingColor = Color.green;

	/** Multiplier for the logarithmic graph function */
	private float LogMultiplier = (float) 1.0;
	/** Graph function used to map expression values to colors */
	private int GraphFunction = EXPRESSION_STATE;

	/** Graph function: plain expression state */
	private static final int EXPRESSION_STATE = 0;
	/** Graph function: logarithmic */
	private static final int LOGARITHMIC = 1;
	/** Graph function: exponential */
	private static final int EXPONENTIAL = 2;
	/** Graph function: thresholded */
	private static final int THRESHOLDED = 3;
	/** Graph function: pseudo color map */
	private static final int PSEUDO_COLOR = 4;
	
	/** List of all node displays */
	private NodeDisplay[] NodeDisplays = new NodeDisplay[0];
	/** Color of outline of node */
	private Color NodeBorderColor = Color.black;
	/** Hashtable of node template, node display pairs for node lookup from node template */
	private Hashtable NodeDisplaysHashtable;
	/** Color of selected node */
	private Color NodeSelectedColor = Color.cyan;
	/** List of all node templates associated with the biological network */
	private NodeTemplate[] NodeTemplates;
	
	/** Convenience reference to parent */
	private NetworkViewer2 Parent;
	/** Insets from the edges of the panel */
  private Insets PaintInsets = new Insets(20,20,20,20);
	/** Reference to this panel for use from the inner classes */
	private JPanel SaveThis = this;
	/** Selected affector */
	private AffectorDisplay SelectedAffector = null;
	/** Cell state whose node values are displayed */
	private CellState SelectedCellState;
	/** Selected node */
	private NodeDisplay SelectedNode = null;
	/** The biological network to diagram */
	private Network TheNetwork = null;
	/** Threshold for the thresholded graph function */
	private float ThresholdValue = (float) 0.5;

	/**
	 * Constructor initializes fields
	 * @param parent NetworkViewer to support
	 */
	public NetworkPaintPanel(NetworkViewer2 parent)
	{
		super();
		setLayout(null);
		setBackground(Color.white);
		ArrowHead = new Polygon();
		ArrowHead.addPoint(0, 0);
		ArrowHead.addPoint(-10, -5);
		ArrowHead.addPoint(-10, 5);
		ArrowHead.addPoint(0, 0);
		Parent = parent;
		addMouseListener(new MouseAdapter()
		{
			// Presses on child nodes and affectors go to their own listeners, so this fires only
			// on empty panel area and clears both selections.
			public void mousePressed(MouseEvent me)
			{
				SelectedAffector = null;
				SelectedNode = null;
				repaint();
				if (Parent != null)
					Parent.displaySelected(null);
			}
		});
	}
	
	/**
	 * Routine to move all NodeDisplays and AffectorDisplays to a default circular configuration
	 */
	public void autoArrange()
	{
		int n = TheNetwork.getNumNodes();
		Point p = new Point();
		
		for (int i=0; i<NodeDisplays.length; i++)
		{
			// Evenly spaced angles on an ellipse with radii 180 centered at (210, 210). These are
			// top-left corners, not centers. With n = 4 the nodes go to (390,210), (210,390),
			// (30,210) and (210,30).
			double theta = i * (2*Math.PI/n);
			p.x = (int) (DefaultDiagramDimension.width * Math.cos(theta)) + DefaultDiagramOffset.x;
			p.y = (int) (DefaultDiagramDimension.height * Math.sin(theta)) + DefaultDiagramOffset.y;
			NodeDisplays[i].setLocation(p);
		}
		for (int i=0; i<AffectorDisplays.length; i++)
			autolocateAffector(AffectorDisplays[i]);
		resizeDisplay();
	}
	
	/**
	 * This heuristic routine finds a resonable place to put an affector based on
	 * the associated node(s). An affector connected to another node is placed beside
	 * the line between the two nodes, offset perpendicular to it
	 * @param ad AffectorDisplay Affector to position
	 */
	private void autolocateAffector(AffectorDisplay ad)
	{
		Point p = new Point(0, 0);
		Affector affector = ad.getAffector();
		AffectorTemplate affectorTemplate = ad.getAffectorTemplate();
		NodeTemplate nt = ad.getNodeDisplay().getNodeTemplate();
		String[] nodeNames = affectorTemplate.getNodeNames();
		NodeDisplay nd = ad.getNodeDisplay();
		NodeDisplay cnd = ad.getNodeDisplay();
		
		try
		{
			if (affector instanceof EnhancerRegionAff)
			{
				System.out.println("Its an enhancer");
				// An enhancer takes its partner node from its own first node name, or else from
				// the first enhancer template that names a node.
				if (nodeNames != null && nodeNames.length > 0)
					cnd = (NodeDisplay) NodeDisplaysHashtable.get(TheNetwork.getNode(nodeNames[0]));
				else // get from enhancers
				{
					boolean done = false;
					Enumeration enhancers = affectorTemplate.getEnhancerTemplates();
					while (!done && enhancers.hasMoreElements())
					{
						AffectorTemplate aTemplate = (AffectorTemplate) enhancers.nextElement();
						if (aTemplate.getNodeNames() != null && aTemplate.getNodeNames().length > 0)
						{
							done = true;
							try 
							{
								cnd = (NodeDisplay) NodeDisplaysHashtable.get(TheNetwork.getNode(aTemplate.getNodeNames()[0]));
							}
							catch (Exception e) {}
						}
					}
					if (!done)
					{	// no connections from enhancer, place it at the node's location
						p = nd.getLocation();
						ad.setLocation(p);
						return;
					}
				}
			}
			else if (affector instanceof DecayAff)
			{
				p = nd.getLocation();
				p.y = p.y + nd.getHeight();
				ad.setLocation(p);
				return;
			}
			else if (nodeNames == null || nodeNames.length == 0 || (nodeNames.length == 1 && nodeNames[0].equals(nt.getName())))
			{
				// use default location for an affector with no connections
				p = nd.getCenter();
				p.x = p.x-ad.getWidth()/2;
				p.y = p.y - nd.getHeight()/2 - 30;
				for (int i=0; i<AffectorDisplays.length; i++)
					if (AffectorDisplays[i] != ad && AffectorDisplays[i].getLocation().equals(p))
						p.y = p.y - ad.getHeight();
				ad.setLocation(p);
				return;
			}
			else
			{
				cnd = (NodeDisplay) NodeDisplaysHashtable.get(TheNetwork.getNode(nodeNames[0]));
				if (nodeNames[0].equals(nt.getName()) && nodeNames.length > 1)
					cnd = (NodeDisplay) NodeDisplaysHashtable.get(TheNetwork.getNode(nodeNames[1]));
			}
			
			// we have an affector that is connected to another node
			int dx = nd.getCenter().x - cnd.getCenter().x;
			int dy = nd.getCenter().y - cnd.getCenter().y;
			// (-dy, dx) is perpendicular to the line between the two node centers.
			int offsetX = -dy;
			int offsetY = dx;
			
			// normalize the perpendicular offset to 25 pixels
			float dist = (float) Math.sqrt(offsetX*offsetX+offsetY*offsetY);
			// Scales the perpendicular to 25 pixels. If both centers coincide, dist is 0, the
			// quotient is NaN, and the cast gives an offset of 0.
			offsetX = (int) (offsetX * 25 / dist);
			offsetY = (int) (offsetY * 25 / dist);
			
			// put affector 60% of the way from the other node to this node plus the normalized offset
			p.x = cnd.getCenter().x + (int) Math.round(dx*0.6) + offsetX;
			p.y = cnd.getCenter().y + (int) Math.round(dy * 0.6) + offsetY;
			
			ad.setLocation(p);
		}
		catch (Exception e)
		{
			System.out.println("Error calculating default affector position " + affectorTemplate.getAffectorName() + ": " + e.toString());
		}
	}
	
	/**
	 * Calculate the center of all nodes in the diagram
	 */
	private void calculateDiagramCenter()
	{
		Point p = new Point(0,0);
		for (int i=0; i<NodeDisplays.length; i++)
		{
			p.x += NodeDisplays[i].getCenter().x;
			p.y += NodeDisplays[i].getCenter().y;
		}
		// A network without nodes has its center at the origin.
		if (NodeDisplays.length > 0)
		{
			p.x /= NodeDisplays.length;
			p.y /= NodeDisplays.length;
		}
		DiagramCenter = p;
	}
	
	/**
	 * Return the color used to indicate a selected affector
	 * @return Color Color of selected affectors
	 */
	public Color getAffectorSelectedColor()
	{
		return AffectorSelectedColor;
	}

	/**
	 * Get the all the displayed nodes
	 * @return NodeDisplay[] Displayed node
	 */
	public NodeDisplay[] getNodeDisplays()
	{
		return NodeDisplays;
	}

	/**
	 * Return the selection color for nodes
	 * @return Color Color used to highlight selected node
	 */
	public Color getNodeSelectedColor()
	{
		return NodeSelectedColor;
	}

	/**
	 * Return the smallest rectangle in which all elements are painted
	 * @return Rectangle Rectangle bounding to all network diagram elements 
	 */
	private Rectangle getPaintingBounds()
	{
		// The running minimums start at 1000, so the returned x and y are never above 1000. w and
		// h hold the largest right and bottom edges and become the width and height at the end.
		int x=1000, y=1000, w=0, h=0;
		Rectangle r = new Rectangle();
		
		for (int i=0; i<NodeDisplays.length; i++)
		{
			r = NodeDisplays[i].getBounds();
			if (r.x < x)
				x = r.x;
			if (r.y < y)
				y = r.y;
			if (r.x + r.width > w)
				w = r.x + r.width;
			if (r.y + r.height > h)
				h = r.y + r.height;
		}
		
		for (int i=0; i<AffectorDisplays.length; i++)
		{
			r = AffectorDisplays[i].getBounds();
			if (r.x < x)
				x = r.x;
			if (r.y < y)
				y = r.y;
			if (r.x + r.width > w)
				w = r.x + r.width;
			if (r.y + r.height > h)
				h = r.y + r.height;
		}
		r.x = x;
		r.y = y;
		r.width = w-x;
		r.height = h-y;
		return r;
	}

	/**
	 * Override default paint method to also paint all incoming and outgoing connections
	 * using appropriate colors, starting and ending link points and arrow heads 
	 * @param g Graphics context to paint to
	 */
	public void paint(Graphics g)
	{
		// The node images are redrawn, so they show the selection and the colour map
		for (int i=0; i<NodeDisplays.length; i++)
			NodeDisplays[i].paintOffScreen(true);
		super.paint(g);
		paintConnections(g);
	}
	
	/**
	 * Paint all incoming connections
	 * @param graphics Graphics context to paint to
 	 */
	private void paintConnections(Graphics graphics)
	{
		Graphics2D g = (Graphics2D) graphics;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		for (int i=0; i<AffectorDisplays.length; i++)
		{
			NodeDisplay nd = AffectorDisplays[i].getNodeDisplay();
			
			// Choose color to display line based on if either the end of
			// the  connection or the node is selected
			if (nd == SelectedNode)
				g.setColor(LineSelectedIncomingColor);
			else if (AffectorDisplays[i] == SelectedAffector)
				g.setColor(AffectorSelectedColor);
			else
				g.setColor(LineIncomingColor);
		
			
			Point adPoint = AffectorDisplays[i].getIntersection(nd.getCenter());
			Point ndPoint = nd.getIntersection(AffectorDisplays[i].getCenter());
			g.drawLine(adPoint.x, adPoint.y, ndPoint.x, ndPoint.y);
			
			// Draw arrowHead on non-decay affectors
			double polar = Math.atan2(ndPoint.y - adPoint.y, ndPoint.x - adPoint.x);
			if (AffectorDisplays[i].hasArrowHead())
			{
				Polygon arrowHead = new Polygon();
				
				arrowHead.addPoint(ndPoint.x, ndPoint.y);
				// Rotates the template triangle (0,0), (-10,-5), (-10,5) by the line's angle. The
				// tip sits at ndPoint, the base lies 10 pixels back along the line, and the base
				// is 5 pixels wide to each side.
				int x = (int) (-10*Math.cos(polar) + 5*Math.sin(polar))+ndPoint.x;
				int y = (int) (-10*Math.sin(polar) - 5*Math.cos(polar))+ndPoint.y;
				arrowHead.addPoint(x,y);
				x = (int) (-10*Math.cos(polar) - 5*Math.sin(polar))+ndPoint.x;
				y = (int) (-10*Math.sin(polar) + 5*Math.cos(polar))+ndPoint.y;
				arrowHead.addPoint(x,y);
				arrowHead.addPoint(ndPoint.x, ndPoint.y);
				g.fill(arrowHead);
			}
			
			// paint outgoing connections
			paintOutgoingConnections(g, AffectorDisplays[i]);
		}
	}
	
	/**
	 *Paint all outgoing connections
	 * @param g Graphics context to paint to
	 */
	private void paintOutgoingConnections(Graphics2D g, AffectorDisplay ad)
	{
		// Outgoing lines go from the affector to every node named in its template. A null list
		// means none.
		String[] nodeNames = ad.getAffectorTemplate().getNodeNames();
		if (nodeNames == null)
			return;
		for (int i=0; i<nodeNames.length; i++)
		{
			try
			{
				NodeDisplay nd = (NodeDisplay) NodeDisplaysHashtable.get(TheNetwork.getNode(nodeNames[i]));
				
				Point adPoint = ad.getIntersection(nd.getCenter());
				Point ndPoint = nd.getIntersection(ad.getCenter());
				
				// Choose color to display line based on if either the end of
				// the  connection or the node is selected
				if (nd == SelectedNode)
					g.setColor(LineSelectedOutgoingColor);
				else if (ad == SelectedAffector)
					g.setColor(AffectorSelectedColor);
				else
					g.setColor(LineOutgoingColor);
				
				g.drawLine(adPoint.x, adPoint.y, ndPoint.x, ndPoint.y);
			}
			catch (Exception e)
			{
				System.out.println("NetworkViewer - Error painting Outgoing connections");
			}
		}
	}
	
	/**
	 * Scale the network display based on the given display size
	 */
	public void resizeDisplay()
	{
		Rectangle r = getPaintingBounds();
		// Scale factors that make the bounds fill the panel inside the insets. For example, a
		// 500-pixel-wide panel has 460 pixels inside the insets, and bounds 230 wide give sx = 2.
		double sx = (double) (getWidth()-PaintInsets.left-PaintInsets.right)/r.width;
		double sy = (double) (getHeight()-PaintInsets.top-PaintInsets.bottom)/r.height;
		// Moving to the origin first makes scaling stretch the diagram from its own corner. The
		// insets are added back after scaling.
		translatePaintingBounds(-r.x, -r.y);
		scalePaintingBounds(sx, sy);
		translatePaintingBounds(PaintInsets.left, PaintInsets.top);
	}
	
	/**
	 * Routine moves every NodeDisplay and AffectorDisplay at a given (x,y) location to
	 * coordinates (sx*x, sy*y)
	 * @param sx double number containing the scale factor for x
	 * @param sy double number containing the scale factor for y
	 */
	private void scalePaintingBounds(double sx, double sy)
	{
		Point p;
		for (int i=0; i<NodeDisplays.length; i++)
		{
			p = NodeDisplays[i].getLocation();
			// Only locations are scaled; component sizes stay the same.
			p.x = (int) (sx*p.x);
			p.y = (int) (sy*p.y);
			NodeDisplays[i].setLocation(p);
		}
		for (int i=0; i<AffectorDisplays.length; i++)
		{
			p = AffectorDisplays[i].getLocation();
			p.x = (int) (sx*p.x);
			p.y = (int) (sy*p.y);
			AffectorDisplays[i].setLocation(p);
		}
	}
	

  public void setAffectorSelectedColor(Color c)
	{
		AffectorSelectedColor = c;
		repaint();
	}
	
  /**
   * Updates the color map settings
   * @param graphFunction int the new graph function value
   * @param expMultiplier a float multiply value for the exponential function
   * @param logMultiplier a float multiply value for the logarithmic function
   * @param thresholdValue a float value to set the threshold value for
   *        the graph when the threshold function is used.
   */
  
  public void setColorMapValues(int graphFunction, float expMultiplier, float logMultiplier, float thresholdValue)
 	{
 		// No repaint happens here. The new mapping applies on the next paintOffScreen.
 		GraphFunction = graphFunction;
 		ExpMultiplier = expMultiplier;
 		LogMultiplier = logMultiplier;
 		ThresholdValue = thresholdValue;
 	}


  /**
   * @param cellState CellState to indicate selected cell's color values
   */
	public void setSelectedCellState(CellState cellState)
	{
		SelectedCellState = cellState;
		return;
	}

	
	
	/**
	 * Associate a network with this diagram and initialize node and affector displays
	 * @param network Network to display
	 */
	public void setNetwork(Network network)
	{
		TheNetwork = network;
	  	
		if (network == null)
		{
			return;
		}
		
		ArrayList listAffectorDisplays = new ArrayList();
		AffectorDisplaysHashtable = new Hashtable();
		NodeDisplays = new NodeDisplay[network.numNodes];
		NodeDisplaysHashtable = new Hashtable();
		NodeTemplates = new NodeTemplate[network.numNodes];
		
		// create node and affector displays
		int i=0;
		int x=0, y=0;
		for (Enumeration nodes_enum = network.getNodes().elements(); nodes_enum.hasMoreElements();)
		{
			NodeTemplates[i] = (NodeTemplate) nodes_enum.nextElement();
			NodeDisplays[i] = new NodeDisplay(NodeTemplates[i]);
			NodeDisplaysHashtable.put(NodeTemplates[i], NodeDisplays[i]);
			
			// position node as default
			if (NodeTemplates[i].getXPos() == -10000)
			{
				double theta = i * (2*Math.PI/network.getNumNodes());
				x = (int) (DefaultDiagramDimension.width * Math.cos(theta)) + DefaultDiagramOffset.x;
				y = (int) (DefaultDiagramDimension.height * Math.sin(theta)) + DefaultDiagramOffset.y;
			}
			else
			{  // use previously saved location
				x = NodeTemplates[i].getXPos();
				y = NodeTemplates[i].getYPos();
			}	
			// Nodes are added before any affector. Swing paints children from last to first, so
			// nodes end up on top and receive mouse presses where they overlap affectors.
			add(NodeDisplays[i]);
			NodeDisplays[i].setLocation(x, y);
			
			// create affector display
			for (Enumeration affector_enum = NodeTemplates[i].getAffectors().elements(); affector_enum.hasMoreElements();)
			{
				AffectorTemplate aTemplate = (AffectorTemplate) affector_enum.nextElement();
				Affector affector = aTemplate.getAffector();
				AffectorDisplay affectorDisplay; 
				if (affector instanceof EnhancerRegionAff)
				{
					// An enhancer region itself gets no display. Each of its enhancer templates
					// gets one, attached to this node.
					Enumeration enhancer_enum = aTemplate.getEnhancerTemplates();
					while (enhancer_enum.hasMoreElements())
					{
						aTemplate = (AffectorTemplate) enhancer_enum.nextElement();
						affectorDisplay = new AffectorDisplay(aTemplate, NodeDisplays[i]);
						listAffectorDisplays.add(affectorDisplay);
						AffectorDisplaysHashtable.put(aTemplate, affectorDisplay);
						NodeDisplays[i].addAffectorDisplay(affectorDisplay);
					}
				}
				else
				{
					affectorDisplay = new AffectorDisplay(aTemplate, NodeDisplays[i]);
					listAffectorDisplays.add(affectorDisplay);
					AffectorDisplaysHashtable.put(aTemplate, affectorDisplay);
					NodeDisplays[i].addAffectorDisplay(affectorDisplay);
				}
				
			}
			i++;
		}
		// Runs after every node has been placed.
		calculateDiagramCenter();
		
		AffectorDisplays = (AffectorDisplay[]) listAffectorDisplays.toArray(new AffectorDisplay[0]);
		for (int j=0; j<AffectorDisplays.length; j++)
			add(AffectorDisplays[j]);
			
		// Set the location of the Affector
		for (int j=0; j<NodeDisplays.length; j++)
		{
			Enumeration affector_enum = NodeDisplays[j].getAffectorDisplays();
			while (affector_enum.hasMoreElements())
				{
					AffectorDisplay display= (AffectorDisplay)affector_enum.nextElement();
					AffectorTemplate aTemplate = display.getAffectorTemplate();
					// A negative X marks an affector with no saved position.
					if (aTemplate.getIntersectX() < 0)
					{
						autolocateAffector(display);
					}	
					else 
						display.setLocation(aTemplate.getIntersectX(),aTemplate.getIntersectY());
				}
		}
		
		// resize display
		Rectangle bounds = getPaintingBounds();
		// Shifts the diagram so its top-left corner sits at the insets. The panel size is then set
		// to the diagram bounds plus the insets.
		translatePaintingBounds(-bounds.x + PaintInsets.left, -bounds.y+PaintInsets.bottom);
		Dimension d = new Dimension(bounds.width + PaintInsets.left + PaintInsets.right, bounds.height + PaintInsets.bottom + PaintInsets.top);
		setSize(d);
		
	}
	
	/**
	 * Set the color used to indicate a selected node
	 * @param c Color to highlight selected node
	 */
	public void setNodeSelectedColor(Color c)
	{
		NodeSelectedColor = c;
		repaint();
	}
	
	/**
	 * Routine moves every NodeDisplay and AffectorDisplay at a given (x,y) location to
	 * coordinates (x+dx, y+dy)
	 * @param dx int number containing the change in x
	 * @param dy in number continaing the change in y
	 */
	private void translatePaintingBounds(int dx, int dy)
	{
		Point p;
		for (int i=0; i<NodeDisplays.length; i++)
		{
			p = NodeDisplays[i].getLocation();
			p.translate(dx, dy);
			NodeDisplays[i].setLocation(p);
		}
		for (int i=0; i<AffectorDisplays.length; i++)
		{
			p = AffectorDisplays[i].getLocation();
			p.translate(dx, dy);
			AffectorDisplays[i].setLocation(p);
		}
	}
}
