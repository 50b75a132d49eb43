// Stand-in for the platform's DB: runs SQL over JDBC on a route, with parameters.
package kd.bos.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

public class DB {

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, new SqlBuilder().append(sql));
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        List<Row> rows = new ArrayList<>();
        try (Connection connection = route.getConnection();
                PreparedStatement statement = connection.prepareStatement(sql.getSql())) {
            List<Object> params = sql.getParams();
            for (int index = 0; index < params.size(); index++) {
                statement.setObject(index + 1, params.get(index));
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                int columns = resultSet.getMetaData().getColumnCount();
                while (resultSet.next()) {
                    Object[] values = new Object[columns];
                    for (int column = 0; column < columns; column++) {
                        values[column] = resultSet.getObject(column + 1);
                    }
                    rows.add(new Row(values));
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(algoKey + ": " + e.getMessage(), e);
        }
        return new DataSet(rows);
    }

    public static void executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        try (Connection connection = route.getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (Object[] params : paramsList) {
                for (int index = 0; index < params.length; index++) {
                    statement.setObject(index + 1, params[index]);
                }
                statement.addBatch();
            }
            statement.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
