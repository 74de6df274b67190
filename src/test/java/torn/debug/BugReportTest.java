/*
 * Checks that BugReport.getStackTrace prints the innermost cause first, followed by the wrapping
 * exception marked "NESTED IN". Also checks that createBugReport builds an HTML report holding the
 * given build text in a pre block and the exception's message.
 */
package torn.debug;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationTargetException;

import org.junit.Test;

import torn.report.Report;

public class BugReportTest {

    @Test
    public void reportsNestedTracesInnermostFirst() {
        Exception inner = new IllegalStateException("inner cause");
        String trace = BugReport.getStackTrace(new InvocationTargetException(inner));
        assertTrue(trace.startsWith("java.lang.IllegalStateException: inner cause"));
        assertTrue(trace.indexOf("NESTED IN : java.lang.reflect.InvocationTargetException") > 0);
        Report report = BugReport.createBugReport(inner, "build 150");
        String html = report.getContent();
        assertTrue(html.startsWith("<html>"));
        assertTrue(html.indexOf("<pre>\nbuild 150\n</pre>") > 0);
        assertTrue(html.indexOf("inner cause") > 0);
        assertTrue(html.trim().endsWith("</html>"));
    }
}
