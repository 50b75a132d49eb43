// Stand-in for the platform's DBRoute: a named database. Route KEY connects to the JDBC URL that
// system property db.KEY.url names, by default an in-memory H2 database, kept while the JVM runs,
// that runs the schema KEY.sql from the classpath.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DBRoute {

    private final String routeKey;

    private DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }

    Connection getConnection() throws SQLException {
        String url = System.getProperty("db." + routeKey + ".url",
                "jdbc:h2:mem:" + routeKey + ";DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:" + routeKey + ".sql'");
        return DriverManager.getConnection(url);
    }
}
