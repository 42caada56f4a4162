/*
 * Reads Android system properties once, in the constructor, into two nested holders. One holds
 * product identity (model, name, manufacturer, platform, board) and the other holds OS version
 * (SDK, codename, release) plus the kernel version from Utilities. The holders are inner classes
 * with private fields and only getters. The outer constructor writes those fields directly, which
 * Java allows between nested classes, so the values are fixed once the DeviceInfo is built.
 */
package co.quarevio.hometv.client;

import co.quarevio.hometv.utilities.Utilities;

public class DeviceInfo
{
    /**
     * Standard Android property keys, each passed as is to Utilities.getSystemProperty.
     */
    private final String PRODUCT_NAME        = "ro.product.name";
    private final String PRODUCT_MODEL      = "ro.product.model";
    private final String PRODUCT_MANUFACTURER     = "ro.product.manufacturer";
    private final String PRODUCT_PLATFORM   = "ro.board.platform";
    private final String PRODUCT_BOARD           = "ro.product.board";

    private final String VERSION_SDK          = "ro.build.version.sdk";
    private final String VERSION_CODENAME     = "ro.build.version.codename";
    private final String VERSION_RELEASE      = "ro.build.version.release";

    public ProductInfo product;
    public VersionInfo version;

    public DeviceInfo()
    {
        product = new ProductInfo();
        product.board = Utilities.getSystemProperty(PRODUCT_NAME);
        product.manufacturer = Utilities.getSystemProperty(PRODUCT_MANUFACTURER);
        product.model = Utilities.getSystemProperty(PRODUCT_MODEL);
        product.board = Utilities.getSystemProperty(PRODUCT_BOARD);
        product.name = Utilities.getSystemProperty(PRODUCT_NAME);
        product.platform = Utilities.getSystemProperty(PRODUCT_PLATFORM);

        version = new VersionInfo();
        // SDK stays the raw property string, for example "30", and is not parsed into a number.
        version.SDK = Utilities.getSystemProperty(VERSION_SDK);
        version.codename = Utilities.getSystemProperty(VERSION_CODENAME);
        version.release = Utilities.getSystemProperty(VERSION_RELEASE);
        version.kernel = Utilities.getKernelVersion();
    }

    /**
     * A non-static inner class, so each instance is tied to the DeviceInfo that created it.
     */
    public class ProductInfo
    {
        private String model;
        private String name;
        private String manufacturer;
        private String platform;
        private String board;

        public String getModel() { return model; }
        public String getName() { return name; }
        public String getManufacturer() { return manufacturer; }
        public String getPlatform() { return platform; }
        public String getBoard() { return board; }
    }

    public class VersionInfo
    {
        private String SDK;
        private String codename;
        private String release;
        private String kernel;

        public String getSDK() { return SDK; }
        public String getCodename() { return codename; }
        public String getRelease() { return release; }
        public String getKernel() { return kernel; }
    }
}
