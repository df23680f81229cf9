package com.obbevia.bytecode;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Type;

/**
 * This class visits a method and creates opcodemap.
 *
 */
public class CompClassMethodVisitor extends MethodVisitor {
    private final String methodName;
    private final Map<String, List<Integer>> methodMap;
    private final Set<String> calledMethods;
    private final Set<String> algorithms;
    /**
     * Holds the latest string constant loaded by LDC. The next method call always clears it, so a
     * string can only be recorded for the first call that follows it.
     */
    private String lastStr = "";
    /**
     * Holds the string constant loaded by LDC just before lastStr, cleared together with it.
     */
    private String prevStr = "";

    /**
     * CompClassMethodVisitor takes methodName, methodMap, calledMethods and algorithms as arguments,
     * initializes objects and builds the opCodeMap.
     * 
     * @param methodName name of the method
     * @param methodMap map of opcodes associated with the method
     * @param cM set of called methods
     * @param algoSet set of found algorithms
     * @param ver visitor api version
     */
    public CompClassMethodVisitor(String methodName, Map<String, List<Integer>> methodMap, Set<String> cM, Set<String> algoSet, int ver) {
        super(ver);
        this.algorithms = algoSet;
        this.methodName = methodName;
        this.methodMap = methodMap;
        this.calledMethods = cM;
    }

    public void visitCode() {
        // Every instruction callback appends to this list with get(methodName), so it must exist
        // first. Methods without code, such as abstract ones, never get an entry.
        methodMap.put(methodName, new LinkedList<Integer>());
    }

    @Override
    public void visitMethodInsn(int opc, String owner, String name, String desc, boolean itf) {
    	// For example, Cipher.getInstance("AES") loads "AES" with LDC and then calls getInstance
    	// on javax/crypto/Cipher, so "AES" is added to algorithms.
    	if (!lastStr.isEmpty()) {
            if (name.startsWith("getInstance")
               && Type.getArgumentTypes(desc).length > 0
               && (owner.startsWith("java/security/") || owner.startsWith("javax/security/") || owner.startsWith("javax/crypto/")))
            {
                // getInstance(String, String) takes the algorithm first and the provider name second.
                Type[] args = Type.getArgumentTypes(desc);
                if (args.length > 1 && "Ljava/lang/String;".equals(args[1].getDescriptor()) && !prevStr.isEmpty()) {
                    algorithms.add(prevStr);
                } else {
                    algorithms.add(lastStr);
                }
            }
            lastStr = "";
            prevStr = "";
        }

        // Only the bare name is kept, so overloads and same-named methods on different owners
        // collapse into one entry.
        calledMethods.add(name);
        methodMap.get(methodName).add(opc);
    }


    /**
     * Non-string constants leave lastStr unchanged. The LDC opcode itself is not added to the
     * opcode list.
     */
    public void visitLdcInsn(Object o) {
    	if(o instanceof String) {
            prevStr = lastStr;
            lastStr = (String) o;
    	}
    }


    public void visitInsn(int opcode) {
        methodMap.get(methodName).add(opcode);
    }

    public void visitIntInsn(int opcode, int operand) {
        methodMap.get(methodName).add(opcode);
    }

    public void visitVarInsn(int opcode, int var) {
        methodMap.get(methodName).add(opcode);
    }

    public void visitJumpInsn(int opcode, Label lbl) {
        methodMap.get(methodName).add(opcode);
    }

    public void visitTypeInsn(int opcode, String desc) {
        methodMap.get(methodName).add(opcode);
    }

    public void visitFieldInsn(int opc, String owner, String name, String desc) {
        methodMap.get(methodName).add(opc);
    }

}
