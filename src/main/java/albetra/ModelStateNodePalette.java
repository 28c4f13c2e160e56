/*
 * Shows one row per node template in an internal frame, where the user reads and edits each node's
 * value and chooses which nodes are active. The constructor builds a NodePanel for each template
 * that ModelState returns, and the outer setters (reset, setSelectedNodes, setValues) push state
 * into those rows by array position. Each row sends edits from its text field or pop-up slider to
 * ModelState.updateNodeValue under the template's node number. Enabling a row adds a state change
 * listener for the active view and marks the node selected there; disabling it does the reverse.
 */
package albetra;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import main.AffectorTemplate;
import main.NodeTemplate;

public class ModelStateNodePalette extends JInternalFrame implements GuiInterface
{
    private JPanel MainPanel;

    /**
     * Holds one row per template, in the order getNodeTemplates returned them; the outer setters
     * index this array directly.
     */
    private NodePanel[] NodePanels;

    private JScrollPane ScrollPane;

    /**
     * Both this timer and the slider window are outer fields, so all rows share them and at most
     * one slider pop-up exists at a time.
     */
    private Timer SliderDeathTimer = null;

    private JWindow SliderWindow = null;

    private MainGui TheMainGui;

    private ModelState TheModelState;

    public ModelStateNodePalette(ModelState theModelState, MainGui theMainGui)
    {
        // The false argument means the user cannot close the palette.
        super("Node Palette", true, false, true, true); // resizable, closable, maximizable, iconifiable

        TheModelState = theModelState;
        TheMainGui = theMainGui;

        MainPanel = new JPanel();
        MainPanel.setBackground(Color.lightGray);
        MainPanel.setLayout(new BoxLayout(MainPanel, BoxLayout.Y_AXIS));

        ScrollPane = new JScrollPane(MainPanel);
        setContentPane(ScrollPane);

        NodeTemplate[] nodes = TheModelState.getNodeTemplates();
        NodePanels = new NodePanel[nodes.length];

        for (int i = 0; i < nodes.length; i++)
        {
            NodePanels[i] = new NodePanel(nodes[i]);

            MainPanel.add(NodePanels[i]);
        }

        // The vertical BoxLayout hands spare height to this transparent filler, so the rows, each
        // capped at 24 pixels high, stay packed at the top.
        JPanel filler = new JPanel();
        filler.setOpaque(false);
        MainPanel.add(filler);

        pack();
        setVisible(true);
    }

    /**
     * A value of -1 blanks each text field through setValue's negative branch, and every row is
     * disabled, which also removes its state change listener.
     */
    public void reset()
    {
        for (int i = 0; i < NodePanels.length; i++)
        {
            NodePanels[i].setValue(-1);
            NodePanels[i].setEnabled(false);
        }
    }

    /**
     * Entry i enables or disables row i, so the array is read in the same order as the rows were
     * built.
     */
    public void setSelectedNodes(boolean[] selectedNodes)
    {
        for (int i = 0; i < selectedNodes.length; i++)
        {
            NodePanels[i].setEnabled(selectedNodes[i]);
        }
    }

    /**
     * Each value is shown truncated to two decimals, and a negative entry blanks that row's field.
     */
    public void setValues(float[] newValues)
    {
        for (int i = 0; i < newValues.length; i++)
        {
            NodePanels[i].setValue(newValues[i]);
        }
    }

    public void affectorTemplateChanged(int operation, AffectorTemplate affectorTemplate, GuiInterface source)
    {
            // no action taken
    }

    /**
     * Reports success for every operation and file without doing any I/O.
     */
    public boolean networkIO(int operation, File file)
    {
        return true;
    }

    /**
     * Only operation code 1 is handled. The matching row is found by object identity with the
     * template, and only that row refreshes its colour, icon and name; other codes fall through
     * and change nothing.
     */
    public void nodeTemplateChanged(int operation, NodeTemplate nodeTemplate, GuiInterface source)
    {
        switch (operation)
        {
            case 1:
                for (int i = 0; i < NodePanels.length; i++)
                {
                    if (NodePanels[i].getNodeTemplate() == nodeTemplate)
                    {
                        NodePanels[i].updateTemplate();
                        break;
                    }
                }
                break;
            default:
        }
    }

