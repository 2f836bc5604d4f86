/*
 * Wraps a java.lang.reflect.Type in canonical form so that types can be compared, hashed and
 * printed. The raw class and the hash are computed once in the constructor, and equality goes
 * through Types.typeEquals.
 */
package reflect;

import java.lang.reflect.Type;

import typeutil.Preconditions;
import typeutil.Types;

public class TypeToken
{

    final Type type;
    final Class rawType;
    final int hash;
    
    /**
     * A Class is itself a Type, so both overloads reach the same constructor.
     */
    public static TypeToken of (Class cls)
    {
        return new TypeToken (cls);
    }

    public static TypeToken of (Type type)
    {
        return new TypeToken (type);
    }

    TypeToken (Type type)
    {
        this.type = Types.canonicalize (Preconditions.checkNotNull (type));
        this.rawType = Types.getRawType (this.type);
        // The hash is taken from the canonical type, the same form that equals compares.
        this.hash = this.type.hashCode ();
    }
    
    public final Class getRawType ()
    {
        return this.rawType;
    }

    public final Type getType ()
    {
        return this.type;
    }
    
    @Override
    public final boolean equals (Object obj)
    {
        return obj instanceof TypeToken && Types.typeEquals (this.type, (( TypeToken)obj).type);
    }
    
    @Override
    public final int hashCode ()
    {
        return this.hash;
    }
    
    @Override
    public final String toString ()
    {
        return Types.typeToString (this.type);
    }
}
