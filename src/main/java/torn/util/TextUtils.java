/*
 * Static helpers for counting, removing, splitting, joining, capitalizing, shortening and
 * replacing characters and substrings in strings. Where there is nothing to change, several of
 * them return the argument itself rather than a copy. split sizes its result array with countChars
 * or countStrings, so the counting and scanning rules must stay in step.
 */
package torn.util;

public class TextUtils {
    /**
     * Starts at the last occurrence and checks every position down to 0, so earlier occurrences
     * are counted too; "a,b,c" with ',' gives 2, and a string without chr gives 0 because the loop
     * never runs.
     */
    public static int countChars(String s, char chr) {
        int cnt = 0;
        int idx = s.lastIndexOf(chr);
        while (idx >= 0) {
            if (s.charAt(idx) == chr) {
                    cnt++;
                }
            idx--;
        }
        return cnt;
    }

    /**
     * Counts non-overlapping matches from the left, since each match advances offset past itself;
     * "aaaa" with "aa" gives 2, not 3.
     */
    public static int countStrings(String s, String sub) {
        int cnt = 0;
        int sublen = sub.length();
        int offset = 0;
        for (;;) {
            offset = s.indexOf(sub,offset);
            if (offset == -1) {
                break;
            }
            cnt++;
            offset += sublen;
        }
        return cnt;
    }

    /**
     * Returns s itself when chr is absent; otherwise copies the prefix before the first occurrence
     * unchecked, skips that occurrence and filters the rest, so "a-b-c" with '-' gives "abc".
     */
    public static String removeChars(String s, char chr) {
        int idx = s.indexOf(chr);
        if (idx == -1) {
            return s;
        }

        int reader = 0;
        int s_length = s.length();
        char[] newStr = new char[s_length];
        int writer = 0;
        while (reader < idx) {
            newStr[writer++] = s.charAt(reader++);
        }
        reader++;
        while (reader < s_length) {
            if (s.charAt(reader)!=chr) {
                newStr[writer++]=s.charAt(reader);
            }
            reader++;
        }
        return new String(newStr,0,writer);
    }

    /**
     * Drops every character of s that appears anywhere in rem, so rem is a set of characters, not
     * a substring; a new string is always built.
     */
    public static String removeChars(String s, String rem) {
        int s_len = s.length();
        char[] newStr = new char[s_len];
        int writer = 0;
        for (int reader = 0; reader < s_len; reader++) {
            char cr = s.charAt(reader);
            if (rem.indexOf(cr) != -1) {
                continue;
            }
            newStr[writer++] = cr;
        }
        return new String(newStr,0,writer);
    }

    /**
     * Empty pieces are kept, so "a,,b," gives {"a", "", "b", ""}; with no separator the single
     * element is s itself.
     */
    public static String[] split(String s, char splt) {
        String[] ar = new String[countChars(s, splt) + 1];
        if (ar.length == 1) {
            ar[0] = s;
        } else {
            int rdr = 0, arc = 0;
            int idx, len;
            for (len = s.length();;) {
                idx = s.indexOf(splt,rdr);
                if (idx == -1) {
                    break;
                }
                ar[arc++] = s.substring(rdr,idx);
                rdr = idx+1;
            }
            // The text after the last separator always fills the final slot, which countChars
            // reserved with its +1.
            ar[arc++] = s.substring(rdr,len);
        }
        return ar;
    }

    /**
     * Matches are found left to right without overlap, the same way countStrings counts them, so
     * every piece gets a slot in the array.
     */
    public static String[] split(String s, String separator) {
        String[] ar = new String[countStrings(s,separator) + 1];
        if (ar.length == 1) {
            ar[0] = s;
        } else {
            int len;
            int rdr = 0;
            int arc;
            int idx;
            for (len = s.length(), arc = 0;;) {
                idx = s.indexOf(separator,rdr);
                if (idx == -1) {
                    break;
                }
                ar[arc++] = s.substring(rdr,idx);
                rdr = idx+separator.length();
            }
            ar[arc++] = s.substring(rdr,len);
        }
        return ar;
    }

    /**
     * A null element adds nothing between its joints, so {"a", null, "b"} with ',' gives "a,,b";
     * an empty array gives "".
     */
    public static String join(Object[] object, char joint) {
        int len = object.length;
        if (len == 0) {
            return "";
        } else {
            StringBuffer buf = new StringBuffer();
            Object obj;
            if ((obj = object[0]) != null) {
                buf.append(obj.toString());
            }
            for (int i = 1; i<len; i++) {
                buf.append(joint);
                if ((obj = object[i]) != null) {
                    buf.append(obj.toString());
                }
            }
            return buf.toString();
        }
    }

