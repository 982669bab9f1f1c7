/*
 * Delivers its stored payload to the onError method of the listener it is given; a listener that
 * is not a CallbackListener makes the cast throw.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzatq;

public final class ConsumerAdapter implements Consumer {
    public final zzatq payload;

    @Override
    public final void accept(Object listener) {
        ((CallbackListener) listener).onError(this.payload);
    }

    public ConsumerAdapter(zzatq payload) {
        this.payload = payload;
    }
}
