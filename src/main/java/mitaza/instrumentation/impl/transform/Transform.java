package mitaza.instrumentation.impl.transform;

import java.util.HashSet;
import java.util.Set;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import mitaza.agent.Agent;
import mitaza.instrumentation.ClassDefinition;
import mitaza.instrumentation.MethodDefinition;

/**
 * Rewrites the bytecode of a class so that chosen methods log a BEGIN event
 * when they are entered and an END event when they return or an exception
 * leaves them, through the agent's {@link Agent#log(String)}.
 */
public class Transform {

	private static final String AGENT = Type.getInternalName(Agent.class);

	/**
	 * Makes every method in the set log its BEGIN and END events.
	 * 
	 * @param methods
	 *            methods of one and the same class
	 * @return the new bytecode of that class, written as a Java 5 class file
	 *         since no stack map frames are written
	 */
	public static byte[] transformMethods(Set<MethodDefinition> methods) {
		// The class is taken from any one method, so the set must not be empty and all its methods
		// must belong to this class.
		ClassDefinition classDefinition = methods.iterator().next().getClassDefinition();
		final String className = classDefinition.getFullName();
		// Only names are kept, so every overload of a chosen name is instrumented, whatever its
		// descriptor.
		final Set<String> names = new HashSet<String>();
		for (MethodDefinition method : methods) {
			names.add(method.getName());
		}

		// true makes the writer compute max stack and max locals itself, which the added calls and
		// handler change.
		ClassWriter writer = new ClassWriter(true);
		ClassAdapter adapter = new ClassAdapter(writer) {

			@Override
			public void visit(int version, int access, String name, String signature, String superName,
					String[] interfaces) {
				// Every class is written as Java 5, because no stack map frames are written and
				// later versions require them.
				super.visit(Opcodes.V1_5, access, name, signature, superName, interfaces);
			}

			@Override
			public MethodVisitor visitMethod(int access, String name, String desc, String signature,
					String[] exceptions) {
				MethodVisitor visitor = super.visitMethod(access, name, desc, signature, exceptions);
				if (!names.contains(name)) {
					return visitor;
				}
				// Example: method1 of a.B taking a String is logged as a.B.method1 with the list
				// (java.lang.String).
				return new LogMethodAdapter(visitor, className + "." + name, getParameterList(desc));
			}
		};
		// false keeps the debug information of the class.
		new ClassReader(classDefinition.getBytes()).accept(adapter, false);

		return writer.toByteArray();
	}

	/**
	 * Returns the parameter types of a method descriptor, such as
	 * "(java.lang.String, int)".
	 */
	private static String getParameterList(String desc) {
		StringBuilder parameters = new StringBuilder("(");
		for (Type type : Type.getArgumentTypes(desc)) {
			// No separator before the first type; a method without parameters gives "()".
			if (parameters.length() > 1) {
				parameters.append(", ");
			}
			parameters.append(type.getClassName());
		}
		return parameters.append(')').toString();
	}

	/**
	 * Adds the calls of the log hook to the code of one method.
	 */
	private static class LogMethodAdapter extends MethodAdapter {

		private final String methodName;
		private final String parameterList;
		/** The start of the code that the handler of the END event covers */
		private final Label start = new Label();

		public LogMethodAdapter(MethodVisitor visitor, String methodName, String parameterList) {
			super(visitor);
			this.methodName = methodName;
			this.parameterList = parameterList;
		}

		@Override
		public void visitCode() {
			super.visitCode();
			// BEGIN is logged before the start label, so the END handler does not cover the BEGIN
			// call itself.
			log("BEGIN " + methodName + parameterList);
			super.visitLabel(start);
		}

		@Override
		public void visitInsn(int opcode) {
			// IRETURN through RETURN are the six return opcodes; END is logged just before each of
			// them.
			if (opcode >= Opcodes.IRETURN && opcode <= Opcodes.RETURN) {
				// END has no parameter list: the receiver pairs it with BEGIN by the name before
				// the '('.
				log("END " + methodName);
			}
			super.visitInsn(opcode);
		}

		/**
		 * Ends the code with a handler that logs the END event of an exception
		 * that leaves the method, and throws it on; it comes after the
		 * method's own handlers.
		 */
		@Override
		public void visitMaxs(int maxStack, int maxLocals) {
			// The handler is placed after all the method's code, so it spans everything from the
			// start label.
			Label handler = new Label();
			super.visitLabel(handler);
			log("END " + methodName);
			super.visitInsn(Opcodes.ATHROW);
			// A null type catches every throwable; registered last, it comes after the method's
			// own handlers in the table.
			super.visitTryCatchBlock(start, handler, handler, null);
			// The writer recomputes these maxima, so the values passed on need not count the added
			// code.
			super.visitMaxs(maxStack, maxLocals);
		}

		private void log(String message) {
			super.visitLdcInsn(message);
			super.visitMethodInsn(Opcodes.INVOKESTATIC, AGENT, "log", "(Ljava/lang/String;)V");
		}
	}

}
