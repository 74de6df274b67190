package torn.util;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/*
    This module realizes the string template by substituting
    all occurring parameters referred to by the $name or $(name) expression
    in this template with their corresponding values.
    The literal character $ can be escaped by $$
*/

/**
 * Utilities for realization of text templates.
 * <p>The template is a string of text that can contain
 * the $param_name or $(param_name) substrings.
 * <p>When the template is realized, all these substrings are replaced by
 * the values found in the supplied <code>Map</code>.
 * <p>The parameter name must start with either alphabetic
 * or underscore character, other characters can be alphabetic,
 * digit, or underscore. If you need more complicated substitutions,
 * use the alternate <code>()</code> <i>bracketed</i> form:
 * <pre><code>
 *      $( whatever parameter )
 * </code></pre>
 * In other words, all characters inside the parentheses will
 * be taken as name of the parameter. You have just to be
 * sure that you will provide substitution for this also strange parameter,
 * including spaces, etc.
 * <p>If the substitution parameter
 * cannot be found, then an exception will be thrown during
 * realization.
 * <p>To get the list of parameters needed for realization,
 * the <code>getParameters</code>
 * method can be used. Note that the parse pass will be performed,
 * and if the template syntax is wrong, then an exception will
 * be thrown.
 *
 */
public class TemplateRealizer
{
    /**
     * These messages are static and shared, so changing them affects every caller in the process.
     */
    private static String badIdentifierMessage = "Bad identifier";
    private static String missingParameterMessage = "Missing parameter : {0}";
    
    /**
     * Sets the message displayed when the template string
     * contains badly formatted parameter name.
     */
    public static void setBadIdentifierMessage(String m)
    {
        badIdentifierMessage = m;
    }

    /**
     * Sets the message displayed when the template parsing needs parameter
     * that cannot be found in the supplied environment.
     * @see java.text.MessageFormat
     */
    public static void setMissingParameterMessage(String m)
    {
        missingParameterMessage = m;
    }

    private static ParseException badIdentifier(int offset)
    {
        return new ParseException(badIdentifierMessage,offset);
    }

    private static ParseException missingParameter(String name,int offset)
    {
        // The message is a MessageFormat pattern, where {0} receives the parameter name.
        return new ParseException(MessageFormat.format(missingParameterMessage,new Object[] { name }),offset);
    }

    /**
     * The plain usage.
     * Please see the class description.
     */
    public static String realizeTemplate(String template,Map context)
        throws ParseException
    {
        // An empty template returns at once, without ever consulting context.
        int length = template.length();
        if (length == 0) {
            return template;
        }
        StringBuffer sb = new StringBuffer(length);
        int examined = 0;
        while (examined < length) {
            char chr = template.charAt(examined++);
            if (chr != '$') {
                sb.append(chr);
                continue;
            }
            // A lone trailing '$' is an error at the end offset.
            if (examined == length) {
                throw badIdentifier(examined);
            }
            int nameStart;
            int nameEnd;
            switch (chr = template.charAt(examined++)) {
            case '$':
                sb.append('$');
                continue;
            // "$()" is rejected. All text up to the first ')' is the name, so a name can contain
            // spaces but never ')'.
            case '(':
                if (examined == length) {
                    throw badIdentifier(examined);
                }
                nameStart = examined;
                chr = template.charAt(examined++);
                if (chr == ')') {
                    throw badIdentifier(examined-1);
                }
                // Skip to the closing ')' brace
                while (examined < length && (chr = template.charAt(examined)) != ')') {
                    examined++;
                }
                if (chr != ')') {
                    throw badIdentifier(examined-1);
                }
                examined++;
                // nameEnd points at the ')', so the parentheses are excluded from the name.
                nameEnd = examined-1;
                break;
            default:
                if (!isFirstIdChar(chr)) {
                    throw badIdentifier(examined-1);
                }
                nameStart = examined-1;
                while (examined < length && isNextIdChar(template.charAt(examined))) {
                    examined++;
                }
                nameEnd = examined;
                break;
            }
            String parameterName = template.substring(nameStart,nameEnd);
            // containsKey is used, so a key that maps to null is still accepted. A null value is
            // appended as "null".
            if (!context.containsKey(parameterName)) {
                throw missingParameter(parameterName,nameStart);
            }
            sb.append(context.get(parameterName));
        }
        return sb.toString();
    }
    
    /**
     * Return back list of parameters used in the supplied template.
     * The resulting collection will contain string representations
     * of all parameters (without the preceding "$" character).
     */
    public static Set getParameters(String t)
        throws ParseException
    {
        // A TreeSet returns names sorted, and each repeated name appears only once.
        TreeSet parameters = new TreeSet();
        int length = t.length();
        int i = 0;

        while (i < length) {
            char c = t.charAt(i++);
            if (c != '$') {
                continue;
            }
            if (i == length)
                throw badIdentifier(i);
            int nameStart;
            int nameEnd;
            switch (c = t.charAt(i++)) {
            // "$$" is an escaped literal and does not name a parameter.
            case '$':
                continue;
            case '(':
                if (i == length)
                    throw badIdentifier(i);
                nameStart = i;
                c = t.charAt(i++);
                if (c == ')')
                    throw badIdentifier(i - 1);
                //Skip to the closing ')' brace
                while (i < length && (c = t.charAt(i)) != ')') {
                    i++;
                }
                //Reached the end with no brace
                if (c != ')')
                    throw badIdentifier(i - 1);
                i++;
                nameEnd = i - 1;
                break;
            default:
                if (!isFirstIdChar(c))
                    throw badIdentifier(i - 1);
                nameStart = i - 1;
                while (i < length && isNextIdChar(t.charAt(i))) {
                    i++;
                }
                nameEnd = i;
                break;
            }
            parameters.add(t.substring(nameStart, nameEnd));
        }
        return parameters;
    }
    
    private static boolean isFirstIdChar(int c)
    {
        // OR with 0x20 folds ASCII upper case to lower, e.g. 'A' (0x41) becomes 'a' (0x61). Only
        // ASCII letters pass, along with '_'.
        return ((c | 0x20) >= 'a' && (c | 0x20) <= 'z') || (c == '_');
    }
    
    private static boolean isNextIdChar(int c)
    {
        // As above, but digits are allowed after the first character.
        return ((c | 0x20) >= 'a' && (c | 0x20) <= 'z') || (c >= '0' && c <= '9') || (c == '_');
    }

}
