/*
 * Covers four things. Report builds HTML and prints through a target set on ReportManager. An
 * applet target that fails on a bad encoding keeps no temporary file open. GenericLoader creates a
 * generator from a class name and returns it again on later calls. Greeting reads one required and
 * one optional parameter from the context.
 */
package torn.report;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class ReportTest {

    @Test
    public void buildsHtmlAndPrintsToTheTarget() throws Exception {
        Report report = new Report();
        report.open("Sales");
        report.h1("Total");
        report.td("42");
        report.writeln("end");
        report.close();
        // open writes the head with the title and a centred h2 heading, each element call appends
        // its tag, writeln adds a newline, and close ends body and html.
        assertEquals("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html\" charset=\"UTF-8\">"
                + "<title>Sales</title></head><body><h2 align=\"center\">Sales</h2>"
                + "<h1>Total</h1><td>42</td>end\n</body></html>", report.getContent());
        final Report[] printed = new Report[1];
        ReportManager.setTarget(new ReportTarget() {
            public void print(Report r) {
                printed[0] = r;
            }
        });
        // print hands the report itself to the current target.
        report.print();
        assertSame(report, printed[0]);
    }

    @Test
    public void aFailedAppletPrintClosesItsTemporaryFile() throws Exception {
        Report report = new Report();
        report.setEncoding("no-such-charset");
        // With an unknown charset, printing to an applet target throws
        // UnsupportedEncodingException.
        ReportManager.setTarget(new java.applet.Applet());
        try {
            report.print();
            fail();
        } catch (java.io.UnsupportedEncodingException expected) {
        }
        // Lists the process's open file descriptors through the Linux /proc file system; none may
        // resolve to a path containing "_HDrep".
        File[] fds = new File("/proc/self/fd").listFiles();
        for (int i = 0; i < fds.length; i++)
            assertTrue(fds[i].getCanonicalPath().indexOf("_HDrep") < 0);
    }

    public static class Greeting implements ReportGenerator {
        public Report generate(ReportContext context) throws ReportGenerationException {
            Report report = new Report();
            // name is required (true) and suffix optional (false); a missing optional value comes
            // back null, which string concatenation renders as "null".
            report.write("Hello " + context.getParameterValue("name", true)
                    + context.getParameterValue("suffix", false));
            return report;
        }
    }

    @Test
    public void loadsAGeneratorByNameAndGeneratesWithParameters() throws Exception {
        ReportLoader loader = new GenericLoader(Greeting.class.getName());
        ReportGenerator generator = loader.get();
        // The loader returns the same generator instance on each get.
        assertSame(generator, loader.get());
        DefaultReportContext context = new DefaultReportContext();
        context.put("name", "Ann");
        // "Hello Ann" followed by "null" for the absent suffix.
        assertEquals("Hello Annnull", generator.generate(context).getContent());
        try {
            generator.generate(new DefaultReportContext());
            fail();
        } catch (ReportGenerationException expected) {
            // A missing required parameter raises ReportGenerationException with this message.
            assertEquals("Requested parameter does not exist : name", expected.getMessage());
        }
        try {
            // An unknown class name fails with ReportLoadingException.
            new GenericLoader("no.such.Generator").get();
            fail();
        } catch (ReportLoadingException expected) {
        }
    }
}
