/*
 * Simulates the cell array, reads the fates of five cells as a five-character code and scores the
 * run by whether that code holds steady and matches a listed pattern. doRun resets and runs to the
 * stopper's time, reads the code, runs 300 time units more and reads it again. A changed code
 * counts as unstable, and a steady one is looked up in patterns. Counts build up in categories
 * across runs on one instance. loadParameters must run after cells exist, because it takes the
 * fate node indices from cells[0].
 */
package iterators;

import main.BetterTokenizer;
import main.Cell;
import main.GeneralInput;
import main.Model;
import main.Network;

/**
 * 
 * VulvaClassifyIterator
 * Classifies a final fate pattern in a linear array of cells using vulva development gene network.
 * Unstable patterns and unknown patterns are counted in the first two categories.
 * 
 */
public class VulvaClassifyIterator extends ModelIterator implements Runnable {

	/**
	 * findCellValue never yields 'z', so entries 0 and 1 never match a read code. Their indices
	 * serve only as the slots for unknown and unstable counts.
	 */
	String[] patterns = { "zzzzz","zzzzz","32123","12121","21212","33133","33233",
	  "11111","2hhh2","22222","iiiii","jjjjj","33333","hhhhh","aaaaa","ggggg","bbbbb",
	  "31113","3hhh3","21112","32223","32h23","31313","32323","a111a" ,
	  "3eie3" ,"3e1e3" ,"3ege3" ,"3g1g3" ,"3g3g3" ,"3j1j3" ,"3jhj3" ,"3cac3" ,"3gfg3" ,
	  "32a23" ,"g222g" ,"fgggf" ,"ghhhg" ,"3fhf3" ,"3ghg3" ,"3ece3",
	  "33h33" ,"33f33" ,
	  "33i33" ,"33e33" ,"33a33" ,"33g33" ,"33d33" ,"j111j" ,"j222j" ,"jhhhj" ,"jaaaj" ,"3jjj3" ,"f222f" ,
	  "3fff3" ,"3ddd3" ,"faaaf" ,"c111c",
	  "ehhhe", "gahag", "2bbb2", "eahae", "fc1cf", "2e2e2" };
	  /**
	   * One counter per pattern index, zeroed in init. Because copy calls init, a copy starts with
	   * zero counts.
	   */
	  int[] categories = new int[ patterns.length ];
	  int fate1Num;
	  int fate2Num;
	  int fate3Num;
	  /**
	   * A fate above upperThreshold is high, below lowerThreshold is low, and between them is
	   * intermediate. All comparisons are strict, so a value exactly equal to a threshold fails
	   * every branch in findCellValue and gives '?'.
	   */
	  float lowerThreshold = 0.05f;
	  float upperThreshold = 0.2f;
	  boolean saveUnknowns = false;
	  boolean saveFirstPattern = false;

	/*
	 *	Basic methods
	 */
	public VulvaClassifyIterator() {
		super();
		setPrint( true );
	}

	public void init( Network inNetwork, Model inModel ) {
		super.init( inNetwork, inModel );
		for (int i=0;i<categories.length; i++ ) {
			categories[i] = 0;
		}
		
	}

	/**
	 * The copy shares network and model but gets copies of parsTV and theFunction, and keeps the
	 * thresholds and flags.
	 */
	public ModelIterator copy() throws Exception {
		VulvaClassifyIterator newIter = new VulvaClassifyIterator();
		newIter.init( network, model );
		newIter.nParsTV = nParsTV;
		newIter.parsTV = parsTV.copy();
		newIter.theFunction = theFunction.copy();
		newIter.runs = runs;
		newIter.fate1Num = fate1Num; newIter.fate2Num = fate2Num; newIter.fate3Num = fate3Num;
		newIter.lowerThreshold = lowerThreshold; newIter.upperThreshold = upperThreshold;
		newIter.saveUnknowns = saveUnknowns; newIter.saveFirstPattern = saveFirstPattern;
		return newIter;
	}

	public void loadParameters( BetterTokenizer st ) throws Exception {
		super.loadParameters( st );
 		// These three indices are reused for every cell read in findCellValue.
 		fate1Num = cells[0].getNodeNum("fate1");
 		fate2Num = cells[0].getNodeNum("fate2");
  		fate3Num = cells[0].getNodeNum("fate3");

	}

	/**
	 *	Extra parameters for this Element
	 */
	protected void loadParameter( String info, BetterTokenizer st ) throws Exception {
		// The two thresholds read the next numeric token, while SaveUnknowns and SaveFirstPattern
		// are bare flags. Any other key goes to the superclass.
		if (info.equals("LowerThreshold")) {
			GeneralInput.nextToken(st); lowerThreshold = (float) st.nval;
		} else if (info.equals("UpperThreshold")) {
			GeneralInput.nextToken(st); upperThreshold = (float) st.nval;
		} else if (info.equals("SaveUnknowns")) {
			saveUnknowns = true;
		} else if (info.equals("SaveFirstPattern")) {
			saveFirstPattern = true;
		
		} else {
			super.loadParameter( info, st );
		}
	}


	/*
	 *	Operational methods
	 */


