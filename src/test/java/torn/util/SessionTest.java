/*
 * Opens real database sessions to check login, password change, connection renewal, the login
 * prefix and SessionListener notifications. The listener sits on Session's static list and is
 * removed after every test, so its events do not carry over.
 */
package torn.util;

import static org.junit.Assert.*;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * Runs against the local MariaDB server and its test user torn/secret, which .ci/mariadb sets up.
 */
public class SessionTest {

    /** Points Session at the local server, unless the caller chose another one. */
    public static void useTestDatabase() {
        if (System.getProperty("database.connection_spec") == null)
            System.setProperty("database.connection_spec", "jdbc:mariadb://localhost:3306/");
    }

    private final List events = new ArrayList();
    private final SessionListener listener = new SessionListener() {
        public void sessionOpened(Session s) { events.add("opened " + s.getLogin()); }
        public void sessionClosed(Session s) { events.add("closed"); }
    };

    @After
    public void removeListener() {
        Session.removeSessionListener(listener);
    }

    /**
     * Asks the server which account the connection runs as, in user@host form.
     */
    private static String currentUser(Session session) throws SQLException {
        ResultSet rs = session.getConnection().createStatement().executeQuery("SELECT CURRENT_USER()");
        rs.next();
        return rs.getString(1);
    }

    @Test
    public void connectChangePasswordAndClose() throws Exception {
        useTestDatabase();
        Session.addSessionListener(listener);
        Session session = new Session("torn", "secret");
        assertTrue(session.isOpened());
        assertEquals("torn@%", currentUser(session));
        // After the change the session keeps the new password and the original one separately, and
        // regenerateConnection still succeeds.
        session.changePassword("secret2");
        assertEquals("secret2", session.getPassword());
        assertEquals("secret", session.getOriginalPassword());
        assertNotNull(session.regenerateConnection());
        // A second session logs in with the new password and changes it back. After that, the
        // first session's stored password no longer works and regenerateConnection gives null.
        Session again = new Session("torn", "secret2");
        again.changePassword("secret");
        again.close();
        assertNull(session.regenerateConnection());
        session.close();
        assertFalse(session.isOpened());
        // Two opens, then two closes in the order the sessions were closed.
        assertEquals("[opened torn, opened torn, closed, closed]", events.toString());
    }

    @Test
    public void userPrefixAndBadLogin() throws Exception {
        useTestDatabase();
        System.setProperty("database.userprefix", "to");
        try {
            // The prefix "to" is put before the login "rn", so the server sees the user torn.
            Session prefixed = new Session("rn", "secret");
            assertEquals("torn@%", currentUser(prefixed));
            prefixed.close();
        } finally {
            System.clearProperty("database.userprefix");
        }
        // The listener is added only after the prefixed session has closed, so only the failed
        // login could add events, and it must add none.
        Session.addSessionListener(listener);
        try {
            new Session("torn", "wrong");
            fail();
        } catch (SQLException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("Cannot start the session: "));
            assertTrue(expected.getMessage().indexOf("Access denied") > 0);
            // The failure also carries a chained SQLException.
            assertNotNull(expected.getNextException());
        }
        assertTrue(events.isEmpty());
    }
}
