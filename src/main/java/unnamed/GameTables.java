package unnamed;

public class GameTables {
	public static int palette[] = new int[] {0x5a120a,0xA54744,0xB82108,0xD63500,0xB82108};
	public static int highlights[] = new int[] {0x360000,0xF85C0F};
	public static int borders[] = new int[] {0x5a120a,0xDE5311};
	public static int chipFrameWidths[] = new int[] {37,16,5,16};
	public static int digitWidths5x3[] = new int[] {13,9,12,11,12,11};
	public static int digitWidths3x3[] = new int[] {11,7,11,11,12,13,11,12,12,12,11};
	public static int bonusStartX[] = new int[] {24,92,151,210};
	public static int bonusTargetX[] = new int[] {31,98,159,217};
	public static int bonusTargetY[] = new int[] {0xbf,0xb6,0xc8,0xab};
	public static int bonusFrameWidths[] = new int[] {40,40,40,36,60,40,60,30,28};
	/**
	 * Fifteen entries, one for each row of lineRows5x3.
	 */
	public static final int linePointCounts[] = new int[] {2,2,2,5,5,5,5,6,6,6,6,4,4,6,6};

	/**
	 * Ten rows of five, with the same width as a lineRows5x3 row.
	 */
	public static final int payTable[][] = new int[][] {
			{2,10,100,500,5000},
			{0,5,50,250,2500},
			{0,3,20,100,1000},
			{0,3,20,100,1000},
			{0,0,10,30,500},
			{0,0,5,25,300},
			{0,0,5,20,200},
			{0,0,5,20,200},
			{0,0,5,15,100},
			{0,0,5,15,100}
	};

	/**
	 * Every row has five entries, each in the range 0 to 2.
	 */
	public static final int lineRows5x3[][] = new int[][] {
			{1,1,1,1,1},
			{0,0,0,0,0},
			{2,2,2,2,2},
			{0,1,2,1,0},
			{2,1,0,1,2},
			{0,0,1,0,0},
			{2,2,1,2,2},
			{1,0,0,0,1},
			{1,2,2,2,1},
			{0,1,1,1,0},
			{2,1,1,1,2},
			{0,0,1,2,2},
			{2,2,1,0,0},
			{1,2,1,0,1},
			{1,0,1,2,1}
	};

	/**
	 * lineColumns3x3 and lineRows3x3 both have eight rows of three entries, each in the range 0 to 2.
	 */
	public static final int lineColumns3x3[][] = new int[][] {
			{0,1,2},
			{0,1,2},
			{0,1,2},
			{0,1,2},
			{0,1,2},
			{0,0,0},
			{1,1,1},
			{2,2,2}
	};

	public static final int lineRows3x3[][] = new int[][] {
			{1,1,1},
			{0,0,0},
			{2,2,2},
			{0,1,2},
			{2,1,0},
			{0,1,2},
			{0,1,2},
			{0,1,2}
	};

	/**
	 * A permutation of 0 to 7, one entry for each row of lineColumns3x3 and lineRows3x3.
	 */
	public static final int lineLabelFrames[] = new int[] {4,2,0,1,3,5,6,7};

	/**
	 * Five rows of thirteen entries each.
	 */
	public static final int reelWeights[][] = new int[][] {
			{1,2,3,2,4,6,7,7,12,14,1,2,2},
			{2,2,3,3,4,5,6,7,10,11,1,8,2},
			{1,2,2,2,3,4,5,6,12,14,2,9,2},
			{2,2,3,4,5,4,5,6,11,12,1,7,2},
			{1,2,2,3,5,6,7,8,11,13,1,3,2}
	};

	public static final int threeReelWeights[][] = new int[][] {
			{2,31,6,7,12,6},
			{2,28,8,10,10,6},
			{1,35,6,7,12,3}
	};
}
