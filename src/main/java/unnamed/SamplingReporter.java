/*
 * Base for reporters that encode string maps and send them through a sink on an executor, but only
 * if this instance was sampled in. The sampling decision is made once in the constructor and
 * applies to every later dispatch.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public abstract class SamplingReporter {

    public final Executor executor;

    public final ReportSink sink;

    public final ReportEncoder encoder;

    public final boolean sampled;

    public final Map<String, String> extras = new HashMap();

    public SamplingReporter(
            Executor executor,
            ReportSink sink,
            ReportEncoder encoder
    ) {
        ConfigKeys.reportUrl.get();
        this.executor = executor;
        this.sink = sink;

        // Either a fixed decision from config, or a random draw against the sample rate.
        sampled = !AdsConfigHolder.getInstance().get(ConfigKeys.fixedSamplingEnabled) ?
                AdsConfigHolder.random().nextFloat() <= ConfigKeys.sampleRate.get().doubleValue() :
                AdsConfigHolder.getInstance().get(ConfigKeys.fixedSamplingValue).booleanValue();
        this.encoder = encoder;
    }

    public final String encode(Map<String, String> map) {

        return encoder.encode(map);
    }

    public final void dispatch(Map<String, String> map) {
        String encoded = encode(map);
        if (sampled)
            executor.execute(new ReportTask(this, encoded));
        // The encoded payload is logged at verbose level whether or not it is sent.
        AppLog.verbose(encoded);
    }

}
