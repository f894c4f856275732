/*
 * Scans every entry of the configured instrument path once, treating files as jar archives and
 * directories as class-file roots, and keeps the resulting class definitions for searching.
 * doSearch filters those definitions by substring of the full class name, and getMethods parses
 * one definition's bytes with ASM to list its method names. The class list is fixed after
 * construction, so later changes to the path or its contents are not seen.
 */
package mitaza.instrumentation.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.commons.EmptyVisitor;

import mitaza.helpers.SystemProperties;
import mitaza.instrumentation.ClassDefinition;
import mitaza.instrumentation.MethodDefinition;

public class MethodFinder {

    // static ======================================================================================================

    private static final Logger logger = Logger.getLogger(MethodFinder.class);
    /**
     * Created eagerly when the class is initialized, so the path scan runs once, before
     * getInstance first returns.
     */
    private static final MethodFinder INSTANCE = new MethodFinder();

    private static class MethodFinderClassVisitor extends ClassAdapter {
        private final Collection<MethodDefinition> methods;
        private final ClassDefinition classDefinition;

        public MethodFinderClassVisitor(final Collection<MethodDefinition> methods, final ClassDefinition classDefinition) {
            // Delegating to a visitor that ignores everything lets the reader walk the whole class
            // while only visitMethod records anything.
            super(new EmptyVisitor()); // we don't actually need to do anything with the class bytecode...

            this.methods = methods;
            this.classDefinition = classDefinition;
        }

        @Override
        public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
            // Called once per method in the class file, including constructors and static
            // initializers, which ASM reports as <init> and <clinit>.
            this.methods.add(new MethodDefinitionImpl(name, this.classDefinition));

            return super.visitMethod(access, name, desc, signature, exceptions);
        }
    }

    // members ====================================================================================================

    private final Collection<ClassDefinition> foundClasses;

    // constructors ===============================================================================================

    public static MethodFinder getInstance() {
        return INSTANCE;
    }

    private MethodFinder() {
        foundClasses = new ArrayList<ClassDefinition>();

        String classPath = SystemProperties.getInstance().getInstrumentPath();

        // The default StringTokenizer splits on whitespace only, so path entries are separated by
        // spaces, tabs or newlines, not by the platform path separator.
        StringTokenizer tokenizer = new StringTokenizer(classPath);

        while (tokenizer.hasMoreElements()) {
            String filename = tokenizer.nextToken();

            foundClasses.addAll(scanPathEntry(filename));
        }
    }

    // methods =====================================================================================================

    private Collection<ClassDefinition> scanPathEntry(String baseDirectory) {
        File baseDirectoryFile = new File(baseDirectory);

        if (baseDirectoryFile.isFile()) {
            return JarFileClassDefinition.analyzeJarFile(baseDirectory);

        } else if (baseDirectoryFile.isDirectory()) {
            return DirectoryFileClassDefinition.analyzeDirectory(baseDirectory);

        } else {
            // A missing entry yields an empty collection, so one bad entry does not stop the rest
            // of the scan.
            logger.warn("Could not determine type of file " + baseDirectory);

            return new ArrayList<ClassDefinition>();
        }
    }

    public Collection<ClassDefinition> doSearch(String query) {
        Collection<ClassDefinition> searchResults = new ArrayList<ClassDefinition>();

        for (ClassDefinition classDefinition : foundClasses) {
            // Plain substring match, e.g. query impl.Method matches
            // mitaza.instrumentation.impl.MethodFinder; an empty query matches every class.
            if (classDefinition.getFullName().contains(query)) {
                searchResults.add(classDefinition);
            }
        }

        return searchResults;
    }

    public Collection<MethodDefinition> getMethods(ClassDefinition classDefinition) {
        Collection<MethodDefinition> methods = new ArrayList<MethodDefinition>();

        ClassReader classReader = new ClassReader(classDefinition.getBytes());

        MethodFinderClassVisitor methodFinderClassVisitor = new MethodFinderClassVisitor(methods, classDefinition);

        classReader.accept(methodFinderClassVisitor, true);

        return methods;
    }
}
