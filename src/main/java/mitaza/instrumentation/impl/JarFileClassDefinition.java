package mitaza.instrumentation.impl;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.apache.log4j.Logger;

import mitaza.instrumentation.ClassDefinition;

/**
 * Implementation of the ClassDefinition that points to the contents of a class from inside a jar file.
 *
 * This implementation uses the jar file name, and an entry name inside the jar file, to point to a class.
 *
 * The class definitions are generally created by the static <code>analyzeJarFile</code> method.
 */
public class JarFileClassDefinition implements ClassDefinition {

     // static =======================================================================================================

    private static final Logger logger = Logger.getLogger(JarFileClassDefinition.class);

    /**
     * Analyze a jar file, and return a collection containing all the class definitions
     * found in the jar file.
     *
     * @param jarFileName The name of the jar file
     * @return See above.
     */
    public static Collection<ClassDefinition> analyzeJarFile(String jarFileName) {
        // Returns one definition per entry ending in ".class", in jar order. Entry names are kept
        // unchanged, and getBytes later matches them exactly.
        Collection<ClassDefinition> classDefinitions = new ArrayList<ClassDefinition>();

        FileInputStream fullFileStream = null;
        JarInputStream jarInputStream = null;

        // open up input streams for both the whole file and just the
        // jar file.
        try {
            fullFileStream = new FileInputStream(jarFileName);
            jarInputStream = new JarInputStream(fullFileStream);

            JarEntry jarEntry = jarInputStream.getNextJarEntry();

            while (jarEntry != null) {
                if (jarEntry.getName().endsWith(".class")) {
                    classDefinitions.add(new JarFileClassDefinition(jarFileName, jarEntry.getName()));
                }

                jarEntry = jarInputStream.getNextJarEntry();
            }
        } catch (IOException e) {
            // A read error part way through returns the definitions found so far rather than
            // failing.
            logger.warn("Problems analyzing jar file " + jarFileName, e);

            return classDefinitions;
        } finally {
            // A close failure throws from finally and replaces any return value, including the
            // partial result after a read error.
            if (fullFileStream != null) {
                try {
                    fullFileStream.close();
                } catch (IOException e) {
                    String message = "Error closing fileInputStream for file " + jarFileName;

                    logger.error(message, e);

                    throw new IllegalStateException(message, e);
                }
            }

            if (jarInputStream != null) {
                try {
                    jarInputStream.close();
                } catch (IOException e) {
                    String message = "Error closing jarInputStream for file " + jarFileName;

                    logger.error(message, e);

                    throw new IllegalStateException(message, e);
                }
            }
        }

        return classDefinitions;
    }

    // members ======================================================================================================

    private final String jarFileName;
    private final String fileName;
    private final String fullClassName;
    private final String shortClassName;
    private final String packageName;

    // constructors =================================================================================================

    /**
     * Create the definition.
     *
     * @param jarFileName The name of the jar file containing the class
     * @param fileName The name of the file inside the jar file (this name should not begin with '/', even if it
     * appears as such in the results of a <code>ZipEntry.getName</code> call; the name should only use '/' as the
     * package name separator, and must also end in '.class'.
     */
    public JarFileClassDefinition(String jarFileName, String fileName){
        this.jarFileName = jarFileName;
        this.fileName = fileName;

        String temp = fileName;

        // The suffix is stripped only when present, so other names keep their extension.
        // "a/b/C.class" gives "a.b.C".
        if (temp.endsWith(".class")) {
            temp = temp.substring(0, temp.length() - 6);
        }

        this.fullClassName = temp.replace('/', '.');

        // With no '.' the package is "" and the short name is the whole name.
        int packageBoundary = fullClassName.lastIndexOf('.');

        this.shortClassName = fullClassName.substring(packageBoundary + 1);
        this.packageName = (packageBoundary < 0) ? "" : fullClassName.substring(0, packageBoundary);
    }

    // methods ======================================================================================================

    /**
     * Returns the fully qualified name of the class. This name uses '.' instead of '/' between elements.
     *
     * @see Class#forName(String)
     */
    public String getFullName() {
        return fullClassName;
    }

    public String getShortName() {
        return shortClassName;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Retrieve the bytes of a class.
     * @return The class bytes
     * @throws IllegalStateException If the class could not be read or was not found.
     */
    public byte[] getBytes() {

        try {
            // Each call reopens the jar and scans entries from the start until a name equals
            // fileName exactly.
            FileInputStream fullFileStream = new FileInputStream(jarFileName);

            try {
                JarInputStream jarInputStream = new JarInputStream(fullFileStream);

                JarEntry jarEntry = jarInputStream.getNextJarEntry();

                while (jarEntry != null) {
                    if (jarEntry.getName().equals(fileName)) {
                        byte[] fileStreamContents = new byte[0];

                        byte[] buffer = new byte[1024];

                        // While positioned on an entry, read returns that entry's data and -1 at
                        // its end, so only this entry's bytes are collected. A zero-length entry
                        // gives an empty array.
                        int bytesRead = jarInputStream.read(buffer, 0, buffer.length);

                        while (bytesRead != -1) {
                            byte[] newFileStreamContents = new byte[fileStreamContents.length + bytesRead];

                            System.arraycopy(fileStreamContents, 0, newFileStreamContents, 0, fileStreamContents.length);
                            System.arraycopy(buffer, 0, newFileStreamContents, fileStreamContents.length, bytesRead);

                            fileStreamContents = newFileStreamContents;

                            bytesRead = jarInputStream.read(buffer, 0, buffer.length);
                        }

                        return fileStreamContents;
                    } else {
                        jarEntry = jarInputStream.getNextJarEntry();
                    }
                }
            } finally {
                // Closed in finally on every path: found, not found, or IOException.
                fullFileStream.close();
            }

            // Reached only when no entry name equals fileName.
            String message = "Did not find entry " + fileName + " in jar file " + jarFileName;

            logger.error(message);

            // Both not-found and read errors surface as IllegalStateException.
            throw new IllegalStateException(message);
        } catch (IOException e) {
            String message = "Could not read file " + fileName + " in jar file " + jarFileName;

            logger.error(message);

            throw new IllegalStateException(message, e);
        }
    }

    @Override
    public String toString() {
        return getFullName();
    }

    @Override
    public int hashCode() {
        // XOR of the same three fields that equals compares, so equal definitions hash alike.
        return jarFileName.hashCode() ^ fileName.hashCode() ^ fullClassName.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (!obj.getClass().equals(this.getClass())) {
            return false;
        }

        JarFileClassDefinition that = (JarFileClassDefinition) obj;

        return (that.jarFileName.equals(this.jarFileName)
                && that.fileName.equals(this.fileName)
                && that.fullClassName.equals(this.fullClassName));
    }
}
