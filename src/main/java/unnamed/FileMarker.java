/*
 * Manages an empty marker file named fileName inside the directory the DirectoryProvider gives, so
 * its presence can be created, tested and removed as a flag. The path is resolved afresh on every
 * call.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

class FileMarker {
    private final String fileName;
    private final DirectoryProvider directoryProvider;

    public FileMarker(String fileName, DirectoryProvider directoryProvider) {
        this.fileName = fileName;
        this.directoryProvider = directoryProvider;
    }

    private File getMarkerFile() {
        return new File(directoryProvider.getDirectory(), fileName);
    }

    /**
     * Returns false both when the file already exists and when creation throws; the exception is
     * logged.
     */
    public boolean createMarker() {
        try {
            return getMarkerFile().createNewFile();
        } catch (IOException e) {
            io.fabric.sdk.android.Fabric.getLogger().e("CrashlyticsCore", "Error creating marker: " + fileName, e);
        }
        return false;
    }

    public boolean deleteMarker() {
        return getMarkerFile().delete();
    }

    public boolean markerExists() {
        return getMarkerFile().exists();
    }
}
