/*
 * Builds class-based tokens and names the function type an object implements; the as* methods hand
 * back their argument typed as a supertype, with no conversion.
 */
package unnamed;

import java.lang.reflect.Type;

public class TypeTokenFactory {

    public NamedToken createNamedToken(Class javaClass, String name) {

        return new NamedClassToken(javaClass, name);
    }

    public Titled createToken(Class javaClass) {

        return new ClassToken(javaClass);
    }

    public String getTypeName(AbstractIndexed abstractIndexed) {

        // Throws ClassCastException if the argument is not also an Indexed.
        return getFunctionTypeName((Indexed)abstractIndexed);
    }

    public String getFunctionTypeName(Indexed indexed) {

        // Only the first generic interface counts; a class implementing none throws
        // ArrayIndexOutOfBoundsException here.
        Type iType = indexed.getClass().getGenericInterfaces()[0];

        String iTypeString = iType.toString();

        // strip the 21-character "kotlin.jvm.functions." prefix
        if (iTypeString.startsWith("kotlin.jvm.functions.")) {

            // For example kotlin.jvm.functions.Function1<A, B> becomes Function1<A, B>.
            iTypeString = iTypeString.substring(21);
        }

        return iTypeString;
    }

    public TypeHolder asTypeHolder(TypeHolderRef reference) {
        return reference;
    }

    public ValueHolder asValueHolder(ValueHolderRef reference) {
        return reference;
    }

    public BoxHolder asBoxHolder(BoxHolderRef reference) {
        return reference;
    }
}
