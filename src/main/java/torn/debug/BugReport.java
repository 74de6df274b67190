/*
 * Turns a throwable into a Report that holds its stack trace inside HTML markup, optionally
 * preceded by extra text. Stack traces are unwrapped recursively, so the innermost cause prints
 * first and each wrapping throwable is then named outward on a NESTED IN line.
 */
package torn.debug;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import torn.dynamic.Dynamic;
import torn.report.Report;

public class BugReport {

  private static void printStackTrace(Throwable th,PrintWriter out) {
    Throwable nestedThrowable;

    if (th instanceof InvocationTargetException) {
	    nestedThrowable = ((InvocationTargetException)th).getTargetException();
	  } else {
	    // A throwable that offers a getNestedException method is unwrapped through
	    // Dynamic.tryInvoke; a null result ends the recursion, and this throwable's own trace is
	    // printed instead.
	    nestedThrowable = (Throwable) Dynamic.tryInvoke(th,"getNestedException",Throwable.class);
	  }



    if (nestedThrowable!=null) {
       printStackTrace(nestedThrowable,out);
       out.println("NESTED IN : "+ th.toString() + "\n");
    } else {
       th.printStackTrace(out);
    }
  }

  public static String getStackTrace(Throwable exc) {

    StringWriter sw = new StringWriter(1000);
    PrintWriter pw = new PrintWriter(sw);


    printStackTrace(exc,pw);

    // Flushing moves any text still buffered in the PrintWriter into the StringWriter before its
    // buffer is read.
    pw.flush();
    return sw.getBuffer().toString();
  }


  public static Report createBugReport(Throwable th) {
    return createBugReport(th,null);
  }

  public static Report createBugReport(Throwable th,String id) {
    Report report = new Report();

    report.open("Bug report, generated "+ new Date());

    if (id!=null) {
      report.writeln("<p><strong>Extra information</strong>");
      report.writeln("<p><pre>");
      report.writeln(id);
      report.writeln("</pre>");
    }

    report.writeln("<p>");
    report.writeln("<strong>Stack trace</strong> :<br><br><pre>");
    report.writeln(getStackTrace(th));
    report.writeln("</pre>");

    report.close();
    return report;

  }

}
