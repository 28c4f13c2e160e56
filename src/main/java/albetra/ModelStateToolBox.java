/*
 * Shows a small floating, draggable panel of six mutually exclusive tool buttons and records which
 * editing mode the user picked. Each button's listener stores one of the MODE_ constants in Mode,
 * and getMode returns it to callers. Parts are placed at fixed pixel positions, and dragging the
 * panel's background moves it within its parent.
 */
package albetra;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class ModelStateToolBox extends JPanel
{
    /**
     * The values 0 to 5 match the order of the buttons from top to bottom.
     */
    public static final int MODE_SELECT = 0;
    public static final int MODE_MARQUEE = 1;
    public static final int MODE_APPLY = 2;
    public static final int MODE_GRADIENT = 3;
    public static final int MODE_STRIPE = 4;
    public static final int MODE_MAGNIFY = 5;

    /**
     * Starts as MODE_SELECT, which matches the button selected at the end of the constructor.
     */
    private int Mode = MODE_SELECT;

    private JToggleButton ButtonSelect;
    private JToggleButton ButtonMarquee;
    private JToggleButton ButtonApply;
    private JToggleButton ButtonGradient;
    private JToggleButton ButtonStripe;
    private JToggleButton ButtonMagnify;

    /**
     * Where the mouse was pressed, in this panel's coordinates; drags move the panel by how far
     * the pointer has travelled from this point.
     */
    private Point DragOffset;

    public ModelStateToolBox()
    {
        // With no layout manager, every child must get an explicit size and location, as each one
        // below does.
        setLayout(null);
        setBorder(BorderFactory.createMatteBorder(1, 1, 2, 2, Color.black));
        setBackground(Color.lightGray);

        ButtonGroup g = new ButtonGroup();

        JPanel controlArea = new JPanel();
        controlArea.setBackground(Color.gray);
        controlArea.setSize(36, 20);
        controlArea.setLocation(1, 1);
        // the tool box can be dragged around by its background
        addMouseListener(new MouseAdapter()
            {
                @Override
                public void mousePressed(MouseEvent me)
                {
                    DragOffset = me.getPoint();
                }

                @Override
                public void mouseReleased(MouseEvent me)
                {
                }
            });
        addMouseMotionListener(new MouseMotionAdapter()
            {
                @Override
                public void mouseDragged(MouseEvent me)
                {
                    // Pressed at (10, 5) and dragged to (30, 8): the panel moves 20 pixels right
                    // and 3 down. Because the panel moves with the pointer, the offset stays fixed
                    // during the drag.
                    Point p = getLocation();
                    setLocation(p.x + me.getX() - DragOffset.x, p.y + me.getY() - DragOffset.y);
                }
            });
        
        add(controlArea);

        // Every button is 36 by 24, and each sits 24 pixels below the one before it, starting at y
        // 22.
        Dimension d = new Dimension(36, 24);

        ButtonSelect = new JToggleButton(new ImageIcon("icons/MSTBSelect.gif"));
        ButtonSelect.setSelectedIcon(new ImageIcon("icons/MSTBSelectSelected.gif"));
        ButtonSelect.setToolTipText("Select individual cells");
        ButtonSelect.setSize(d);
        ButtonSelect.setLocation(0, 22);
        ButtonSelect.setContentAreaFilled(false);
        ButtonSelect.setBorderPainted(false);
        ButtonSelect.setFocusPainted(false);
        ButtonSelect.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                Mode = MODE_SELECT;
            }
        });
        // The group keeps exactly one tool selected; choosing a button deselects the previous one.
        g.add(ButtonSelect);
        add(ButtonSelect);

        ButtonMarquee = new JToggleButton(new ImageIcon("icons/MSTBMarquee.gif"));
        ButtonMarquee.setSelectedIcon(new ImageIcon("icons/MSTBMarqueeSelected.gif"));
        ButtonMarquee.setToolTipText("Selects multiple cells");
        ButtonMarquee.setSize(d);
        ButtonMarquee.setLocation(0, 46);
        ButtonMarquee.setContentAreaFilled(false);
        ButtonMarquee.setBorderPainted(false);
        ButtonMarquee.setFocusPainted(false);
        ButtonMarquee.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                Mode = MODE_MARQUEE;
            }
        });
        g.add(ButtonMarquee);
        add(ButtonMarquee);

        ButtonApply = new JToggleButton(new ImageIcon("icons/MSTBApply.gif"));
        ButtonApply.setSelectedIcon(new ImageIcon("icons/MSTBApplySelected.gif"));
        ButtonApply.setToolTipText("Applies current values to cells");
        ButtonApply.setSize(d);
        ButtonApply.setLocation(0, 70);
        ButtonApply.setContentAreaFilled(false);
        ButtonApply.setBorderPainted(false);
        ButtonApply.setFocusPainted(false);
        ButtonApply.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                Mode = MODE_APPLY;
            }
        });
        g.add(ButtonApply);
        add(ButtonApply);

        ButtonGradient = new JToggleButton(new ImageIcon("icons/MSTBGradient.gif"));
        ButtonGradient.setSelectedIcon(new ImageIcon("icons/MSTBGradientSelected.gif"));
        ButtonGradient.setToolTipText("Applies gradient of a node values across multiple cells");
        ButtonGradient.setSize(d);
        ButtonGradient.setLocation(0, 94);
        ButtonGradient.setContentAreaFilled(false);
        ButtonGradient.setBorderPainted(false);
        ButtonGradient.setFocusPainted(false);
        ButtonGradient.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                Mode = MODE_GRADIENT;
            }
        });
        g.add(ButtonGradient);
        add(ButtonGradient);

        ButtonStripe = new JToggleButton(new ImageIcon("icons/MSTBStripe.gif"));
        ButtonStripe.setSelectedIcon(new ImageIcon("icons/MSTBStripeSelected.gif"));
        ButtonStripe.setToolTipText("Applies alternating stripe of a node value across multiple cells");
        ButtonStripe.setSize(d);
        ButtonStripe.setLocation(0, 118);
        ButtonStripe.setContentAreaFilled(false);
        ButtonStripe.setBorderPainted(false);
        ButtonStripe.setFocusPainted(false);
        ButtonStripe.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                Mode = MODE_STRIPE;
            }
        });
        g.add(ButtonStripe);
        add(ButtonStripe);

        ButtonMagnify = new JToggleButton(new ImageIcon("icons/MSTBMagnify.gif"));
        ButtonMagnify.setSelectedIcon(new ImageIcon("icons/MSTBMagnifySelected.gif"));
        ButtonMagnify.setToolTipText("Magnifies cell view");
        ButtonMagnify.setSize(d);
        ButtonMagnify.setLocation(0, 142);
        ButtonMagnify.setContentAreaFilled(false);
        ButtonMagnify.setBorderPainted(false);
        ButtonMagnify.setFocusPainted(false);
        ButtonMagnify.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                Mode = MODE_MAGNIFY;
            }
        });
        g.add(ButtonMagnify);
        add(ButtonMagnify);

        // Width 36 plus the 1 and 2 pixel side borders gives 39. The last button ends at 142 + 24
        // = 166, and the 1 and 2 pixel top and bottom borders bring the height to 169.
        setSize(39, 169);
        setVisible(true);

        // Selecting the button this way fires no ActionListener, so Mode stays at its initial
        // MODE_SELECT, which already agrees with this button.
        ButtonSelect.setSelected(true);
    }

    /**
     * Returns one of the MODE_ constants; the value changes only when a button is clicked.
     */
    public int getMode()
    {
        return Mode;
    }
}
