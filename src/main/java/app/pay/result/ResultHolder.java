/*
 * Holds one string; setValue only assigns it, and onChanged does nothing.
 */
package app.pay.result;

public class ResultHolder {

    public String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void onChanged(String value) {

    }
}
