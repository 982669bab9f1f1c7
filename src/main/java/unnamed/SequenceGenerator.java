/*
 * Produces WebSocket payloads holding a rising decimal counter: generate takes nextValue and
 * converts its string form to bytes with CommonUtils.getBytes.
 */
package unnamed;

public class SequenceGenerator implements com.neovisionaries.ws.client.PayloadGenerator {
    public long counter = 0;

    @Override
    public byte[] generate() {
        return CommonUtils.getBytes(String.valueOf(nextValue()));
    }

    public final long nextValue() {
        long currentValue = this.counter;
        this.counter = currentValue + 1;
        // The first call returns 1; once the counter reaches Long.MAX_VALUE the sum overflows to
        // Long.MIN_VALUE, which is below 1, so both the result and the counter restart at 1.
        long next = currentValue + 1;
        if (next < 1) {
            next = 1;
            this.counter = 1;
        }
        return next;
    }
}
