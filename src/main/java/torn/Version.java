/*
 * Reads the torn package's specification and implementation versions once, when the class is
 * initialized, prints them with the package's specification title, and returns them as strings.
 * isCompatibleWith treats the implementation version as the library build number and accepts a
 * requested build only when the library is not older and both builds fall in the same range of
 * getCompatibilityVersion.
 */
package torn;

/**
 * This class contains information about library version.
 * <p>A requested build is compatible with the library if the library build is not
 * older than it and both builds share the same compatibility version.
 */

public final class Version {
    private final static String librarySpecification;

    private final static String libraryBuildNumber;

    /**
     * Maps a build number to a compatibility generation using inclusive upper bounds: 16 and 43
     * both give 2, 146 to 149 give 6, and anything above 149 gives 7.
     */
    private static int getCompatibilityVersion(int i) {
        if (i <= 15) return 1;
        if (i <= 43) return 2;
        if (i <= 62) return 3;
        if (i <= 93) return 4;
        if (i <= 145) return 5;
        if (i <= 149) return 6;
        else return 7;
    }

    public static boolean isCompatibleWith(int buildNumber) {
        try {
            if (Integer.parseInt(libraryBuildNumber) < buildNumber) return false;

            // Example: library 150 and request 146 map to 7 and 6, so the answer is false; library
            // 145 and request 100 both map to 5, so the answer is true.
            if (getCompatibilityVersion(Integer.parseInt(libraryBuildNumber)) ==
                    getCompatibilityVersion(buildNumber))
                return true;
            else return false;

        } catch (NumberFormatException ex) {
            System.out.println("library build number currupt");
            return false;
        } catch (IndexOutOfBoundsException ex) {
            System.out.println("library specification currupt");
            return false;
        }
    }


    public static String getLibraryBuildNumber() {
        return libraryBuildNumber;
    }

    public static String getLibrarySpecification() {
        return librarySpecification;
    }

    static {

        Package torn = Package.getPackage("torn");

        librarySpecification = torn.getSpecificationVersion();
        libraryBuildNumber = torn.getImplementationVersion();


        System.out.println(
                torn.getSpecificationTitle() + " version " +
                        librarySpecification + "/" + libraryBuildNumber);

    }

}
