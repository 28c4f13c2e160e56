package albetra;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import main.AffectorTemplate;
import main.GeneNet;
import main.NodeTemplate;

public class NodeStateViewer
	extends JInternalFrame
	implements ModelStateChangeListener, GuiInterface
{

	private int				  CellIndex     = 0;
	private CellPaintPanel	  TheCellPaintPanel;
	private Dimension		  CellPaintPanelDimension;	// size of panel to paint cells.
	private Polygon[]		  CellShapeArray;
	private JPanel			  MainPanel;
	private NodePanel[]		  NodePanels;
	private NodeStateViewer	  SaveThis		= this;
	private double			  Scale			= 5.0;
	private Timer			  SliderDeathTimer	= null;	// used to hide slider if it isn't pressed
														// within a few seconds.
	private JWindow			  SliderWindow			= null;	// used to display slider when icon is clicked.
	private MainGui			  TheMainGui;
	private ModelState		  TheModelState;
	private Point			  Translation   = new Point( 5, 5 );

	//######################################
	//# constructor
	//######################################
	public NodeStateViewer(
		ModelState theModelState, MainGui theMainGUI, String title
		)
	{
		super( title, true, true, true, true );

		TheModelState = theModelState;
		TheMainGui = theMainGUI;
		MainPanel = new JPanel();
		MainPanel.setLayout( new BoxLayout( MainPanel, BoxLayout.Y_AXIS ) );
		MainPanel.setBackground( Color.lightGray );
		setContentPane( MainPanel );

		// The shapes are built once, from the model present at construction. setModelState does
		// not rebuild them, so painting and hit-testing keep this geometry.
		CellShapeArray = new Polygon[theModelState.getNumberOfCells()];

		// Calculate the Cell Shapes.
		for ( int i = 0; i < theModelState.getNumberOfCells(); i++ )
		{
			Polygon p = theModelState.getModel().cells[i].getCellShape();
			Polygon q = new Polygon();
			for ( int n = 0; n < p.npoints; n++ )
			{
				// Model coordinates are scaled by 5 and shifted by (5, 5). A model point (10, 4)
				// becomes (55, 25) in panel pixels.
				q.addPoint(
					(int)(p.xpoints[n] * Scale + Translation.x),
					(int)(p.ypoints[n] * Scale + Translation.y)
					);
			}
			CellShapeArray[i] = q;
		}

		// figure out how big the cell panel must be to view all the cells.
		double maxX = 0;
		double maxY = 0;
		for ( int i = 0; i < CellShapeArray.length; i++ )
		{
			Rectangle2D rect = CellShapeArray[i].getBounds2D();
			if ( rect.getX() + rect.getWidth() > maxX )
				maxX = rect.getX() + rect.getWidth();
			if ( rect.getY() + rect.getHeight() > maxY )
				maxY = rect.getY() + rect.getHeight();
		}
		// The panel is sized to the farthest shape edge plus a margin of 20 horizontally and 4
		// vertically. A right edge at 305 gives a width of 325.
		CellPaintPanelDimension =
			new Dimension( (int)maxX + 20, (int)maxY + 4 );

		//Cell Paint Panel
		TheCellPaintPanel = new CellPaintPanel();
		MainPanel.add( TheCellPaintPanel );

		JPanel nodeListPanel = new JPanel();
		nodeListPanel.setLayout( new BoxLayout( nodeListPanel, BoxLayout.Y_AXIS ) );
		NodeTemplate[] nodes = TheModelState.getNodeTemplates();
		NodePanels = new NodePanel[nodes.length];
		for ( int i = 0; i < nodes.length; i++ )
		{
			//	create a display line for each node.
			NodePanels[i] = new NodePanel( nodes[i] );
			nodeListPanel.add( NodePanels[i] );
		}

		// put the NodePanel list inside a Scroll Pane.
		JScrollPane scrollPane = new JScrollPane( nodeListPanel );
		MainPanel.add( scrollPane );

		// add a listener for when the window is closed.
		addInternalFrameListener(
			new InternalFrameAdapter()
			{
				public void internalFrameClosing( InternalFrameEvent ife )
				{
					close();
				}
			}
		);

		//
		//set up the window size and show it
		//
		pack();
		setVisible( true );

		//
		// Set the node values & colors
		//
		updateAll();

	} //end of constructor

	/**
	 * This method should be called when the window is closed by the user, either
	 * by clicking on the x in the corner, or by calling setClosed( true ). All it
	 * does is remove the watcher for changes in the model & notify the MainGui
	 * it's gone.
	 */
	private void close()
	{
		TheModelState.removeModelStateChangeListener( this );
		dispose();
		// The removal goes through GeneNet's static main GUI reference, not the TheMainGui field.
		GeneNet.TheMainGui.removeInternalFrame( this );
		GeneNet.TheMainGui.removeGUIListener( this );
	}

	/**
	 * Searches through all the cells in the current ModelState to find which one
	 * spatially contains the given point.
	 * 
	 * @param p a point in the coordinate system of the CellPaintPanel.
	 * @return the CellIndex for the cell this point is in, or -1 if none.
	 */
	private int findCellAt( Point p )
	{
		// Shapes are tested in array order, so where shapes overlap, the lowest index wins.
		for ( int i = 0; i < CellShapeArray.length; i++ )
			if ( CellShapeArray[i].contains( p ) )
				return i;
		return -1;
	}

	/**
	 * set which cell to show values for.
	 *
	 * @param cellIndex   the cell to show values for.
	 */
	public void setCell( int cellIndex )
	{
		CellIndex = cellIndex;
		updateAll();
	}
	
    /**
	 * Set the modelState to watch.
	 *
	 * @param state the new ModelState,
	 */
	public void setModelState( ModelState state )
	{
		// The listener is moved from the old ModelState to the new one before the display is
		// refreshed from it.
		TheModelState.removeModelStateChangeListener( this );
		TheModelState = state;
		TheModelState.addModelStateChangeListener( this );
		updateAll();
	}

    /**
     * Refresh the initial and current node values shown for the current cell.
     */
    public void updateAll()
    {
		// Each node value indexes NodePanels, so the cell must have no more values than there are
		// node templates.
		float[] nodeValues = TheModelState.getCellState( CellIndex ).getNodeValueArray();
		for ( int i = 0; i < nodeValues.length; i++ )
		{
			// set values first. They go in the text boxes of the sliders.
			NodePanels[i].setInitialValue( TheModelState.getModel()
					.cells[CellIndex].getInitialValue(i));
			NodePanels[i].setValue( nodeValues[i] );
		}

		// get a free repaint
		MainPanel.repaint();
    }

    
	/* (non-Javadoc)
	 * @see albetra.ModelStateChangeListener#updateNode(int, int, float)
	 */
	//######################################
	//# update a node for the current cell.
	//######################################
	public void updateNode( int cellIndex, int nodeIndex, float value )
	{
		// Changes to cells other than the one on display are ignored. The nodeIndex must be a
		// valid NodePanels index.
		if ( cellIndex == CellIndex )
			NodePanels[nodeIndex].setValue( value );
	}

	/* (non-Javadoc)
	 * @see albetra.GuiInterface#networkIO(int, java.io.File)
	 */
	public boolean networkIO(int operation, File file)
	{
		// This viewer does no file I/O and always reports success.
		return true;
	}

	/* (non-Javadoc)
	 * @see albetra.GuiInterface#nodeTemplateChanged(int, main.NodeTemplate, albetra.GuiInterface)
	 */
	public void nodeTemplateChanged( int operation, NodeTemplate nodeTemplate, GuiInterface source )
	{
		switch ( operation )
		{
			// Only operation 1 is handled; it refreshes the colour and name of the panel whose
			// template is the same object. Other operations are ignored.
			case 1:
				for ( int i = 0; i < NodePanels.length; i++ )
					if ( NodePanels[i].getNodeTemplate() == nodeTemplate )
					{
						NodePanels[i].updateTemplate();
						// This break leaves the search loop after the first matching panel; the
						// outer break leaves the switch.
						break;
					}
				break;
		}
	}

	/* (non-Javadoc)
	 * @see albetra.GuiInterface#affectorTemplateChanged(int, main.AffectorTemplate, albetra.GuiInterface)
	 */
	public void affectorTemplateChanged(int operation, AffectorTemplate affectorTemplate, GuiInterface source)
	{
		
	}

	/* (non-Javadoc)
	 * @see albetra.GuiInterface#parameterSetChanged(int, int, albetra.GuiInterface)
	 */
	public void parameterSetChanged(int operation, int parameterNumber, GuiInterface source)
	{
		
	}

	/* (non-Javadoc)
	 * @see albetra.GuiInterface#runControl(int)
	 */
	public void runControl( int operation )
	{
		
	}


	/* (non-Javadoc)
	 * @see albetra.GuiInterface#runStatus(int)
	 */
	public void runStatus(int operation)
	{

	}

	//######################################
	//# inner class for the cell painting panel
	//######################################
	private class CellPaintPanel
		extends JPanel
	{

		public CellPaintPanel()
		{
			// set the background, and fix the size to the maximum size needed.
			setBackground( Color.lightGray );
			setMaximumSize( CellPaintPanelDimension );
			setMinimumSize( CellPaintPanelDimension );
			setPreferredSize( CellPaintPanelDimension );
			setSize( CellPaintPanelDimension );

			// add a listener for when the mouse is clicked on a cell.
			addMouseListener(
				new MouseAdapter()
				{
					public void mouseClicked( MouseEvent me )
					{
						// ignore clicks that miss every cell.
						int index = findCellAt( me.getPoint() );
						// A click outside every shape leaves the selection unchanged.
						if ( index >= 0 )
						{
							// This has the same effect as setCell: it selects the clicked cell and
							// refreshes every row for it.
							CellIndex = index;
							updateAll();
						}
					}
				}
			);
		}

		public void paint( Graphics graphics )
		{
			// wipe the background
			super.paint( graphics );

			// make sure there's a ModelState to get Cells from.
			if ( TheModelState == null )
				return;

			Graphics2D g2d = (Graphics2D)graphics;
			g2d.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON
				);
			// Only the selected cell is filled, which is how the selection is shown.
			for ( int i = 0; i < CellShapeArray.length; i++ )
				// draw the current cell as a filled polygon.
				if ( CellIndex == i )
					g2d.fill( CellShapeArray[i] );
				// draw all other cells as open polygons.
				else
					g2d.draw( CellShapeArray[i] );
		}

	} //end of inner class CellPaintPanel

	//######################################
	//######################################
	//##  inner class NodePanel
	private class NodePanel
		extends JPanel
	{

		private JPanel ColorSwatch;

		private JPanel Filler;

		private JTextField InitialNodeValueJTextField;
		private JButton InitialValueSliderIcon;
		private JLabel NodeName;
		private JTextField NodeValueJTextField;
		private NodeTemplate TheNodeTemplate;
		private JButton ValueSliderIcon;		
		public NodePanel( NodeTemplate theNodeTemplate )
		{
			// save the node template
			TheNodeTemplate = theNodeTemplate;

			// set up the layout
			setLayout( new BoxLayout( this, BoxLayout.X_AXIS ) );
			setBorder(
				BorderFactory.createLineBorder( Color.black, 1 ) );
			// The height cap of 24 stops the vertical BoxLayout from stretching rows when the
			// scroll pane is taller than the list.
			setMaximumSize( new Dimension( 2048, 24 ) );

			// set the background to white for all panels that aren't child components.
			setBackground( Color.white );
			//###############
			//###  NodePanel  ###
			//###############

			//	 NODE NAME LABEL
			NodeName = new JLabel(
					TheNodeTemplate.getName(),
					TheNodeTemplate.getIcon(),
					SwingConstants.LEFT
					);
			NodeName.setOpaque( true );
			NodeName.setBackground( Color.lightGray );
			NodeName.setBorder(
				BorderFactory.createMatteBorder(
					2, 0, 2, 0,
					Color.lightGray ) );
			add( NodeName );

			// FILLER (holds the space there)
			Filler = new JPanel();
			Filler.setOpaque( true );
			Filler.setBackground( Color.lightGray );
			// The filler takes up the spare width, so the value controls sit at the right end of
			// each row.
			add( Filler );

			// INITIAL VALUE LABEL
			JLabel label = new JLabel( "init: %" );
			label.setBorder( BorderFactory.createMatteBorder( 0, 4, 0, 2, getBackground() ) );
			add( label );

			//	INITIAL VALUE JTEXTFIELD
			InitialNodeValueJTextField = new JTextField();
			// Equal minimum, preferred and maximum sizes keep BoxLayout from resizing the field.
			InitialNodeValueJTextField.setMaximumSize( new Dimension( 48, 20 ) );
			InitialNodeValueJTextField.setMinimumSize( new Dimension( 48, 20 ) );
			InitialNodeValueJTextField.setPreferredSize( new Dimension( 48, 20 ) );
			InitialNodeValueJTextField.setHorizontalAlignment( SwingConstants.RIGHT );
			InitialNodeValueJTextField.setText( "" );
			InitialNodeValueJTextField.setDisabledTextColor( Color.black );
			InitialNodeValueJTextField.addActionListener(
				new ActionListener()
				{
					// change the node value when enter is pressed.
					public void actionPerformed( ActionEvent ae )
					{
						try
						{
							float value =
								Float.parseFloat( InitialNodeValueJTextField.getText() );
							// convert from percentage to fraction.
							TheModelState.getModel().cells[CellIndex]
							.setInitialValue( TheNodeTemplate.getNodeNum(), value / 100 );
						}
						catch ( NumberFormatException nfe )
						{
							// do nothing, field wasn't a number.
						}
					}
				}
			);
			add( InitialNodeValueJTextField );

			// INITIAL VALUE SLIDER BUTTON
			InitialValueSliderIcon = new JButton( new ImageIcon( "icons/MSESliderIcon.gif" ) );
			InitialValueSliderIcon.setDisabledIcon( new ImageIcon( "icons/MSESliderIconDisabled.gif" ) );
			InitialValueSliderIcon.setBorder( BorderFactory.createMatteBorder( 2, 4, 2, 2, getBackground() ) );
			InitialValueSliderIcon.addMouseListener(
				new MouseAdapter()
				{
					public void mouseClicked( final MouseEvent me )
					{
						// try to get the current value for this node
						// from the TextField, and set the slider knob accordingly
						int value;
						// Text that is not a number opens the slider at 0. The parsed percent is
						// truncated, so "37.9" places the knob at 37.
						try
						{
							value = (int)(Float.parseFloat( InitialNodeValueJTextField.getText() ));
						}
						catch ( Exception ex )
						{
							value = 0;
						}

						// kill older slider window, if any.
						if ( SliderDeathTimer != null )
							SliderDeathTimer.stop();
						if ( SliderWindow != null )
							SliderWindow.dispose();

						//make a window to pop up the slider.
						SliderWindow = new JWindow();
						final JSlider slider =
							new JSlider(
								JSlider.VERTICAL,
								0, 100, value );
						slider.setBorder( BorderFactory.createLineBorder( Color.black, 1 ) );

						// add a listener for when the knob is dragged.
						slider.addChangeListener(
							new ChangeListener()
							{
								// This fires for every knob move while dragging, so the cell's
								// initial value is rewritten on each step, as value / 100.
								public void stateChanged( ChangeEvent ce )
								{
									float value = slider.getValue();
									InitialNodeValueJTextField.setText( Float.toString( value ) );
									TheModelState.getModel().cells[CellIndex].setInitialValue( 
												TheNodeTemplate.getNodeNum(), value / 100 	);
								}
							}
						);
						// add a listener for when the mouse is pressed on the slider.
						slider.addMouseListener( new MouseAdapter()
							{
								// Stopping the timer on press keeps the window open while
								// dragging. From then on, only the mouse release closes it.
								public void mousePressed( MouseEvent me )
								{
									//stop the death timer.
									if ( SliderDeathTimer != null )
									{
										SliderDeathTimer.stop();
										SliderDeathTimer = null;
									}
								}

								public void mouseReleased( MouseEvent me )
								{
									SliderWindow.dispose();
									SliderWindow = null;
								}
							}
						);

						//make a death timer.
						SliderDeathTimer = new Timer( 4000, new ActionListener()
							{
								public void actionPerformed( ActionEvent ae )
								{
									//	perform an evil death by assassination.
									SliderWindow.dispose();
									SliderWindow = null;
									SliderDeathTimer.stop();
									SliderDeathTimer = null;
								}
							}
						);
						SliderDeathTimer.start();

						// setup the window and show it
						SliderWindow.setContentPane( slider );
						SliderWindow.pack();
						Point p = InitialValueSliderIcon.getLocationOnScreen();
						// Centres the slider horizontally on the click. For a 30 pixel wide slider
						// clicked at x = 8, the window starts 7 pixels left of the icon.
						p.x -= slider.getWidth() / 2 - me.getX();
						// A vertical JSlider puts 100 at the top, so the knob sits (1 - value/100)
						// of the slider height down from the top. For value 25 and a 200 pixel
						// slider, the window is raised by 150 minus the click's y, which puts the
						// knob near the pointer.
						p.y -= ((1 - (double)value / 100) * slider.getHeight()) - me.getY();
						SliderWindow.setLocation( p );
						SliderWindow.setVisible( true );
					}
				}
			);
			add( InitialValueSliderIcon );

			// COLOR SWATCH
			// make a panel to pad the color panel, white so it picks up the color
			// of the NodePanel
			JPanel colorSwatchBorder = new JPanel();
			colorSwatchBorder.setLayout( new BorderLayout() );
			colorSwatchBorder.setBorder(
				BorderFactory.createMatteBorder( 2, 4, 2, 4, this.getBackground() ) );
			// 28 x 24 is the 20 x 20 swatch plus the 4 pixel side borders and 2 pixel top and
			// bottom borders.
			colorSwatchBorder.setMaximumSize( new Dimension( 28, 24 ) );
			colorSwatchBorder.setMinimumSize( new Dimension( 28, 24 ) );
			colorSwatchBorder.setPreferredSize( new Dimension( 28, 24 ) );
			//ColorSwatch
			ColorSwatch = new JPanel();
			ColorSwatch.setMaximumSize( new Dimension( 20, 20 ) );
			ColorSwatch.setMinimumSize( new Dimension( 20, 20 ) );
			ColorSwatch.setPreferredSize( new Dimension( 20, 20 ) );
			ColorSwatch.setBackground( TheNodeTemplate.getColor() );
			ColorSwatch.setBorder(
				BorderFactory.createLineBorder( Color.black, 1 ) );
			colorSwatchBorder.add( ColorSwatch, BorderLayout.CENTER );
			add( colorSwatchBorder );

			// value LABEL
			label = new JLabel( "value: %" );
			label.setBorder( BorderFactory.createMatteBorder( 0, 4, 0, 2, getBackground() ) );
			add( label );

			//	VALUE JTEXTFIELD
			NodeValueJTextField = new JTextField();
			NodeValueJTextField.setMaximumSize( new Dimension( 48, 20 ) );
			NodeValueJTextField.setMinimumSize( new Dimension( 48, 20 ) );
			NodeValueJTextField.setPreferredSize( new Dimension( 48, 20 ) );
			NodeValueJTextField.setHorizontalAlignment( SwingConstants.RIGHT );
			NodeValueJTextField.setText( "" );
			NodeValueJTextField.setDisabledTextColor( Color.black );
			NodeValueJTextField.addActionListener(
				new ActionListener()
				{
					// change the node value when enter is pressed.
					public void actionPerformed( ActionEvent ae )
					{
						try
						{
							float value =
								Float.parseFloat( NodeValueJTextField.getText() );

							// convert from percentage to fraction.
							TheModelState.updateNodeValue(
								CellIndex, 
								TheNodeTemplate.getNodeNum(), 
								value / 100,
								SaveThis
								);
						}
						catch ( NumberFormatException nfe )
						{
							// do nothing, field wasn't a number.
						}
					}
				}
			);
			add( NodeValueJTextField );

			// VALUE SLIDER BUTTON
			ValueSliderIcon =
				new JButton( new ImageIcon( "icons/MSESliderIcon.gif" ) );
			ValueSliderIcon.setDisabledIcon(
				new ImageIcon( "icons/MSESliderIconDisabled.gif" ) );
			ValueSliderIcon.setBorder(
				BorderFactory.createMatteBorder( 2, 4, 2, 2, getBackground() ) );
			ValueSliderIcon.addMouseListener(
				new MouseAdapter()
				{
					public void mouseClicked( final MouseEvent me )
					{
						// try to get the current value for this node
						// from the TextField, and set the slider knob accordingly
						int value;
						try
						{
							value = (int)(Float.parseFloat( NodeValueJTextField.getText() ));
						}
						catch ( Exception ex )
						{
							value = 0;
						}

						// kill older slider window, if any.
						if ( SliderDeathTimer != null )
							SliderDeathTimer.stop();
						if ( SliderWindow != null )
							SliderWindow.dispose();

						//make a window to pop up the slider.
						SliderWindow = new JWindow();
						final JSlider slider =
							new JSlider(
								JSlider.VERTICAL,
								0, 100, value );
						slider.setBorder( BorderFactory.createLineBorder( Color.black, 1 ) );

						// add a listener for when the knob is dragged.
						slider.addChangeListener(
							new ChangeListener()
							{
								public void stateChanged( ChangeEvent ce )
								{
									float value = slider.getValue();
									NodeValueJTextField.setText( Float.toString( value ) );
									// The ModelState is updated on every knob step, with this
									// viewer passed as the source.
									TheModelState.updateNodeValue(
										CellIndex, 
										TheNodeTemplate.getNodeNum(), 
										value / 100,
										SaveThis
									);
								}
							}
						);
						// add a listener for when the mouse is pressed on the slider.
						slider.addMouseListener( new MouseAdapter()
							{
								public void mousePressed( MouseEvent me )
								{
									//stop the death timer.
									if ( SliderDeathTimer != null )
									{
										SliderDeathTimer.stop();
										SliderDeathTimer = null;
									}
								}

								public void mouseReleased( MouseEvent me )
								{
									SliderWindow.dispose();
									SliderWindow = null;
								}
							}
						);

						//make a death timer.
						SliderDeathTimer = new Timer( 4000, new ActionListener()
							{
								public void actionPerformed( ActionEvent ae )
								{
									//	perform an evil death by assassination.
									SliderWindow.dispose();
									SliderWindow = null;
									SliderDeathTimer.stop();
									SliderDeathTimer = null;
								}
							}
						);
						SliderDeathTimer.start();

						// setup the window and show it
						SliderWindow.setContentPane( slider );
						SliderWindow.pack();
						Point p = ValueSliderIcon.getLocationOnScreen();
						p.x -= slider.getWidth() / 2 - me.getX();
						p.y -= ((1 - (double)value / 100) * slider.getHeight()) - me.getY();
						SliderWindow.setLocation( p );
						SliderWindow.setVisible( true );
					}
				}
			);
			add( ValueSliderIcon );

		} //end of constructor

		/**
		 * @return the NodeTemplate this panel is designed to contain data for.
		 */
		public NodeTemplate getNodeTemplate()
		{
			return TheNodeTemplate;
		}

		/**
		 * set the color for the swatch showing the color of the node.
		 *
		 * @param color   the new color to use to fill the swatch.
		 */
		public void setColor( Color color )
		{
			ColorSwatch.setBackground( color );
		}

		/**
		 * The value in the JTextField is percent, so we convert the float value
		 * by multiplying it by 100
		 */
		public void setInitialValue( float value )
		{
			// A negative value is shown as an empty field rather than a percent.
			if ( value < 0 )
				InitialNodeValueJTextField.setText( "" );
			else
			{
				// Integer division happens before the result is widened back to float, so the
				// shown percent is whole. For example, 0.12345 gives 1234 / 100 = 12, shown as
				// "12.0".
				value = (int)(value * 10000) / 100;
				InitialNodeValueJTextField.setText( Float.toString( value ) );
			}
		}

		/**
		 * set the text name on the panel.
		 *
		 * @param name the new name to show up on the panel.
		 */
		public void setName( String name )
		{
			NodeName.setText( name );
		}

		/**
		 * The value in the JTextField is percent, so we convert the float value
		 * by multiplying it by 100
		 */
		public void setValue( float value )
		{
			// A negative value is shown as an empty field rather than a percent.
			if ( value < 0 )
				NodeValueJTextField.setText( "" );
			else
			{
				// Integer division happens before the result is widened back to float, so the
				// shown percent is whole. For example, 0.5 gives 5000 / 100 = 50, shown as "50.0".
				value = (int)(value * 10000) / 100;
				NodeValueJTextField.setText( Float.toString( value ) );
			}
		}

		public void updateTemplate()
		{
			setColor( TheNodeTemplate.getColor() );
			setName( TheNodeTemplate.getName() );
		}

	} //end of inner class NodePanel
	
}//end of class NodeStateViewer
