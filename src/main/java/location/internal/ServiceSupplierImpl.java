/*
 * Backs ServiceSupplier with a LocationClient. connect calls the client's v method, and getService
 * casts the client's E result to IGoogleLocationService.
 */
package location.internal;

final class ServiceSupplierImpl implements ServiceSupplier<IGoogleLocationService> {
    private final LocationClient client;

    ServiceSupplierImpl(LocationClient client) {
        this.client = client;
    }

    @Override
    public final void connect() {
        this.client.v();
    }

    @Override
    public final IGoogleLocationService getService() {
        return (IGoogleLocationService) this.client.E();
    }
}
