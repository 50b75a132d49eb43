// Stand-in for the platform's DataSet: the rows a query returned, read once in order.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet {

    private final Iterator<Row> rows;

    public DataSet(List<Row> rows) {
        this.rows = rows.iterator();
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    public Row next() {
        return rows.next();
    }

    /** The rows were read whole and the connection closed when the query ran, so nothing is left to release. */
    public void close() {
    }
}
