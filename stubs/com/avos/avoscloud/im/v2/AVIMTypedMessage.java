/*
 * Stand-in for the LeanCloud SDK's AVIMTypedMessage (the SDK is served by no registry): a message
 * whose content is built from its @AVIMMessageField fields. getContent serialises those fields (and
 * "_lctype", the @AVIMMessageType number) to a JSON object with Gson; setContent fills them back in,
 * so receivers get an instance of the registered class with the same field values.
 */
package com.avos.avoscloud.im.v2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the messages with a type number and typed fields.
 */
public class AVIMTypedMessage extends AVIMMessage {

    static final String KEY_MESSAGE_TYPE = "_lctype";

    /**
     * Dates travel as epoch milliseconds, so they read back the same whatever the locale.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
                @Override
                public void write(JsonWriter out, Date value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                    } else {
                        out.value(value.getTime());
                    }
                }

                @Override
                public Date read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    if (in.peek() == JsonToken.NUMBER) {
                        return new Date(in.nextLong());
                    }
                    String text = in.nextString();
                    try {
                        return new Date(Long.parseLong(text));
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }
            })
            .create();

    /**
     * Content fields per class, keyed by JSON name, superclass fields first.
     */
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new ConcurrentHashMap<>();

    private int messageType;

    public AVIMTypedMessage() {
        AVIMMessageType annotation = getClass().getAnnotation(AVIMMessageType.class);
        if (annotation != null) {
            messageType = annotation.type();
        }
    }

    /**
     * The @AVIMMessageType number, e.g. -1 for text.
     */
    public int getMessageType() {
        return messageType;
    }

    protected void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    /**
     * JSON object of "_lctype" and every non-null @AVIMMessageField field.
     */
    @Override
    public String getContent() {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put(KEY_MESSAGE_TYPE, messageType);
        for (Map.Entry<String, Field> entry : messageFields(getClass()).entrySet()) {
            try {
                Object value = entry.getValue().get(this);
                if (value != null) {
                    json.put(entry.getKey(), value);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("cannot read message field " + entry.getKey(), e);
            }
        }
        return GSON.toJson(json);
    }

    /**
     * Sets the fields from a JSON object made by getContent. Fields missing from it become null
     * (or keep their default, for primitives).
     */
    @Override
    public void setContent(String content) {
        if (content == null) {
            return;
        }
        JsonElement parsed = JsonParser.parseString(content);
        if (!parsed.isJsonObject()) {
            throw new IllegalArgumentException("typed message content must be a JSON object: " + content);
        }
        JsonObject json = parsed.getAsJsonObject();
        JsonElement type = json.get(KEY_MESSAGE_TYPE);
        if (type != null && type.isJsonPrimitive()) {
            messageType = type.getAsInt();
        }
        for (Map.Entry<String, Field> entry : messageFields(getClass()).entrySet()) {
            Field field = entry.getValue();
            JsonElement value = json.get(entry.getKey());
            try {
                if (value != null && !value.isJsonNull()) {
                    field.set(this, GSON.fromJson(value, field.getGenericType()));
                } else if (!field.getType().isPrimitive()) {
                    field.set(this, null);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("cannot write message field " + entry.getKey(), e);
            }
        }
    }

    private static Map<String, Field> messageFields(Class<?> cls) {
        Map<String, Field> fields = FIELDS.get(cls);
        if (fields == null) {
            List<Class<?>> chain = new ArrayList<>();
            for (Class<?> c = cls; c != null && c != AVIMTypedMessage.class; c = c.getSuperclass()) {
                chain.add(0, c);
            }
            fields = new LinkedHashMap<>();
            for (Class<?> c : chain) {
                for (Field field : c.getDeclaredFields()) {
                    AVIMMessageField annotation = field.getAnnotation(AVIMMessageField.class);
                    if (annotation == null || Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    String name = annotation.name().isEmpty() ? field.getName() : annotation.name();
                    fields.put(name, field);
                }
            }
            FIELDS.put(cls, fields);
        }
        return fields;
    }
}
