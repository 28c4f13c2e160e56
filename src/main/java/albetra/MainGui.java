/*
 * Builds the program's main window and makes it the hub between the current model and every open
 * viewer. Menu actions open a model through the GeneNet program object, start, stop or reset its
 * run, and open viewers on it. They also launch iterator files and cam-file statistics, each on a
 * thread of its own. Viewers register in one listener list. Each broadcast copies that list to an
 * array and forwards the event: change events skip the listener that raised them, while runControl
 * and runStatus reach every listener. Menu actions that need a model do nothing until getModel
 * returns non-null.
 */
package albetra;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import ellaria.CamGraph2;
import iterators.ModelIterator;
import main.AffectorTemplate;
import main.GeneNet;
import main.GlobalIO;
import main.Model;
import main.NodeTemplate;
import parameters.ParameterSetArray;
import stat.ParamTendenciesStat;
import stat.Stat;
import stat.SummaryStat;
import stat.ValueFieldHistogramStat;

/**
 * The main window: a desktop for the viewers' internal frames, the menus that open a model and
 * run it, and the GuiInterface broadcasts to every registered viewer.
 */
public class MainGui extends JFrame implements GuiInterface {
    private JDesktopPane Desktop;
    /**
     * Registered viewers in registration order; addGUIListener keeps out null and duplicate
     * entries, so each viewer gets one call per broadcast.
     */
    private Vector GuiListeners = new Vector();
    private JLabel StatusLabel;
    /**
     * One Configuration per window, handed to viewers through getConfiguration so they all see the
     * same last-saved folder.
     */
    private Configuration TheConfiguration = new Configuration();
    private GeneNet TheProgram;

