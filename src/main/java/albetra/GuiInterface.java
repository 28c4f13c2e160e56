package albetra;

import java.io.File;

import main.AffectorTemplate;
import main.NodeTemplate;

/**
 * What the main window tells the viewers, and the viewers tell each other through it. Operation 1
 * of nodeTemplateChanged: a node's name, colour or icon changed. Of parameterSetChanged: 1 one
 * parameter changed, 2 all. Of runControl: 0 run, 1 stop, 2 reset. Of runStatus: 0 a run starts,
 * 1 it ends. Of networkIO: 0 a model file is opened.
 */
public interface GuiInterface {

    /**
     * source is the viewer that made the change. MainGui passes it along and never sends the call
     * back to it, and a null source reaches every listener.
     */
    void affectorTemplateChanged(int operation, AffectorTemplate affectorTemplate, GuiInterface source);

    /**
     * Returns false when the operation failed. Viewers with nothing to do return true.
     */
    boolean networkIO(int operation, File file);

    void nodeTemplateChanged(int operation, NodeTemplate nodeTemplate, GuiInterface source);

    void parameterSetChanged(int operation, int parameterNumber, GuiInterface source);

    void runControl(int operation);

    void runStatus(int operation);
}
