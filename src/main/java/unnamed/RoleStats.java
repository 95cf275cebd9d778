package unnamed;

public final class RoleStats {

  public long singleScore;
  public long threePlayerScore;
  public long twoPlayerWins;
  public long singleWins;
  public long singleLosses;
  public long twoPlayerScore;
  public long threePlayerLosses;
  public long threePlayerWins;
  public String name;
  public long twoPlayerLosses;

  /**
   * The name is followed by the wins, losses and score of the single, two- and three-player
   * modes, each after a ':'. Example: "Al:5:0:0:0:0:0:0:0:0". A null name makes the StringBuffer constructor
   * throw NullPointerException.
   */
  public final String toString() {
  	return new StringBuffer(this.name).append(new StringBuffer().append(":").append(Long.toString(this.singleWins)).toString())
  			.append(new StringBuffer().append(":").append(Long.toString(this.singleLosses)).toString())
  			.append(new StringBuffer().append(":").append(Long.toString(this.singleScore)).toString())
  			.append(new StringBuffer().append(":").append(Long.toString(this.twoPlayerWins)).toString())
  			.append(new StringBuffer().append(":").append(Long.toString(this.twoPlayerLosses)).toString())
  			.append(new StringBuffer().append(":").append(Long.toString(this.twoPlayerScore)).toString())
  			.append(new StringBuffer().append(":").append(Long.toString(this.threePlayerWins)).toString())
  			.append(new StringBuffer().append(":").append(Long.toString(this.threePlayerLosses)).toString())
  			.append(new StringBuffer().append(":").append(Long.toString(this.threePlayerScore)).toString()).toString();
  }
}
