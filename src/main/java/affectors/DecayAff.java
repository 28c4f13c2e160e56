package affectors;

/**
 * First-order decay of its node: -rate * value.
 */
public class DecayAff extends Affector {
    private int nodeNum;

    public DecayAff(int nodeNum, int rateParam) {
        super(new int[] {rateParam});
        this.nodeNum = nodeNum;
    }

    public float getValue(float[] values) {
        // With a value of 0.5 and a rate of 2, the term is -1.
        return -param(0) * values[nodeNum];
    }
}
