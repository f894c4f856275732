package mitaza.test.instrumentation;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * A small helper class that reads a file with given name into a byte array which can then be compared to another 
 * byte array 
 */
public class FileToBytesComparator {
    /** The byte array stored */
    private final byte[] bytes;
    
    /**
     * Opens a file and stores the contents in <tt>bytes</tt>
     * @param name The name of the file
     */
    public FileToBytesComparator(String name) {
        try {
            FileInputStream stream = new FileInputStream(name);
            try {
                byte[] currentValue = new byte[0];
                byte[] temp = new byte[1024];
                int received = 0;
                // read may return fewer bytes than asked, so only the received bytes are appended;
                // for a 2500-byte file read in full buffers the array grows to 1024, 2048, then
                // 2500.
                while ((received = stream.read(temp, 0, temp.length)) != -1) {
                    byte[] newContents = new byte[currentValue.length + received]; 
                    System.arraycopy(currentValue, 0, newContents, 0, currentValue.length);
                    System.arraycopy(temp, 0, newContents, currentValue.length, received);
                    currentValue = newContents;
                }

                // An empty file leaves a zero-length array.
                this.bytes = currentValue;
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            // A missing or unreadable file fails at construction rather than in compareToArray.
            throw new IllegalStateException("Could not read file", e);
        }
    }
    
    /**
     * Compares the internal array <tt>bytes</tt> to the parameter. The returned value is meant to be passed into 
     * <tt>assertTrue(String, boolean)</tt> for testing
     * @param compare The array to be compared to <tt>bytes</tt>
     * @return <tt>true</tt> if both arrays are equal and <tt>false</tt> otherwise
     */
    public boolean compareToArray(byte[] compare) {
        // A null argument throws here. Only the first difference found is printed.
        if (bytes.length != compare.length) {
            System.out.println("Different lengths: " + bytes.length + " != " + compare.length);
            return false;
        }
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] != compare[i]) {
                System.out.println("At position " + i + ": " + bytes[i] + " != " + compare[i]);
                return false;
            }
        }
        return true;
    }
}