    public static String join(Object[] object, String joint) {
        int len = object.length;
        if (len == 0) {
            return "";
        } else {
            StringBuffer buf = new StringBuffer();
            Object obj;
            if ((obj = object[0]) != null) {
                buf.append(obj.toString());
            }
            for (int i=1;i<len;i++) {
                buf.append(joint);
                if ((obj = object[i]) != null) {
                    buf.append(obj.toString());
                }
            }
            return buf.toString();
        }
    }

    /**
     * Only the first char is changed, with the locale-independent Character.toUpperCase; s itself
     * is returned when that char has no upper-case form or is already upper case.
     */
    public static String capitalize(String s) {
        if (s.length() == 0) {
            return s;
        }
        char c1 = s.charAt(0);
        char c2 = Character.toUpperCase(c1);
        if (c1 != c2) {
            char[] ca = s.toCharArray();
            ca[0] = c2;
            return new String(ca);
        }
        return s;
    }

    public static String uncapitalize(String s) {
        if (s.length() == 0) {
            return s;
        }
        char c1 = s.charAt(0);
        if (c1 != Character.toLowerCase(c1)) {
            char[] ca = s.toCharArray();
            ca[0] = Character.toLowerCase(c1);
            return new String(ca);
        }
        return s;
    }

    /**
     * From 10 up, the result is exactly maxlen chars ending in "..."; a 12-char string with maxlen
     * 10 keeps 7 chars plus "...". Below 10 the text is simply cut, since an ellipsis would leave
     * too little text.
     */
    public static String shortenText(String s,int maxlen) {
        if (s.length() <= maxlen) {
            return s;
        } else {
            if (maxlen >= 10) {
                return new StringBuffer()
                    .append(s.substring(0,maxlen - 3))
                    .append("...")
                    .toString();
            } else {
                return s.substring(0, maxlen);
            }
        }
    }

    /**
     * Replaces non-overlapping matches left to right; "a.b.c" with "." and "-" gives "a-b-c". The
     * buffer is only created on the first match.
     */
    public static String replaceAll(String s, String sub, String replWith) {
        int subLen = sub.length();
        int sLen = s.length();
        if (subLen == 0) {
            throw new IllegalArgumentException("Cannot replace empty substring");
        }
        if (subLen > sLen) {
            return s;
        }
        StringBuffer sb = null;
        int idx = 0;
        int oldIdx = 0;
        while (true) {
            idx = s.indexOf(sub,idx);
            if (idx == -1 || (idx+subLen)>sLen) {
                break;
            }
            if (sb == null) {
                sb = new StringBuffer(sLen);
            }
            if (idx > oldIdx) {
                sb.append(s.substring(oldIdx, idx));
            }
            sb.append(replWith);
            oldIdx = idx + subLen;
            idx = oldIdx;
        }
        // oldIdx stays 0 only when nothing matched, because a match at index 0 still moves it to
        // subLen, so s itself is returned then.
        if (oldIdx == 0) {
            return s;
        } else {
            if (sLen > oldIdx) {
                sb.append(s.substring(oldIdx, sLen));
            }
            return sb.toString();
        }
    }

    public static String replaceFirst(String s, String sub, String replWith) {
        int                  subLen = sub.length(), 
            sLen = s.length();
        if (subLen == 0)
            throw new IllegalArgumentException("Cannot replace empty substring");
        if (subLen > sLen)
            return s;
        int idx = s.indexOf(sub);
        if (idx == -1)
            return s;
        // Capacity is exactly the result length: the removed match is subtracted and the
        // replacement added.
        StringBuffer sb = new StringBuffer(sLen - subLen + replWith.length());
        // Prefix
        if (idx > 0)
            sb.append(s.substring(0, idx));
        sb.append(replWith);
        if (idx + subLen < sLen)
            sb.append(s.substring(idx + subLen, sLen));
        return sb.toString();
    }

    /**
     * Same as replaceFirst but for the last match, so "a.b.c" with "." and "/" gives "a.b/c".
     */
    public static String replaceLast(String s, String sub, String replWith) {
        int                  subLen = sub.length(), 
                             sLen = s.length();
        if (subLen == 0)
            throw new IllegalArgumentException("Cannot replace empty substring");
        if (subLen > sLen)
            return s;
        int idx = s.lastIndexOf(sub);
        if (idx == -1)
            return s;
        StringBuffer sb = new StringBuffer(sLen - subLen + replWith.length());
        // Prefix
        if (idx > 0)
            sb.append(s.substring(0, idx));
        sb.append(replWith);
        if (idx + subLen < sLen)
            sb.append(s.substring(idx + subLen, sLen));
        return sb.toString();
    }
}
