package affectors;

/**
 * Activation or repression by one input node, as a Hill function of its value with parameters
 * K (half-maximal value) and n (steepness): x^n / (K^n + x^n) for activation, K^n / (K^n + x^n)
 * for repression. It serves as an enhancer of an EnhancerRegionAff.
 */
public class HillAff extends Affector {
    private int inputNum;
    private boolean repressor;

    public HillAff(int inputNum, boolean repressor, int kParam, int nParam) {
        super(new int[] {kParam, nParam});
        this.inputNum = inputNum;
        this.repressor = repressor;
    }

    // the activity, 0..1
    public float getValue(float[] values) {
        // For K 2, n 2 and x 4: xn is 16 and kn is 4. Activation gives 16 / 20 = 0.8 and
        // repression gives 4 / 20 = 0.2. When x equals K, both give 0.5.
        double xn = Math.pow(values[inputNum], param(1));
        double kn = Math.pow(param(0), param(1));
        if (repressor) {
            return (float) (kn / (kn + xn));
        }
        return (float) (xn / (kn + xn));
    }
}
