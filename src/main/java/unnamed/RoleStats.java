package unnamed;

public final class RoleStats {

  public long attack;
  public long charm;
  public long defense;
  public long exp;
  public long gold;
  public long health;
  public long luck;
  public long mana;
  public String name;
  public long speed;

  /**
   * The name is followed by exp, gold, attack, defense, speed, health, mana, luck and charm, each
   * after a ':'. Example: "Al:5:0:0:0:0:0:0:0:0". A null name makes the StringBuffer constructor
   * throw NullPointerException.
   */
  public final String toString() {
  	return new StringBuffer(this.name).append(new StringBuffer().append(":").append(Long.toString(this.exp)).toString())
  			.append(new StringBuffer().append(":").append(Long.toString(this.gold)).toString())
  			.append(new StringBuffer().append(":").append(Long.toString(this.attack)).toString())
  			.append(new StringBuffer().append(":").append(Long.toString(this.defense)).toString())
  			.append(new StringBuffer().append(":").append(Long.toString(this.speed)).toString())
  			.append(new StringBuffer().append(":").append(Long.toString(this.health)).toString())
  			.append(new StringBuffer().append(":").append(Long.toString(this.mana)).toString())
  			.append(new StringBuffer().append(":").append(Long.toString(this.luck)).toString())
  			.append(new StringBuffer().append(":").append(Long.toString(this.charm)).toString()).toString();
  }
}
