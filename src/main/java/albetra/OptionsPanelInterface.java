package albetra;

/**
 * Takes the settings of a Time Graph's options window: for the whole Time Graph or one graph.
 */
public interface OptionsPanelInterface {

    /**
     * Each setter applies one option to the Time Graph or the single graph.
     */
    void setGridOn(boolean b);

    void setGridSpacing(int spacing);

    void setLegendOn(boolean b);

    void setRangeOn(boolean b);

    void setXScale(float scale);

    void setYScale(float scale);
}
