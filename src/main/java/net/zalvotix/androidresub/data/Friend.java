/*
 * A friend record with a database id, a Facebook id and a name. Equality and hashing use only
 * facebookId, so two records with the same Facebook id but a different id or name count as one in
 * a set.
 */
package net.zalvotix.androidresub.data;

public class Friend {

    /**
     * Stays 0 for a new Friend; the insert statement turns 0 into NULL so that SQLite assigns the
     * id.
     */
    public long id;

    public String facebookId;

    public String name;


    public Friend(String facebookId, String name) {
        this.facebookId = facebookId;
        this.name = name;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object object) {
        return object != null
            && object instanceof Friend
            && facebookId != null
            && facebookId.equals(((Friend) object).getFacebookId());
    }

    @Override
    public int hashCode() {
        return facebookId != null ? facebookId.hashCode() : 0;
    }
}
