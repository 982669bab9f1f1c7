package unnamed;

// Stand-in for the measurement service client: service is the bound service, null when not
// connected.
public class ServiceClient extends MeasurementComponent {
    public RemoteMeasurementService service;
    public long lastUsedMillis;

    public ServiceClient(MeasurementHost host) {
        super(host);
    }

    public static RemoteMeasurementService getService(ServiceClient client) {
        return client.service;
    }

    public static void onServiceUsed(ServiceClient client) {
        client.lastUsedMillis = System.currentTimeMillis();
    }
}
