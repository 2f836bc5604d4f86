/*
 * Holds one arrow's score and X flag. toString shows X in place of the number when isX is set.
 */
package archery2;

public class ArrowScore {
	public int score;
	public boolean isX;
	public Integer ringIndex = null;
	public Float offset = null;
	
	public ArrowScore(){
		score = 0;
		isX = false;
	}
	
	public ArrowScore(int score, boolean isX){
		this.score = score;
		this.isX = isX;
	}
	
	@Override
	public String toString(){
		return isX? "X": ""+score;
	}

}
