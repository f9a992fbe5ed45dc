package de.mimeren.tools;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 
 *         Enthï¿½lt StringUtilities
 * 
 */
public final class StringUtils {
  /** Private Constructor */
  private StringUtils() {
  }
  
	/**
	 * Joins the non-null elements with the delimiter between them; null elements are skipped
	 * without leaving an empty slot, and a null or empty array gives "".
	 */
	public static String join(Object[] list,String delimiter){
		if (list==null || list.length==0) {return "";}
		StringBuilder sb=new StringBuilder();
		for (int i = 0; i < list.length; i++) { // append the object
			if (list[i]==null) {continue;}
			sb.append(list[i].toString());
			if (delimiter!=null) {sb.append(delimiter);}
		}
		String s=sb.toString();
		// Every appended element carries one trailing delimiter, so exactly one is cut off; if all
		// elements were null, s is empty and nothing is cut.
		if (delimiter!=null && s.length()>0) {
			s=s.substring(0,s.length()-delimiter.length());
		}
		return s;
	}

  /**
   * Lowercases with the default locale; a null argument throws NullPointerException here, before
   * getDistance's own check.
   */
  public static int getDistanceIgnoreCase(String a, String b) {
    return StringUtils.getDistance(a.toLowerCase(), b.toLowerCase());
  }

  /**
   * Gets the distance of two strings.<br>
   * <br>
   * StringUtils.getDistance(*, null)           = IllegalArgumentException<br>
   * StringUtils.getDistance(null, *)           = IllegalArgumentException<br>
   * StringUtils.getDistance("","")             = 0<br>
   * StringUtils.getDistance("","a")            = 1<br>
   * StringUtils.getDistance("aaapppp", "")     = 7<br>
   * StringUtils.getDistance("a","a")           = 0<br>
   * StringUtils.getDistance("abc","abc")       = 0<br>
   * StringUtils.getDistance("abdef","abdeg")   = 1<br>
   * StringUtils.getDistance("abcdefg","abccde")= 3<br>
   * StringUtils.getDistance("abcdefg","bbcdefg")= 1<br>
   * StringUtils.getDistance("abcdefg","azzzzzz")= 6<br>
   * StringUtils.getDistance("abcdefg","ab cdef g")= 2<br>
   * StringUtils.getDistance("abcdefg","bcdefg")= 1<br>
   * StringUtils.getDistance("abcdefg","abcdef")= 1<br>
   * StringUtils.getDistance("abcdefg","xxxabcdefgxxx")= 6<br>
   * StringUtils.getDistance("abcdefg","zzzabcdefg")= 3<br>
   * StringUtils.getDistance("align","alignt")= 1<br>
   * 
   * @param a String to check
   * @param b String to check
   * @return distance of two strings if either String is null a {@link IllegalArgumentException}
   *         will be thrown
   */
  public static int getDistance(String a, String b) {
    if (a == null || b == null) {
      throw new IllegalArgumentException("Strings must not be null");
    }
    // Edit distance kept in two rows of length lena+1, so memory grows with a only. Example:
    // "abdef" to "abdeg" needs one substitution, giving 1.
    int lena = a.length();
    int lenb = b.length();
    if (lena == 0) {
      return lenb;
    }
    if (lenb == 0) {
      return lena;
    }
    int i, j;
    char tempi, tempj;

    int[] previous;
    int[] current;

    previous = new int[lena + 1];
    current = new int[lena + 1];

    for (i = 0; i <= lena; i++) {
      previous[i] = i;
    }

    for (j = 1; j <= lenb; j++) {

      tempj = b.charAt(j - 1);
      current[0] = j;
      for (i = 1; i <= lena; i++) {
        tempi = a.charAt(i - 1);
        int idem = 1;
        if (tempi == tempj) {
          idem = 0;
        }
        // The three cases are insertion, deletion and substitution; idem makes a matching pair
        // cost nothing.
        int delta = Math.min(current[i - 1] + 1, previous[i] + 1);
        current[i] = Math.min(delta, previous[i - 1] + idem);
      }
      // swap
      int[] sw = previous;
      previous = current;
      current = sw;
    }

    return previous[lena];
  }

  /**
   * <b>Compares strings by their distance to a reference string</b>
   */
  public static class DistanceComparator implements Comparator<String>, Serializable {
    private String compareTo;
    
    public DistanceComparator(String a) {
      this.compareTo=a;
    }
    
    /**
     * A smaller distance to the reference string sorts first; null strings, or a null reference,
     * throw IllegalArgumentException.
     */
    @Override
    public int compare(String a, String b) {
      int aDist = getDistance(a, compareTo);
      int bDist = getDistance(b, compareTo);
      if (aDist < bDist) {
        return -1;
      }
      if (aDist == bDist) {
        return 0;
      }
      return 1;
    }
  }
}
