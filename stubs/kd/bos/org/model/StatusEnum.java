// Stand-in for the platform's bill status enum: each reads as the billstatus it stores.
package kd.bos.org.model;

public enum StatusEnum {
    Checked("C");

    private final String value;

    StatusEnum(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
