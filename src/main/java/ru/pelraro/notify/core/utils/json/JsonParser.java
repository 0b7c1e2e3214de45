/*
 * Holds one Gson, built once, that both toJson and fromJson use. It names fields by @JsonName,
 * handles enums through a factory that makes a two-way name table per enum type, and passes
 * JSONObject through Gson's tree. fromJson reports a null result and any runtime failure as
 * JsonParseException.
 */
package ru.pelraro.notify.core.utils.json;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes and reads the library's data classes as JSON. Names come from @JsonName where a field or
 * enum constant has one; an enum text without a constant reads as null; org.json.JSONObject
 * fields are kept as JSON objects.
 */
public final class JsonParser {

    /**
     * Gson instances are thread-safe, so this single static instance is shared by all callers.
     */
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingStrategy(new FieldNamingStrategy() {
                @Override
                public String translateName(Field field) {
                    final JsonName name = field.getAnnotation(JsonName.class);
                    // Without the annotation the Java field name is used unchanged.
                    return name != null ? name.value() : field.getName();
                }
            })
            .registerTypeAdapterFactory(new EnumAdapterFactory())
            .registerTypeAdapter(JSONObject.class, new JsonObjectAdapter())
            .create();

    private JsonParser() {
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    public static <T> T fromJson(String json, Class<T> cls) throws JsonParseException {
        try {
            final T value = GSON.fromJson(json, cls);
            // Gson returns null for empty text or the literal null. Example: fromJson("",
            // Foo.class) throws JsonParseException wrapping an IllegalArgumentException.
            if (value == null) {
                throw new JsonParseException(new IllegalArgumentException("Empty json for " + cls.getSimpleName()));
            }
            return value;
        } catch (RuntimeException e) {
            // The exception just thrown in the try is rethrown as is, so it is not wrapped twice.
            if (e instanceof JsonParseException) {
                throw e;
            }
            throw new JsonParseException(e);
        }
    }

    private static final class JsonObjectAdapter extends TypeAdapter<JSONObject> {
        @Override
        public void write(JsonWriter out, JSONObject value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                // jsonValue writes the object's text raw, so it appears as a nested object, not as
                // a quoted string.
                out.jsonValue(value.toString());
            }
        }

        @Override
        public JSONObject read(JsonReader in) throws IOException {
            // Reads the next value as a tree. JSON null arrives as JsonNull and maps to a null
            // field.
            final JsonElement element = com.google.gson.internal.Streams.parse(in);
            if (element == null || element.isJsonNull()) {
                return null;
            }
            try {
                // A value that is not an object, such as an array, fails here. The IOException is
                // rethrown by Gson as a runtime exception, which fromJson turns into
                // JsonParseException.
                return new JSONObject(element.toString());
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
    }

    private static final class EnumAdapterFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<? super T> raw = type.getRawType();
            // Returning null makes Gson fall back to its other adapters for every non-enum type.
            // The bare Enum class is excluded because it has no constants.
            if (!Enum.class.isAssignableFrom(raw) || raw == Enum.class) {
                return null;
            }
            // A constant with a body has an anonymous subclass whose class is not an enum. For
            // enum E { A { } }, raw is E$1 and its superclass is E.
            if (!raw.isEnum()) {
                raw = raw.getSuperclass();
            }
            return (TypeAdapter<T>) new EnumAdapter(raw);
        }
    }

    private static final class EnumAdapter<E extends Enum<E>> extends TypeAdapter<E> {
        /**
         * Both tables are filled once in the constructor and only read afterwards.
         */
        private final Map<String, E> byName = new HashMap<>();
        private final Map<E, String> names = new HashMap<>();

        EnumAdapter(Class<E> cls) {
            for (E constant : cls.getEnumConstants()) {
                String name = constant.name();
                try {
                    // Enum constants are public fields named after the constant, so the annotation
                    // is read from that field.
                    final JsonName jsonName = cls.getField(constant.name()).getAnnotation(JsonName.class);
                    if (jsonName != null) {
                        name = jsonName.value();
                    }
                } catch (NoSuchFieldException e) {
                    // the constant is its own name
                }
                // If two constants end up with the same JSON name, the later one wins when
                // reading.
                byName.put(name, constant);
                names.put(constant, name);
            }
        }

        @Override
        public void write(JsonWriter out, E value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(names.get(value));
            }
        }

        @Override
        public E read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // nextString also returns a number token as its text, which is then looked up by name.
            // An object or array token makes it throw.
            return byName.get(in.nextString());
        }
    }
}
