package albetra;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * The Model State Editor: a canvas holding views of a model state and the toolbox, which place and
 * drag themselves (no layout), with a node palette beside it on the desktop.
 */
public class ModelStateEditor extends JInternalFrame {
    private ModelState TheModelState;
    private MainGui TheMainGui;
    private ModelStateToolBox TheToolBox;
    private ModelStateNodePalette ThePalette;

    public ModelStateEditor(ModelState theModelState, MainGui theMainGui) {
        super("Model State Editor", true, true, true, true);
        TheModelState = theModelState;
        TheMainGui = theMainGui;
        // With no layout, each child keeps its own location and must set its own size.
        getContentPane().setLayout(null);
        getContentPane().setBackground(Color.white);

        // The toolbox is added first. As component 0 it stays on top, and views are placed at
        // index 1, just behind it.
        TheToolBox = new ModelStateToolBox();
        TheToolBox.setLocation(5, 5);
        getContentPane().add(TheToolBox);
        ThePalette = new ModelStateNodePalette(theModelState, theMainGui);
        // Registered before the first view is added, because making a view active uses the
        // palette.
        TheModelState.setEditor(this, TheToolBox, ThePalette);

        JMenuBar menuBar = new JMenuBar();
        JMenu viewMenu = new JMenu("View");
        JMenuItem item = new JMenuItem("New View");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                addModelStateView();
            }
        });
        viewMenu.add(item);
        menuBar.add(viewMenu);
        setJMenuBar(menuBar);

        // the views and the palette go with the editor
        addInternalFrameListener(new InternalFrameAdapter() {
            public void internalFrameClosed(InternalFrameEvent ie) {
                // On close the views and the palette leave the state and the GUI listeners. The
                // state's editor entry is then cleared, so the Windows menu builds a new editor.
                Component[] parts = getContentPane().getComponents();
                for (int i = 0; i < parts.length; i++) {
                    if (parts[i] instanceof ModelStateView) {
                        TheModelState.removeModelStateView((ModelStateView) parts[i]);
                        TheMainGui.removeGUIListener((ModelStateView) parts[i]);
                    }
                }
                TheMainGui.removeGUIListener(ThePalette);
                TheMainGui.removeInternalFrame(ThePalette);
                TheModelState.setEditor(null, null, null);
            }
        });

        // Comes after setEditor, since the first view becomes the active one at once.
        addModelStateView();
        setSize(560, 250);
        ThePalette.setLocation(570, 0);
        TheMainGui.addGUIListener(ThePalette);
        TheMainGui.addInternalFrame(ThePalette);
        // The editor puts itself on the desktop, and MainGui only shows it.
        TheMainGui.addInternalFrame(this);
    }

    // a new view of the state, cascaded below the others, made the active one
    private void addModelStateView() {
        ModelStateView view = new ModelStateView(TheModelState, this, TheMainGui);
        // The toolbox is subtracted, so the first view sits at (50, 5) and the third at (100, 55).
        int n = getContentPane().getComponentCount() - 1;
        view.setLocation(50 + 25 * n, 5 + 25 * n);
        getContentPane().add(view);
        TheMainGui.addGUIListener(view);
        moveModelStateViewToFront(view);
        TheModelState.setActiveModelStateView(view);
    }

    // puts the view above the other views, just behind the toolbox
    public void moveModelStateViewToFront(ModelStateView view) {
        // Index 0 belongs to the toolbox, so index 1 is the top spot any view can take.
        getContentPane().setComponentZOrder(view, 1);
        getContentPane().repaint();
    }
}
