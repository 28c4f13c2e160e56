package main;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Output of messages and of a script's results.
 */
public class GlobalIO {

    public static void printlnGeneral(String str) {
        printlnGeneral(str, true);
    }

    /**
     * Prints to standard output; show also puts the message in a dialog while the main window is
     * up. The dialog is not modal, so the caller goes on.
     */
    public static void printlnGeneral(final String str, boolean show) {
        System.out.println(str);
        // With no main window (a script, or before it shows) the message goes only to standard
        // output.
        if (show && GeneNet.TheMainGui != null && GeneNet.TheMainGui.isVisible()) {
            // The dialog is built on the event thread, so this may be called from any thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    JDialog dialog = new JOptionPane(str, JOptionPane.INFORMATION_MESSAGE)
                            .createDialog(GeneNet.TheMainGui, "GeneNet");
                    dialog.setModal(false);
                    dialog.setVisible(true);
                }
            });
        }
    }

    // a script's output
    public static void printScript(String str) {
        System.out.print(str);
        // Flushed because print adds no newline; a partial line shows at once.
        System.out.flush();
    }

    public static void printlnScript(String str) {
        System.out.println(str);
    }
}
