package albetra;

/**
 * Provides listener interface for model views.
 *
 */
public interface NodeStateChangeListener {

    void updateCell(int cellIndex);

    /**
     * Each true flag marks a cell index to refresh.
     */
    void updateCells(boolean[] selectedCells);
}
