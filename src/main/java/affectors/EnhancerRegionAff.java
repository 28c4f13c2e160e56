package affectors;

import java.util.Vector;

/**
 * Production of its node: the maximal rate times the product of the activities of its enhancers,
 * so every enhancer must be active.
 */
public class EnhancerRegionAff extends Affector {
    private Vector enhancers = new Vector();

    public EnhancerRegionAff(int maxRateParam) {
        super(new int[] {maxRateParam});
    }

    public void addEnhancer(Affector enhancer) {
        enhancers.add(enhancer);
    }

    public float getValue(float[] values) {
        // With no enhancers the result is the maximal rate alone. Any enhancer at 0 makes it 0.
        // For example, a rate of 4 with activities 0.5 and 0.25 gives 0.5.
        float rate = param(0);
        for (int i = 0; i < enhancers.size(); i++) {
            rate *= ((Affector) enhancers.get(i)).getValue(values);
        }
        return rate;
    }
}
