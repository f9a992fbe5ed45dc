/*
 * Stores one jury grading entry (an identifier, a mistake flag, an int preference and a free-text
 * comment) and converts it to and from the string map that XMLCoder reads and writes under the tag
 * "Data". Equality and hashing use only uid. Two entries with the same uid therefore count as one
 * in sets and in list removals, whatever their other fields.
 */
package de.mimeren.fleppo.player.prototype;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds grading values. Each grading value is identified by an {@code uid}.
 * 
 */
public class JuryData implements XMLSerializable<JuryData> {

    /**
     * Unique identifier.
     */
    public String uid;
    /**
     * Marked mistakes?
     */
    public boolean mistake;
    /**
     * Quality of the exercise.
     */
    public int preference;
    /**
     * Comment
     */
    public String comment;

    /**
     * The default preference is 10 and the comment is empty. readValues overwrites all four
     * fields, so these defaults matter only for instances built directly.
     */
    public JuryData() {
        uid = null;
        mistake = false;
        preference = 10;
        comment = "";
    }

    public JuryData(String uid, boolean mistake, int preference, String comment) {
        this.uid = uid;
        this.mistake = mistake;
        this.preference = preference;
        this.comment = comment;
    }

    public void setComment(String value) {
        comment = value;
    }

    public void setPreference(int value) {
        preference = value;
    }

    public void setUid(String value) {
        uid = value;
    }

    public String getComment() {
        return comment;
    }

    public int getPreference() {
        return preference;
    }

    public String getUid() {
        return uid;
    }

    public void setMistake(boolean value) {
        mistake = value;
    }

    public boolean isMistake() {
        return mistake;
    }

    @Override
    public String getTagName() {
        return "Data";
    }

    @Override
    public JuryData readValues(Map<String, String> content) {
        // Uses no state of this instance, so any JuryData, even a fresh one, can serve as the
        // reader. A missing "comment" or "uid" key yields null and a missing "mistake" yields
        // false. A missing or non-numeric "preference" throws NumberFormatException.
        JuryData rval = new JuryData();
        rval.comment = content.get("comment");
        rval.mistake = Boolean.parseBoolean(content.get("mistake"));
        rval.preference = Integer.parseInt(content.get("preference"));
        rval.uid = content.get("uid");
        return rval;
    }

    @Override
    public Map<String, String> writeValues(JuryData value) {
        Map<String, String> map = new HashMap<String, String>();
        // A null comment or uid is put into the map as a null value, and XMLCoder.write leaves
        // such values out of the file.
        map.put("comment", value.comment);
        map.put("mistake", Boolean.toString(value.mistake));
        map.put("preference", Integer.toString(value.preference));
        map.put("uid", value.uid);
        return map;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final JuryData other = (JuryData) obj;
        if ((this.uid == null) ? (other.uid != null) : !this.uid.equals(other.uid)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // special case for uid which will uniquely identify an object
        return 47 * 7 + (this.uid != null ? this.uid.hashCode() : 0);
    }
}
