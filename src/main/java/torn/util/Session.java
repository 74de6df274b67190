package torn.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * A session is used to hide some details of database connection management.
 * This class uses a property 'database.connection_spec' which value is passed
 * to <code>DriverManager.getConnection</code> method.
 */
public class Session {
    /**
     * JDBC connection specification.
     * An actual value or null
     */
    private String     connectionSpec;
    /**
     * The login with the optional database.userprefix property prepended; it is what the driver
     * receives.
     */
    private String     fullLogin;
    private String     login;
    private String     password;
    private String     originalPassword;
    private Connection connection;

    /**
     * A listener of session.
     */
    private static ListenerList listeners = new ListenerList();

    /**
     * Create new session. Connect to a database using provided
     * username and password. A JDBC driver used to create a connection
     * is taken from 'database.connection_spec'. Then medthod
     * notifies all session listeners about new session.
     *
     * @param login      a user name or tns name to connect
     * @param originalPassword  a password
     * @exception SQLException is thrown when connection cannot be set up
     */
    public Session(String login, String originalPassword) throws SQLException {
        connectionSpec = System.getProperty("database.connection_spec");

        String userPrefix = System.getProperty("database.userprefix");
        this.fullLogin = userPrefix == null ? login : (userPrefix+login);

        this.login = login;
        this.originalPassword = originalPassword;
        this.password = originalPassword;

        try {
            connection = DriverManager.getConnection(connectionSpec,fullLogin,password);
        } catch(SQLException e) {
            ResourceBundle msg = ResourceBundle.getBundle("torn/text/error");
            // SQL state 72000 is reported as a bad login; every other failure keeps the driver's
            // message. The original exception stays chained.
            SQLException e2 = e.getSQLState() == null || !e.getSQLState().equals("72000")
                ? new SQLException(MessageFormat.format(msg.getString("cannotStartSession"), e.getMessage()))
                : new SQLException(msg.getString("badLogin"));
            e2.setNextException(e);
            throw e2;
        }

        // Listeners are told only after the connection is open and the language has been set; a
        // failed connect fires nothing.
        setLanguage(connection);
        fireSessionOpened(this);
    }

    /**
     * Return a user name for this session.
     */
    public String getLogin() {
        return login;
    }

    /**
     * Return a password for this session.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Return the password the session was opened with.
     */
    public String getOriginalPassword() {
        return originalPassword;
    }

    public boolean isOpened() {
        return connection != null;
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * Create new connection. It is sometimes necessary when the previous connection
     * is closed. However, it this case you must replace the connection object in
     * all objects that use it.
     */
    public Connection regenerateConnection() {
        // The close result is ignored so a dead connection can still be replaced.
        try {
            connection.close();
        } catch(SQLException e) {}

        try {
            connection = DriverManager.getConnection(connectionSpec,fullLogin,password);
        } catch(SQLException e) {
            // On failure the old, closed connection stays in the field while null is returned.
            return null;
        }

        return connection;
    }

    /**
     * This method is used to set an Oracle database to use a different language
     * for some error messages.
     */
    private static void setLanguage(Connection connection) {
        String lang = System.getProperties().getProperty("database.language");
        if(lang == null)
            return;

        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            // The value is concatenated straight into the statement, so it must be a plain
            // language name.
            stmt.executeUpdate("ALTER SESSION SET NLS_LANGUAGE="+ lang);
        } catch(SQLException e) {
            System.out.println(e);
        } finally {
            if(stmt != null)
                try {stmt.close();} catch(SQLException e) {}
        }
    }

    /**
     * Change the database password of the session user.
     */
    public void changePassword(String password) throws SQLException {
        // the password is placed in a quoted identifier, so a quote would break out of it
        if(password != null && password.indexOf('"') >= 0)
            throw new SQLException("Invalid password");

        Statement stmt = connection.createStatement();
        try {
            String userPrefix = System.getProperty("database.userprefix");
            if(userPrefix == null)
                userPrefix = "";

            // The stored password is updated only after the database accepted the change.
            stmt.executeUpdate("ALTER USER "+ userPrefix+ login +" IDENTIFIED BY \""+ password +"\"");
        } finally {
            try {stmt.close();} catch(SQLException e) {}
        }

        this.password  = password;
    }

    /**
     * Close a connection and notify all session listeners that
     * a session is closed.
     */
    public void close() {
        try {
            connection.close();
        } catch(SQLException e) {}

        // Any later call needing the connection throws NullPointerException.
        connection     = null;
        connectionSpec = null;
        login          = null;
        password       = null;

        fireSessionClosed(this);
    }

    private static void fireSessionOpened(Session s) {
        Iterator it = listeners.iterator();
        while(it.hasNext())
            ((SessionListener)it.next()).sessionOpened(s);
    }

    private static void fireSessionClosed(Session s) {
        Iterator it = listeners.iterator();
        while(it.hasNext())
            ((SessionListener)it.next()).sessionClosed(s);
    }

    /**
     * Add a session listener.
     */
    public static void addSessionListener(SessionListener listener) {
        listeners.add(listener);
    }

    /**
     * Remove a session listener.
     */
    public static void removeSessionListener(SessionListener listener) {
        listeners.remove(listener);
    }
}
