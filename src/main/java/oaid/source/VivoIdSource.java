package oaid.source;

public class VivoIdSource extends ProviderIdSource {
    public VivoIdSource() {
        // Queries this authority at path IdentifierId/OAID.
        super("com.vivo.vms.IdProvider", "IdentifierId/OAID");
    }
}
