/*
 * A mutable pair of ints where x is team A and y is team B; the code also uses it as an x/y
 * coordinate pair. The public fields and the accessors read and write the same two values.
 */
package de.dortaria.beans;

public class TScore {

	public int x;
	public int y;

	public TScore() {
		this(0, 0);
	}

	public TScore(int pPointsA, int pPointsB) {
		x = pPointsA;
		y = pPointsB;
	}

	public void incScoreA(int delta) {
		x += delta;
	}

	public void incScoreB(int delta) {
		y += delta;
	}

	public int getScoreA() {
		return x;
	}

	public void setScoreA(int pPointsA) {
		x = pPointsA;
	}

	public int getScoreB() {
		return y;
	}

	public void setScoreB(int pPointsB) {
		y = pPointsB;
	}

}
