package cp.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The one database connection that all classes share. Auto-commit is off: every caller commits or
 * rolls back itself. The JDBC URL is the system property cp.db.url, by default an H2 database in
 * the file tournament.mv.db in the working directory. The tables are created when absent.
 */
public class DB {
    private static Connection conn;

    public static synchronized Connection getConnection() throws SQLException {
        if (conn == null) {
            Connection c = DriverManager.getConnection(System.getProperty("cp.db.url", "jdbc:h2:./tournament"));
            c.setAutoCommit(false);

            Statement s = c.createStatement();
            s.execute("RUNSCRIPT FROM 'classpath:/cp/db/schema.sql'");
            s.close();
            c.commit();

            conn = c;
        }

        return conn;
    }
}
