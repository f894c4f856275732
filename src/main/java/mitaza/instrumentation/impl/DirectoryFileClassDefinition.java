/*
 * Walks a directory tree to find .class files and wraps each one as a class definition that
 * reports its dotted class name, short name and package, and reads its bytes from disk on demand.
 * analyzeDirectory starts recurse at the root with an empty relative path. recurse descends into
 * subdirectories, growing that path with '/', and creates one definition per .class file.
 * Definitions hold only paths, so getBytes reopens the file on each call.
 */
package mitaza.instrumentation.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

import mitaza.instrumentation.ClassDefinition;

/**
 * Class definition implementation that knows how to use a directory and a file name (starting relative to the
 * directory) to find the contents of a class file.
 */
public class DirectoryFileClassDefinition implements ClassDefinition {

    // static ====================================================================================================

    private static final Logger logger = Logger.getLogger(DirectoryFileClassDefinition.class);

    /**
     * Returns an empty collection when the name is not a listable directory, since recurse then
     * returns at once; the root's own name never appears in class names.
     */
    public static Collection<ClassDefinition> analyzeDirectory(String directoryName) {
        Collection<ClassDefinition> classDefinitions = new ArrayList<ClassDefinition>();
        recurse(new File(directoryName), "", classDefinitions);

        return classDefinitions;
    }

    private static void recurse(File baseDirectory, String relativeDirectory, Collection<ClassDefinition> classDefinitions) {
        String directoryName = baseDirectory.getAbsolutePath() + '/' + relativeDirectory;

        String[] children = new File(directoryName).list();

        if (children == null) {return;} // this should only happen if the directory is not, in fact, a directory...

        for (int x = 0; x < children.length; x++) {
            String child = children[x];

            String childName = directoryName + "/" + child;

            File childFile = new File(childName);

            if (childFile.isFile()) {
                if (child.endsWith(".class")) {
                    classDefinitions.add(new DirectoryFileClassDefinition(
                            baseDirectory.getAbsolutePath(), relativeDirectory, child));
                }
            } else if (childFile.isDirectory()) {
                // The '/' is added only when relativeDirectory is already non-empty, so a
                // top-level child com becomes com rather than /com, and its child foo becomes
                // com/foo.
                recurse(baseDirectory,
                        relativeDirectory + (relativeDirectory.length() > 0 ? "/" : "") + child,
                        classDefinitions);
            } else {
                logger.warn("Could not determine type of file " + childName);
            }
        }
    }

    // members ===================================================================================================

    private final String baseDirectory;
    private final String subDirectory;
    private final String fileName;
    private final String fullClassName;
    private final String shortClassName;
    private final String packageName;

    private DirectoryFileClassDefinition(String baseDirectory, String subDirectory, String fileName) {
        this.baseDirectory = baseDirectory;
        this.subDirectory = subDirectory;
        this.fileName = fileName;
        // Strips the six characters of .class and turns path separators into dots, e.g.
        // subDirectory com/foo and fileName Bar.class give com.foo.Bar; with an empty
        // subDirectory, Bar.class gives Bar.
        this.fullClassName = ((subDirectory.length() > 0 ? subDirectory + '/' : "")
                + fileName.substring(0, fileName.length() - 6)).replace('/', '.');

        // For com.foo.Bar the boundary is 7, giving short name Bar and package com.foo; for Bar it
        // is -1, so substring(0) keeps the whole name and the package is empty.
        int packageBoundary = fullClassName.lastIndexOf('.');

        this.shortClassName = fullClassName.substring(packageBoundary + 1);
        this.packageName = (packageBoundary < 0) ? "" : fullClassName.substring(0, packageBoundary);
    }

    // methods ===================================================================================================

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
     *
     * @return The class bytes
     * @throws IllegalStateException If anything goes wonky-like.
     */
    public byte[] getBytes() {
        try {
            FileInputStream fullFileStream = new FileInputStream(baseDirectory + "/" + subDirectory + '/' + fileName);

            try {
                byte[] fileStreamContents = new byte[0];

                byte[] buffer = new byte[1024];

                int bytesRead = fullFileStream.read(buffer, 0, buffer.length);

                // Each chunk is appended by allocating an array the size of what was read so far
                // plus the new chunk and copying both in; e.g. a 2500-byte file read as 1024, 1024
                // and 452 bytes grows the array to 1024, 2048 and 2500. An empty file returns a
                // zero-length array.
                while (bytesRead != -1) {
                    byte[] newFileStreamContents = new byte[fileStreamContents.length + bytesRead];

                    System.arraycopy(fileStreamContents, 0, newFileStreamContents, 0, fileStreamContents.length);
                    System.arraycopy(buffer, 0, newFileStreamContents, fileStreamContents.length, bytesRead);

                    fileStreamContents = newFileStreamContents;

                    bytesRead = fullFileStream.read(buffer, 0, buffer.length);
                }

                return fileStreamContents;
            } finally {
                fullFileStream.close();
            }
        } catch (IOException e) {
            // Any open or read failure is logged and rethrown as an unchecked
            // IllegalStateException that keeps the IOException as its cause.
            String message = "Could not read file " + fileName;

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
        // Hashes only the file name; this stays consistent with equals, because equal definitions
        // always share a file name.
        return fileName.hashCode();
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

        DirectoryFileClassDefinition that = (DirectoryFileClassDefinition) obj;

        return (that.baseDirectory.equals(this.baseDirectory)
                && that.subDirectory.equals(this.subDirectory)
                && that.fileName.equals(this.fileName));
    }
}
