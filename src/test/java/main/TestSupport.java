/*
 * Helpers that start the program through GeneNet.main on the sample model and dispose of it on the
 * event thread. They find menu items and icon buttons in the component tree, send mouse presses as
 * a user would, and run a model or a script until it ends. Work on Swing components goes through
 * onEdt, which blocks until the event thread has run the task. runModel waits for the run to end
 * and runScript for main to return, so tests can assert right after either call.
 */
package main;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Starts the program as its users do and drives it through its menus.
 */
public class TestSupport {
    /**
     * The path is relative, so tests must run from the folder that holds models/.
     */
    public static final String SAMPLE_MODEL = "models/vulva.model";

    // starts the program with the main window on the sample model
    public static GeneNet startProgram() throws Exception {
        // TheMainGui is read right after main returns, so main must have set it by then.
        GeneNet.main(new String[] {SAMPLE_MODEL});
        return GeneNet.TheMainGui.getProgram();
    }

    public static void stopProgram() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // The null check lets stopProgram run after a failed start, and clearing the field
                // keeps the next test from reaching a disposed window.
                if (GeneNet.TheMainGui != null) {
                    GeneNet.TheMainGui.dispose();
                }
                GeneNet.TheMainGui = null;
            }
        });
    }

    public static void onEdt(Runnable r) throws Exception {
        // invokeAndWait blocks until r has run and wraps any exception r throws in an
        // InvocationTargetException; it throws an Error if called from the event thread itself.
        SwingUtilities.invokeAndWait(r);
    }

    // the item of that text in the menu of that text, searched through submenus
    public static JMenuItem menuItem(JMenuBar bar, String menuText, String itemText) {
        for (int i = 0; i < bar.getMenuCount(); i++) {
            // Several menus may share a text; the first one that holds the item is used.
            if (bar.getMenu(i) != null && bar.getMenu(i).getText().equals(menuText)) {
                JMenuItem item = find(bar.getMenu(i), itemText);
                if (item != null) {
                    return item;
                }
            }
        }
        // Fails the test instead of returning null.
        throw new AssertionError("No menu item " + menuText + " > " + itemText);
    }

    private static JMenuItem find(JMenu menu, String itemText) {
        // getMenuComponents also yields separators, hence the instanceof checks; a JMenu is itself
        // a JMenuItem, so a submenu's own text can match before its items are searched.
        Component[] items = menu.getMenuComponents();
        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof JMenuItem && ((JMenuItem) items[i]).getText().equals(itemText)) {
                return (JMenuItem) items[i];
            }
            if (items[i] instanceof JMenu) {
                JMenuItem item = find((JMenu) items[i], itemText);
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }

    public static void click(JMenuBar bar, String menuText, String itemText) throws Exception {
        final JMenuItem item = menuItem(bar, menuText, itemText);
        onEdt(new Runnable() {
            public void run() {
                // doClick(0) fires the item's action at once, with no pressed delay.
                item.doClick(0);
            }
        });
    }

    // the components of that type within c, in tree order
    public static List components(Container c, Class type) {
        // Pre-order: a matching container is listed before any matching components inside it.
        List found = new ArrayList();
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i])) {
                found.add(children[i]);
            }
            if (children[i] instanceof Container) {
                found.addAll(components((Container) children[i], type));
            }
        }
        return found;
    }

    // the first button within c that shows icons/NAME.gif
    public static AbstractButton iconButton(Container c, String name) {
        List buttons = components(c, AbstractButton.class);
        for (int i = 0; i < buttons.size(); i++) {
            AbstractButton button = (AbstractButton) buttons.get(i);
            // Only an ImageIcon carries a description; for example, name ArrowRight13 matches
            // icons/ArrowRight13.gif. Returns null when no button matches.
            if (button.getIcon() instanceof ImageIcon
                    && ("icons/" + name + ".gif").equals(((ImageIcon) button.getIcon()).getDescription())) {
                return button;
            }
        }
        return null;
    }

    // presses and releases the mouse in the middle of a button, as a user does; a user sees and hits
    // only a button whose icon shows and that is 13 pixels or more each way
    public static void userClick(final AbstractButton button) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // Fails the test when the icon has no width or the button is under 13 pixels in
                // either direction.
                if (button.getIcon().getIconWidth() <= 0 || button.getWidth() < 13 || button.getHeight() < 13) {
                    throw new AssertionError("A user can't see or hit " + button);
                }
                int x = button.getWidth() / 2;
                int y = button.getHeight() / 2;
                // Press, release and click are dispatched in that order at the centre; the
                // button's default mouse handling arms it on press and fires its action on
                // release.
                button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
                        x, y, 1, false, MouseEvent.BUTTON1));
                button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
                button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    // clicks Run > Run in the main window and waits for the run's end
    public static void runModel(Model model) throws Exception {
        click(GeneNet.TheMainGui.getJMenuBar(), "Run", "Run");
        // Waits at most 30 seconds, polling every 10 ms.
        long end = System.currentTimeMillis() + 30000;
        // Time 0 counts as not yet started, since the run may begin after click returns; the loop
        // ends once time has moved and isRunning is false.
        while (model.getTime() == 0 || model.isRunning()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("The run did not end");
            }
            Thread.sleep(10);
        }
        // An empty task on the event thread returns only after the updates queued before it have
        // been handled.
        onEdt(new Runnable() {
            public void run() {
            }
        });
    }

    // runs a script in script mode; what it printed
    public static String runScript(File script) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            // main in -script mode is expected to finish the script before returning, and
            // everything printed until then is captured.
            GeneNet.main(new String[] {"-script", script.getPath()});
        } finally {
            System.setOut(stdout);
        }
        return out.toString();
    }

    public static File writeFile(File folder, String name, String text) throws IOException {
        File file = new File(folder, name);
        // Any file of that name is overwritten, which assertRefused relies on when it writes bad
        // files again.
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
        return file;
    }
}
