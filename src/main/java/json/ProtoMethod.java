/*
 * Subtracts one, so value 1 maps to index 0 and 7 to 6; nothing checks the range.
 */
package json;

/**
 * Maps an unboxed protobuf MethodToInvoke value (ordinal + 1) to its switch index 0..6.
 */
public final class ProtoMethod {
    private ProtoMethod() {
    }

    public static int getMethodNumber(int method) {
        return method - 1;
    }
}
