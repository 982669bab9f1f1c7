/*
 * An event written in protobuf wire form. A builder collects the seven fields, build wraps that
 * builder, and toByteArray encodes each field under its fixed number through ProtoOutputStream.
 */
package unnamed;

import android.util.proto.ProtoOutputStream;

/**
 * A client event in protobuf wire form: 1 package name, 2 duration, 3 source, 4 stack trace,
 * 5 exception class, 6 message, 7 details. Unset fields are left out.
 */
public final class ClientEvent {
    /**
     * The combined type and count flags for a single string field; each field number is ORed into
     * the low bits.
     */
    private static final long STRING = ProtoOutputStream.FIELD_TYPE_STRING | ProtoOutputStream.FIELD_COUNT_SINGLE;
    public final Builder fields;

    public enum Source {
        UNKNOWN
    }

    private ClientEvent(Builder fields) {
        // Keeps the builder itself, so setter calls made after build also change this event's
        // output.
        this.fields = fields;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public byte[] toByteArray() {
        ProtoOutputStream out = new ProtoOutputStream();
        // Null strings, a duration of 0 and source UNKNOWN, which is ordinal 0, are default values
        // and are left out of the output.
        out.write(STRING | 1, fields.packageName);
        out.write(ProtoOutputStream.FIELD_TYPE_INT64 | ProtoOutputStream.FIELD_COUNT_SINGLE | 2, fields.duration);
        // The enum's ordinal is the wire value, so the declared order of Source fixes the
        // encoding. A null source throws NullPointerException here.
        out.write(ProtoOutputStream.FIELD_TYPE_ENUM | ProtoOutputStream.FIELD_COUNT_SINGLE | 3, fields.source.ordinal());
        out.write(STRING | 4, fields.stackTrace);
        out.write(STRING | 5, fields.exceptionClass);
        out.write(STRING | 6, fields.message);
        out.write(STRING | 7, fields.details);
        return out.getBytes();
    }

    /**
     * A chainable setter for each field. Strings start as null, duration as 0 and source as
     * UNKNOWN.
     */
    public static final class Builder {
        String packageName;
        long duration;
        Source source = Source.UNKNOWN;
        String stackTrace;
        String exceptionClass;
        String message;
        String details;

        public Builder setPackageName(String value) {
            packageName = value;
            return this;
        }

        public Builder setDuration(long value) {
            duration = value;
            return this;
        }

        public Builder setSource(Source value) {
            source = value;
            return this;
        }

        public Builder setStackTrace(String value) {
            stackTrace = value;
            return this;
        }

        public Builder setExceptionClass(String value) {
            exceptionClass = value;
            return this;
        }

        public Builder setMessage(String value) {
            message = value;
            return this;
        }

        public Builder setDetails(String value) {
            details = value;
            return this;
        }

        public ClientEvent build() {
            return new ClientEvent(this);
        }
    }
}
