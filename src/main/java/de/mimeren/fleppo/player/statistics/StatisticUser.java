/*
 * Represents a statistics user with a fixed id and creation time and a name that only the package
 * or subclasses can change. Equality and hash code depend on userid alone, while ordering uses
 * username and then creation time, so users with different ids can compare as 0 without being
 * equal.
 */
package de.mimeren.fleppo.player.statistics;

import java.util.Date;

public class StatisticUser implements Comparable<StatisticUser> {
    private String username;

    public final String userid;
    public final Date creationTime;
    public static final String ANONYMOUS_NAME = "Anonymer Benutzer";

    public StatisticUser(String username, String userid, Date creationTime) {
	this.username = username;
	this.userid = userid;
	this.creationTime = creationTime;
    }

    protected void setUsername(String studentName) {
	this.username = studentName;
    }

    public String getUsername() {
	return this.username;
    }

    @Override
    public boolean equals(Object obj) {
	if (obj == null) {
	    return false;
	}
	if (getClass() != obj.getClass()) {
	    return false;
	}
	final StatisticUser other = (StatisticUser) obj;
	if ((this.userid == null) ? (other.userid != null) : !this.userid.equals(other.userid)) {
	    return false;
	}
	return true;
    }

    @Override
    public int hashCode() {
	int hash = 3;
	hash = 97 * hash + (this.userid != null ? this.userid.hashCode() : 0);
	return hash;
    }

    @Override
    public String toString() {
	return username;
    }

    public int compareTo(StatisticUser o) {
	int cmp = this.username.compareTo(o.username);
	if (cmp != 0) {
	    return cmp;
	}
	// Ties on name fall back to creation time, so same-named users sort oldest first.
	return this.creationTime.compareTo(o.creationTime);
    }
}
