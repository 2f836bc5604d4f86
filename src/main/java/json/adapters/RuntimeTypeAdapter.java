/*
 * Wraps a Gson adapter so that writing can follow a value's runtime class while reading always
 * uses the wrapped delegate. On write, when the declared type is Object, a type variable or a
 * plain class, the runtime class's adapter is fetched from Gson. That adapter is not used when it
 * would replace a non-reflective delegate with a reflective one.
 */
package json.adapters;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

final class RuntimeTypeAdapter extends TypeAdapter {
    private final Gson gson;
    private final TypeAdapter delegate;
    private final Type declaredType;

    RuntimeTypeAdapter(Gson gson, TypeAdapter delegate, Type declaredType) {
        this.gson = gson;
        this.delegate = delegate;
        this.declaredType = declaredType;
    }

    /**
     * Keeps the declared type for null values and for types that are not Object, a type variable
     * or a Class, such as parameterized types; otherwise it returns value.getClass(). For example,
     * declared Number with an Integer value yields Integer.class.
     */
    private Type resolveRuntimeType(Type declared, Object value) {
        if (value == null) return declared;
        if (!(declared == Object.class || (declared instanceof TypeVariable) || (declared instanceof Class))) return declared;
        return value.getClass();
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        return delegate.read(in);
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        TypeAdapter chosen = delegate;
        Type runtimeType = resolveRuntimeType(declaredType, value);
        // Reference comparison: when the runtime class is the declared class itself, the delegate
        // is used without a lookup.
        if (runtimeType != declaredType) {
            chosen = gson.getAdapter(TypeToken.get(runtimeType));
            // Prefer the declared type's adapter over a reflective one for the runtime type
            if (chosen instanceof ReflectiveTypeAdapterFactory.Adapter && !(delegate instanceof ReflectiveTypeAdapterFactory.Adapter)) {
                chosen = delegate;
            }
        }

        chosen.write(out, value);
    }
}
