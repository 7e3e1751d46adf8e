// Stand-in for the toolchain's resource service lookup (ct.nativeaccess).
package ct.nativeaccess;

public class ResourceServiceFactory {

    private static final ResourceService INSTANCE = new ResourceService();

    public static ResourceService getInstance() {
        return INSTANCE;
    }
}