	 public void doRun() { 
		reset();
		F(p);
		System.out.println("finished first run");
		String pattern = getPattern();

		// run on past the stop time to check that the pattern is stable
		float stop_time = origStopper.getStopTime();
		// continueF resumes from the current state rather than resetting. The stop time is
		// restored afterwards so the next run stops at the configured time.
		origStopper.setStopTime(stop_time + 300);
		continueF(p);
		origStopper.setStopTime(stop_time);
		System.out.println("finished continuing run");

		// For example, "32123" at the stop time but "32223" after the extra 300 units is unstable:
		// categories[1] goes up and the score is 1.
		if ( !pattern.equals(getPattern())) {
			categories[1]++;
			finalScore = 1;
			System.out.println("unstable");
		} else {
			int category = categorizePattern( pattern );
			if ( category >= 0 ) {
				System.out.println("category > 0");

				categories[category]++;
				// "32123" matches index 2, so with SaveFirstPattern the score is 0 and didPass
				// returns true.
				if (saveFirstPattern && category == 2) {
					finalScore = 0;	
				} else {
				finalScore = 1;		
				}
			} else {
				// Unknown codes are counted at index 0 and printed after a "//" prefix.
				categories[0]++;
				println("//\t"+pattern);
				if (saveUnknowns) {
					finalScore = 0;
				} else {
					finalScore = 1;
				}										
			}
		}

			System.out.println("done categorizing");
			print("//\t");
			// Prints every count tab-separated in patterns order, totalled over all runs of this
			// instance.
			for (int i=0;i<categories.length;i++) {
				print(categories[i]+"\t");
			}
			println("");	

		super.stopRun();
	}

	/**
	 * Every path in doRun sets finalScore to 0 or 1, so 0 passes and 1 fails.
	 */
	public boolean didPass() {
		//if pattern was unstable or categorized without being saved, then test failed
		if (finalScore >= 0.5)  {
			return (false); 
		} else {
			return (true);
		}
	}



	/**
	 * Returns the first index whose string equals the code, or -1 if none does.
	 */
	private int categorizePattern( String pattern) {
		int i;
		for (i=0;i<patterns.length;i++) {
			if (patterns[i].equals(pattern)) { break; }
		}
		if ( i<patterns.length ) { 
			return i;
		} else {
			return -1;
		}
	}

	private String getPattern() {
		String result = "";
		// Reads cells 10 through 14, so cells needs at least 15 entries. Cell 10 gives the
		// leftmost character.
		for (int cell_num = 10;cell_num<15;cell_num++) {
			result += findCellValue(cell_num);
		}		
		return result;
	}

	/**
	 * The first seven branches use only high and low fates, and 'a' to 'f' each allow one
	 * intermediate fate. With default thresholds, fates (0.5, 0.01, 0.01) give '1' and (0.5, 0.1,
	 * 0.01) give 'a'. Two intermediate fates give '?'.
	 */
	private char findCellValue(int cell_num) {
		Cell cell = cells[cell_num];
		if (cell.getValue(fate1Num) > upperThreshold &&
			cell.getValue(fate2Num) < lowerThreshold &&
			cell.getValue(fate3Num) < lowerThreshold) {
			return '1';
	} else if (cell.getValue(fate1Num) < lowerThreshold &&
			cell.getValue(fate2Num) > upperThreshold &&
			cell.getValue(fate3Num) < lowerThreshold) {
			return '2';
	} else if (cell.getValue(fate1Num) < lowerThreshold &&
			cell.getValue(fate2Num) < lowerThreshold &&
			cell.getValue(fate3Num) > upperThreshold) {
			return '3';
	} else if (cell.getValue(fate1Num) > upperThreshold &&
			cell.getValue(fate2Num) > upperThreshold &&
			cell.getValue(fate3Num) < lowerThreshold) {
			return 'h';
	} else if (cell.getValue(fate1Num) < lowerThreshold &&
			cell.getValue(fate2Num) > upperThreshold &&
			cell.getValue(fate3Num) > upperThreshold) {
			return 'g';
	} else if (cell.getValue(fate1Num) > upperThreshold &&
			cell.getValue(fate2Num) > upperThreshold &&
			cell.getValue(fate3Num) > upperThreshold) {
			return 'i';
	} else if (cell.getValue(fate1Num) < lowerThreshold &&
			cell.getValue(fate2Num) < lowerThreshold &&
			cell.getValue(fate3Num) < lowerThreshold) {
			return 'j';
	} else if (cell.getValue(fate1Num) > upperThreshold &&
			cell.getValue(fate2Num) < upperThreshold &&
			cell.getValue(fate2Num) > lowerThreshold &&
			cell.getValue(fate3Num) < lowerThreshold) {
			return 'a';
	} else if (cell.getValue(fate1Num) > lowerThreshold &&
			cell.getValue(fate1Num) < upperThreshold &&
			cell.getValue(fate2Num) > upperThreshold &&
			cell.getValue(fate3Num) < lowerThreshold) {
			return 'b';
	} else if (cell.getValue(fate1Num) > upperThreshold &&
			cell.getValue(fate2Num) < lowerThreshold &&
			cell.getValue(fate3Num) > lowerThreshold &&
			cell.getValue(fate3Num) < upperThreshold) {
			return 'c';
	} else if (cell.getValue(fate1Num) > lowerThreshold &&
			cell.getValue(fate1Num) < upperThreshold &&
			cell.getValue(fate2Num) < lowerThreshold &&
			cell.getValue(fate3Num) > upperThreshold) {
			return 'd';
	} else if (cell.getValue(fate1Num) < lowerThreshold &&
			cell.getValue(fate2Num) > upperThreshold &&
			cell.getValue(fate3Num) > lowerThreshold &&
			cell.getValue(fate3Num) < upperThreshold) {
			return 'e';
	} else if (cell.getValue(fate1Num) < lowerThreshold &&
			cell.getValue(fate2Num) < upperThreshold &&
			cell.getValue(fate2Num) > lowerThreshold &&
			cell.getValue(fate3Num) > upperThreshold) {
			return 'f';
	} else{ 
		return '?';
 	}
}


}