    public MainGui(GeneNet program) {
        super("GeneNet");
        TheProgram = program;
        Desktop = new JDesktopPane();
        Desktop.setBackground(Color.gray);
        getContentPane().add(Desktop, BorderLayout.CENTER);
        StatusLabel = new JLabel("No model");
        getContentPane().add(StatusLabel, BorderLayout.SOUTH);

        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        JMenuItem item = new JMenuItem("Open Model...");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                FileDialog chooser = new FileDialog(MainGui.this, "Open Model", FileDialog.LOAD);
                chooser.setVisible(true);
                // getFile is null when the dialog is cancelled, so cancelling opens nothing.
                if (chooser.getFile() != null) {
                    // Goes through networkIO with operation 0, the same path other callers use, so
                    // title and status are set in one place.
                    networkIO(0, new File(chooser.getDirectory(), chooser.getFile()));
                }
            }
        });
        fileMenu.add(item);
        menuBar.add(fileMenu);

        JMenu runMenu = new JMenu("Run");
        String[] runItems = {"Run", "Stop", "Reset"};
        for (int i = 0; i < runItems.length; i++) {
            // The item's index is its runControl operation (Run 0, Stop 1, Reset 2); it is copied
            // because the listener cannot capture the changing loop variable i.
            final int operation = i;
            item = new JMenuItem(runItems[i]);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    runControl(operation);
                }
            });
            runMenu.add(item);
        }
        menuBar.add(runMenu);

        // Windows: viewers on the current model
        JMenu windowsMenu = new JMenu("Windows");
        item = new JMenuItem("Network Viewer");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // The model is fetched at click time, so the viewer opens on whichever model is
                // current then, not the one at construction.
                Model model = TheProgram.getModel();
                if (model != null) {
                    openViewer(new NetworkViewer2(model, MainGui.this));
                }
            }
        });
        windowsMenu.add(item);
        item = new JMenuItem("Cell Surface Viewer");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                Model model = TheProgram.getModel();
                if (model != null) {
                    CellSurfaceViewer viewer = new CellSurfaceViewer(model, MainGui.this, "Cell Surface Viewer", false);
                    // The cell surface viewer gets the current ModelState before it is registered
                    // and shown.
                    viewer.setModelState(model.getModelState());
                    openViewer(viewer);
                }
            }
        });
        windowsMenu.add(item);
        item = new JMenuItem("Node State Viewer");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                Model model = TheProgram.getModel();
                if (model != null) {
                    openViewer(new NodeStateViewer(model.getModelState(), MainGui.this, "Node State Viewer"));
                }
            }
        });
        windowsMenu.add(item);
        item = new JMenuItem("Parameter Viewer");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (TheProgram.getModel() != null) {
                    openViewer(new ParameterViewer(MainGui.this, "Parameter Viewer", false));
                }
            }
        });
        windowsMenu.add(item);
        item = new JMenuItem("Time Graph");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                Model model = TheProgram.getModel();
                if (model != null) {
                    openViewer(new TimeGraph(model, MainGui.this));
                }
            }
        });
        windowsMenu.add(item);
        // the Model State Editor of the current model, opened once and brought forward after
        item = new JMenuItem("Model State Editor");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                Model model = TheProgram.getModel();
                if (model != null) {
                    // The editor is looked up in the ModelState: its constructor records itself
                    // there with setEditor and adds itself to the desktop, and closing it clears
                    // the record, so a new editor is built only when none is open.
                    ModelStateEditor editor = model.getModelState().getEditor();
                    if (editor == null) {
                        editor = new ModelStateEditor(model.getModelState(), MainGui.this);
                    }
                    // The editor is only shown, not passed to openViewer; its views and palette
                    // register themselves as GUI listeners.
                    showInternalFrame(editor);
                }
            }
        });
        windowsMenu.add(item);
        menuBar.add(windowsMenu);

        JMenu iteratorsMenu = new JMenu("Iterators");
        item = new JMenuItem("Run Iterator File...");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                FileDialog chooser = new FileDialog(MainGui.this, "Run Iterator File", FileDialog.LOAD);
                chooser.setVisible(true);
                if (chooser.getFile() != null) {
                    runIterator(new File(chooser.getDirectory(), chooser.getFile()));
                }
            }
        });
        iteratorsMenu.add(item);
        menuBar.add(iteratorsMenu);
        // statistics on a cam file
        JMenu statsMenu = new JMenu("Stats");
        item = new JMenuItem("Summary");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Each click makes a new stat object, so separate runs share no state.
                runStat(new SummaryStat());
            }
        });
        statsMenu.add(item);
        item = new JMenuItem("Parameter Tendencies");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                runStat(new ParamTendenciesStat());
            }
        });
        statsMenu.add(item);
        item = new JMenuItem("Value Field Histogram");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                runStat(new ValueFieldHistogramStat());
            }
        });
        statsMenu.add(item);
        menuBar.add(statsMenu);
        setJMenuBar(menuBar);

        setSize(1000, 750);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
    }

    /**
     * Asks for a cam file and runs the stat on it in its own thread, as the stat asks where to save;
     * a file that fails to read is refused.
     */
    private void runStat(Stat stat) {
        FileDialog chooser = new FileDialog(this, "Open Cam File", FileDialog.LOAD);
        chooser.setVisible(true);
        if (chooser.getFile() == null) {
            return;
        }
        try {
            // Any exception while reading the chosen file, not only an I/O one, refuses it and the
            // stat never starts.
            stat.init(new ParameterSetArray(new File(chooser.getDirectory(), chooser.getFile())));
        } catch (Exception e) {
            GlobalIO.printlnGeneral("Could not read cam file: " + e.getMessage());
            return;
        }
        // The stat runs off the GUI thread so the window stays responsive while it works and asks
        // where to save.
        new Thread(stat).start();
    }

    /**
     * Runs r on the GUI thread and waits for it; directly when there is no main window or this is
     * the GUI thread.
     */
    public static void invokeOnGuiThread(Runnable r) {
        // Calling invokeAndWait from the event dispatch thread throws an Error, so that case runs
        // r inline.
        if (GeneNet.TheMainGui == null || SwingUtilities.isEventDispatchThread()) {
            r.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the caller can see it; r may not have run yet.
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            // An exception thrown by r is printed, not rethrown, so the caller continues as though
            // r had finished.
            e.getCause().printStackTrace();
        }
    }

    /**
     * Loads an iterator file into a new iterator on the current model and starts it in its own
     * thread, returned; a new CamGraph2 shows its success list. A file that fails to load says why.
     */
    public Thread runIterator(File file) {
        // Returns null, not a thread, when no model is open or loading fails, so callers must
        // check before joining.
        if (TheProgram.getModel() == null) {
            return null;
        }
        ModelIterator iterator;
        try {
            iterator = ModelIterator.load(file, TheProgram.getModel());
        } catch (Exception e) {
            GlobalIO.printlnGeneral("Could not load iterator: " + e.getMessage());
            return null;
        }
        // The graph is placed on the desktop and handed to the success list before the thread
        // starts, so results from the iterator's first steps already have a graph to reach.
        CamGraph2 graph = new CamGraph2(null);
        addInternalFrame(graph);
        iterator.getSuccessList().setCamGraph(graph);
        showInternalFrame(graph);
        // The thread is returned so a caller can wait for the iterator or watch it.
        Thread thread = new Thread(iterator);
        thread.start();
        return thread;
    }

    /**
     * Puts a viewer on the desktop and registers it as a GUI listener and, when it follows the
     * model's state, as a listener of the current model's ModelState.
     */
    private void openViewer(JInternalFrame viewer) {
        addInternalFrame(viewer);
        // The cast requires every viewer passed here to implement GuiInterface.
        addGUIListener((GuiInterface) viewer);
        if (viewer instanceof ModelStateChangeListener) {
            // Only viewers that follow the state get updateNode and updateAll from the ModelState;
            // callers check that a model is open before reaching here.
            TheProgram.getModel().getModelState().addModelStateChangeListener((ModelStateChangeListener) viewer);
        }
        showInternalFrame(viewer);
    }

    public void addInternalFrame(JInternalFrame frame) {
        Desktop.add(frame);
    }

    public void removeInternalFrame(JInternalFrame frame) {
        Desktop.remove(frame);
        Desktop.repaint();
    }

    public void showInternalFrame(JInternalFrame frame) {
        frame.setVisible(true);
        frame.toFront();
        try {
            // A vetoed selection is ignored; the frame is still visible and in front.
            frame.setSelected(true);
        } catch (PropertyVetoException e) {
        }
    }

    // a null listener is ignored
    public void addGUIListener(GuiInterface listener) {
        // contains compares with equals, so a viewer already registered is not added twice.
        if (listener != null && !GuiListeners.contains(listener)) {
            GuiListeners.add(listener);
        }
    }

    public void removeGUIListener(GuiInterface listener) {
        GuiListeners.remove(listener);
    }

    public GeneNet getProgram() {
        return TheProgram;
    }

    public Configuration getConfiguration() {
        return TheConfiguration;
    }

    private GuiInterface[] getGuiListeners() {
        // Broadcasting over a copy lets a listener add or remove listeners during a call without
        // disturbing the loop.
        return (GuiInterface[]) GuiListeners.toArray(new GuiInterface[0]);
    }

    // shows the model's time
    private void updateStatus() {
        Model model = TheProgram.getModel();
        if (model != null) {
            // After networkIO the title holds the file name, giving for example "GeneNet -
            // cells.net   time 12.5".
            StatusLabel.setText(getTitle() + "   time " + model.getTime());
        }
    }

    //------------------------------------------
    // GuiInterface methods: each goes to every listener but the source
    //------------------------------------------
    public void affectorTemplateChanged(int operation, AffectorTemplate affectorTemplate, GuiInterface source) {
        GuiInterface[] listeners = getGuiListeners();
        for (int i = 0; i < listeners.length; i++) {
            // Skipping the source keeps the viewer that made a change from being called back with
            // it, as AffectorViewPanel passes itself to parameterSetChanged.
            if (listeners[i] != source) {
                listeners[i].affectorTemplateChanged(operation, affectorTemplate, source);
            }
        }
    }

    // operation 0 opens a model file; false if it fails to read
    public boolean networkIO(int operation, File file) {
        // Any operation but 0, or a failed openModel, returns false and leaves title and status as
        // they were.
        if (operation != 0 || !TheProgram.openModel(file)) {
            return false;
        }
        setTitle("GeneNet - " + file.getName());
        updateStatus();
        return true;
    }

    public void nodeTemplateChanged(int operation, NodeTemplate nodeTemplate, GuiInterface source) {
        GuiInterface[] listeners = getGuiListeners();
        for (int i = 0; i < listeners.length; i++) {
            if (listeners[i] != source) {
                listeners[i].nodeTemplateChanged(operation, nodeTemplate, source);
            }
        }
    }

    public void parameterSetChanged(int operation, int parameterNumber, GuiInterface source) {
        GuiInterface[] listeners = getGuiListeners();
        for (int i = 0; i < listeners.length; i++) {
            if (listeners[i] != source) {
                listeners[i].parameterSetChanged(operation, parameterNumber, source);
            }
        }
    }

    // 0 runs the model in its own thread, 1 stops it, 2 resets it
    public void runControl(int operation) {
        Model model = TheProgram.getModel();
        if (model == null) {
            return;
        }
        // Run while a run is already going starts no second thread, though the request is still
        // broadcast below.
        if (operation == 0 && !model.isRunning()) {
            new Thread(model).start();
        } else if (operation == 1) {
            model.stopRun();
        } else if (operation == 2) {
            model.reset();
            // Reset changes the model's time, so the status line is refreshed at once.
            updateStatus();
        }
        // Every operation value, even one that matched no branch above, is passed to all
        // listeners, since runControl has no source to skip.
        GuiInterface[] listeners = getGuiListeners();
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].runControl(operation);
        }
    }

    // the model tells of a run's start (0) and end (1)
    public void runStatus(final int operation) {
        // runStatus can come from the model's run thread, so the listener calls and the status
        // update are moved onto the GUI thread, and this call waits for them.
        invokeOnGuiThread(new Runnable() {
            public void run() {
                GuiInterface[] listeners = getGuiListeners();
                for (int i = 0; i < listeners.length; i++) {
                    listeners[i].runStatus(operation);
                }
                // The status refreshes after the listeners, showing the model's time at the moment
                // the run starts or ends.
                updateStatus();
            }
        });
    }

    /**
     * Settings the viewers share: the folder a file was last saved in.
     */
    public static class Configuration {
        /**
         * Starts as the folder the program was launched from, read from the user.dir system
         * property.
         */
        private String LastSavedDir = System.getProperty("user.dir");

        public String getLastSavedDir() {
            return LastSavedDir;
        }

        public void setLastSavedDir(String dir) {
            // The folder is stored as given, without any check that it exists.
            LastSavedDir = dir;
        }
    }
}
