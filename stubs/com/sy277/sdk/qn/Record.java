// Replacement for the DNS library's API: one answer, its address.
package com.sy277.sdk.qn;

public class Record {
    public final String value;

    public Record(String value) {
        this.value = value;
    }
}
