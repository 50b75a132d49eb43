// Stand-in for the platform's Row: one row of a DataSet, its columns read by 0-based index.
package kd.bos.algo;

import java.math.BigDecimal;

public class Row {

    private final Object[] values;

    public Row(Object[] values) {
        this.values = values;
    }

    public Object get(int index) {
        return values[index];
    }

    public BigDecimal getBigDecimal(int index) {
        return (BigDecimal) values[index];
    }
}