    public void parameterSetChanged(int operation, int parameterNumber, GuiInterface source)
    {
        // no action taken
    }

    public void runControl(int operation)
    {
        // we don't change anything when run state changes
    }

    public void runStatus(int operation)
    {
        // we don't change anything when status changes
    }

    /**
     * One row: name label with icon, filler, colour swatch, "%" label, value field, slider button
     * and visibility toggle, laid out left to right.
     */
    private class NodePanel extends JPanel
    {
        private JPanel ColorSwatch;
        private JPanel Filler;
        /**
         * Node number taken from the template; it is the key sent to ModelState, not this row's
         * position in the array.
         */
        private int Index;
        private JLabel NodeName;
        private JTextField NodeValueJTextField;
        private JButton SliderIcon;
        private NodeTemplate TheNodeTemplate;
        private JToggleButton VisibleIcon;

        public NodePanel(NodeTemplate theNodeTemplate)
        {
            TheNodeTemplate = theNodeTemplate;
            Index = TheNodeTemplate.getNodeNum();

            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            setBorder(BorderFactory.createLineBorder(Color.black, 1));
            // The 2048 pixel width lets a row stretch across the palette, while the 24 pixel
            // height keeps the vertical BoxLayout from growing it.
            setMaximumSize(new Dimension(2048, 24));
            setBackground(Color.white);

            NodeName = new JLabel(theNodeTemplate.getName(), theNodeTemplate.getIcon(), SwingConstants.LEFT);
            NodeName.setOpaque(true);
            NodeName.setBackground(Color.lightGray);
            NodeName.setBorder(BorderFactory.createMatteBorder(2, 0, 2, 0, Color.lightGray));
            add(NodeName);

            Filler = new JPanel();
            Filler.setOpaque(true);
            Filler.setBackground(Color.lightGray);
            add(Filler);

            JPanel colorSwatchBorder = new JPanel();
            colorSwatchBorder.setLayout(new BorderLayout());
            colorSwatchBorder.setBorder(BorderFactory.createMatteBorder(2, 4, 2, 4, this.getBackground()));
            colorSwatchBorder.setMaximumSize(new Dimension(28, 24));
            colorSwatchBorder.setMinimumSize(new Dimension(28, 24));
            colorSwatchBorder.setPreferredSize(new Dimension(28, 24));

            ColorSwatch = new JPanel();
            ColorSwatch.setMaximumSize(new Dimension(20, 20));
            ColorSwatch.setMinimumSize(new Dimension(20, 20));
            ColorSwatch.setPreferredSize(new Dimension(20, 20));
            ColorSwatch.setBackground(theNodeTemplate.getColor());
            ColorSwatch.setBorder(BorderFactory.createLineBorder(Color.black, 1));

            colorSwatchBorder.add(ColorSwatch, BorderLayout.CENTER);

            add(colorSwatchBorder);

            JLabel percentLabel = new JLabel("%");
            percentLabel.setBorder(BorderFactory.createMatteBorder(0, 4, 0, 2, this.getBackground()));
            add(percentLabel);

            NodeValueJTextField = new JTextField();
            NodeValueJTextField.setMaximumSize(new Dimension(48, 20));
            NodeValueJTextField.setMinimumSize(new Dimension(48, 20));
            NodeValueJTextField.setPreferredSize(new Dimension(48, 20));
            NodeValueJTextField.setHorizontalAlignment(SwingConstants.RIGHT);
            NodeValueJTextField.setText("");
            // Disabled rows keep a readable black value instead of the default greyed text.
            NodeValueJTextField.setDisabledTextColor(Color.black);
            NodeValueJTextField.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent ae)
                    {
                        try
                        {
                            // Runs when Enter is pressed in the field. Text such as "42.5" is sent
                            // as 42.5f; unparsable text only logs to stderr and leaves the model
                            // untouched.
                            float value = Float.parseFloat(NodeValueJTextField.getText());
                            
                            TheModelState.updateNodeValue(Index, value);
                        }

                        catch (NumberFormatException nfe)
                        {
                            System.err.println("ModeStateNodePaelette - Invalid number");
                        }

                    }
                });
            add(NodeValueJTextField);

            SliderIcon = new JButton(new ImageIcon("icons/MSESliderIcon.gif"));
            SliderIcon.setDisabledIcon(new ImageIcon("icons/MSESliderIconDisabled.gif"));
            SliderIcon.setBorder(BorderFactory.createMatteBorder(2, 4, 2, 2, this.getBackground()));
            // Clicking the slider button opens a borderless vertical slider at the pointer, seeded
            // from the text field's current value.
            SliderIcon.addMouseListener(new MouseAdapter()
                {
                    @Override
                    public void mouseClicked(MouseEvent me)
                    {
                        if (SliderIcon.isEnabled())
                        {
                            int value;

                            try
                            {
                                // The text is truncated to an int: "150.7" gives 150, which the
                                // clamp below lowers to 100. Any parse failure, empty text
                                // included, starts the slider at 0.
                                value = (int) Float.parseFloat(NodeValueJTextField.getText());
                            }

                            catch (Exception ex)
                            {
                                value = 0;
                            }
                            // the slider spans 0 to 100
                            value = Math.max(0, Math.min(100, value));

                            // Any pop-up left open from an earlier click, from this or another
                            // row, is stopped and disposed before a new one is built.
                            if (SliderDeathTimer != null)
                            {
                                SliderDeathTimer.stop();
                            }

                            if (SliderWindow != null)
                            {
                                SliderWindow.dispose();
                            }

                            SliderWindow = new JWindow();

                            final JSlider slider = new JSlider(JSlider.VERTICAL, 0, 100, value);
                            
                            slider.setBorder(BorderFactory.createLineBorder(Color.black, 1));
                            // Every slider move writes the whole-number value to the field, for
                            // example "37.0", and pushes it to the model at once, not only on
                            // release.
                            slider.addChangeListener(new ChangeListener()
                                {
                                    @Override
                                    public void stateChanged(ChangeEvent ce)
                                    {
                                        float value = slider.getValue();
                                        
                                        NodeValueJTextField.setText(Float.toString(value));
                                        TheModelState.updateNodeValue(Index, value);
                                    }
                                });
                            slider.addMouseListener(new MouseAdapter()
                                {
                                    @Override
                                    public void mousePressed(MouseEvent me)
                                    {
                                        // Pressing the slider cancels the auto-close timer, so the
                                        // window stays open while it is being dragged.
                                        if (SliderDeathTimer != null)
                                        {
                                            SliderDeathTimer.stop();
                                            SliderDeathTimer = null;
                                        }
                                    }

                                    @Override
                                    public void mouseReleased(MouseEvent me)
                                    {
                                        // Releasing the mouse closes the pop-up, so each slider
                                        // session lasts one press and drag.
                                        SliderWindow.dispose();
                                        SliderWindow = null;
                                    }
                                });

                            // closes the slider if it is left untouched
                            SliderDeathTimer = new Timer(4000, new ActionListener()
                                {
                                    @Override
                                    public void actionPerformed(ActionEvent ae)
                                    {
                                        // Fires after 4000 ms without a press on the slider. It
                                        // disposes the window and stops itself, so it acts only
                                        // once.
                                        SliderWindow.dispose();
                                        SliderWindow = null;

                                        SliderDeathTimer.stop();
                                        SliderDeathTimer = null;
                                    }
                                });
                            SliderDeathTimer.start();

                            SliderWindow.setContentPane(slider);
                            SliderWindow.pack();

                            Point p = SliderIcon.getLocationOnScreen();

                            // place the slider knob under the mouse pointer
                            p.x -= slider.getWidth() / 2 - me.getX();
                            // Lines the knob up with the click point. For value 25 on a 200 pixel
                            // slider, (1 - 0.25) * 200 = 150, so the window top is placed 150
                            // pixels above the click, where the 25 mark sits because the maximum
                            // is at the top. The double result is cast back to int by the compound
                            // assignment.
                            p.y -= (1.0 - (value / 100.0)) * slider.getHeight() - me.getY();

                            SliderWindow.setLocation(p);
                            SliderWindow.setVisible(true);
                        }
                    }
                });

            add(SliderIcon);

            VisibleIcon = new JToggleButton(new ImageIcon("icons/MSEVisibleIconDisabled.gif"));
            VisibleIcon.setSelectedIcon(new ImageIcon("icons/MSEVisibleIcon.gif"));
            VisibleIcon.setContentAreaFilled(false);
            VisibleIcon.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 4, this.getBackground()));
            VisibleIcon.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent ae)
                    {
                        // setEnabled here is NodePanel's override, so toggling the eye enables or
                        // disables the whole row and its listener registration.
                        setEnabled(VisibleIcon.isSelected());
                    }
                });

            add(VisibleIcon);

            // Every row starts disabled, which also runs the listener removal for its node number.
            setEnabled(false);
        }
        
        public NodeTemplate getNodeTemplate()
        {
            return TheNodeTemplate;
        }

        public void setColor(Color color)
        {
            ColorSwatch.setBackground(color);
        }

        /**
         * Overrides the component's setEnabled so that enabling also adds a state change listener
         * for the active view under this node number, and disabling removes it.
         */
        @Override
        public void setEnabled(boolean enable)
        {
            if (enable)
            {
                NodeName.setBackground(Color.white);
                NodeName.setBorder(BorderFactory.createMatteBorder(2, 0, 2, 0, Color.white));

                Filler.setBackground(Color.white);

                NodeValueJTextField.setBackground(Color.white);
                
                TheModelState.addStateChangeListener(TheModelState.getActiveModelStateView(),Index);
            }

            else
            {
                NodeName.setBackground(Color.lightGray);
                NodeName.setBorder(BorderFactory.createMatteBorder(2, 0, 2, 0, Color.lightGray));

                Filler.setBackground(Color.lightGray);

                NodeValueJTextField.setBackground(Color.lightGray);
                
                TheModelState.removeStateChangeListener(TheModelState.getActiveModelStateView(),Index);

            }

            NodeValueJTextField.setEnabled(enable);
            // Sets the toggle without firing its ActionListener, so this call does not recurse
            // into setEnabled.
            VisibleIcon.setSelected(enable);
            SliderIcon.setEnabled(enable);
            
            // A NullPointerException from this chain, for example when there is no active view, is
            // swallowed, so the row's look still changes with no view present.
            try
            {
                TheModelState.getActiveModelStateView().setNodeSelected(Index, enable);
            }
            
            catch (NullPointerException npe)
            {
            }

        }

        public void setIcon(Icon icon)
        {
            NodeName.setIcon(icon);
        }

        public void setName(String name)
        {
            NodeName.setText(name);
        }

        /**
         * Negative values are the blank marker used by reset.
         */
        public void setValue(float value)
        {
            if (value < 0)
            {
                NodeValueJTextField.setText("");
            }

            else
            {
                // Truncates toward zero to two decimals: 12.3456 becomes (int) 1234.56 = 1234,
                // then 12.34.
                value = (int) (value * 100) / 100.0f;
                NodeValueJTextField.setText(Float.toString(value));
            }
        }
        
        /**
         * Re-reads colour, icon and name from the same template object after it has been changed
         * elsewhere.
         */
        public void updateTemplate()
        {
            setColor(TheNodeTemplate.getColor());
            setIcon(TheNodeTemplate.getIcon());
            setName(TheNodeTemplate.getName());
        }
    }
}
