/*
 * Sample is a protobuf-lite message with three optional scalars: a 32-bit count (field 1), a
 * boolean flag (field 2) and a fixed 64-bit elapsed value (field 3). Each has its own presence
 * bit. The dispatcher i creates instances and builders, combines two Samples through type-matched
 * visitor calls, reads the fields from a CodedInputStream and lazily builds the shared parser.
 * Record stores one Sample as its metrics field and reads it with parser().
 */
package snapshot;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class Sample extends GeneratedMessageLite<Sample, Sample.Builder> implements MessageLiteOrBuilder {
    private static final Sample defaultInstance;
    private static volatile Parser<Sample> parser;
    /**
     * Presence flags: 1 for count, 2 for enabled and 4 for elapsed. This matches the field
     * numbers, although the has methods are listed in a different order.
     */
    private int bits;
    private int count;
    private boolean enabled;
    private long elapsed;

    private Sample() {
    }

    static {
        Sample sample = new Sample();
        defaultInstance = sample;
        sample.p();
    }

    public boolean hasEnabled() {
        return (this.bits & 2) == 2;
    }

    public boolean hasCount() {
        return (this.bits & 1) == 1;
    }

    public boolean hasElapsed() {
        return (this.bits & 4) == 4;
    }

    public static Parser<Sample> parser() {
        return defaultInstance.d();
    }

    @Override
    protected final Object i(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object firstArg, Object secondArg) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new Sample();
            case IS_INITIALIZED:
                return defaultInstance;
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) firstArg;
                Sample sample = (Sample) secondArg;
                this.count = visitor.c(hasCount(), this.count, sample.hasCount(), sample.count);
                // Each scalar uses the visitor method for its type (c for int, g for boolean, i
                // for long), and the result replaces this object's value.
                this.enabled = visitor.g(hasEnabled(), this.enabled, sample.hasEnabled(), sample.enabled);
                this.elapsed = visitor.i(hasElapsed(), this.elapsed, sample.hasElapsed(), sample.elapsed);
                if (visitor == GeneratedMessageLite.MergeFromVisitor.a) {
                    this.bits |= sample.bits;
                }
                return this;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case MERGE_FROM_STREAM:
                CodedInputStream protoInput = (CodedInputStream) firstArg;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) secondArg;
                boolean done = false;
                while (!done) {
                    try {
                        // Wire tags: 8 and 16 are fields 1 and 2 with varint type 0, and 25 is
                        // field 3 with fixed 64-bit type 1 (3 << 3 | 1).
                        int tag = protoInput.z();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 8) {
                            // All three fields set their bit before reading. A failed read
                            // therefore leaves the bit set with the previous value.
                            this.bits |= 1;
                            this.count = protoInput.n();
                        } else if (tag == 16) {
                            this.bits |= 2;
                            this.enabled = protoInput.i();
                        } else if (tag == 25) {
                            this.bits |= 4;
                            this.elapsed = protoInput.m();
                        } else if (!w(tag, protoInput)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e.h(this));
                    } catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).h(this));
                    } catch (Throwable t) {
                        throw t;
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // The volatile field with a second check under the class lock ensures that only
                // one parser is ever stored.
                if (parser == null) {
                    synchronized (Sample.class) {
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(defaultInstance);
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
        return defaultInstance;
    }

    public static final class Builder extends GeneratedMessageLite.Builder<Sample, Builder> implements MessageLiteOrBuilder {
        /**
         * The builder is seeded with the shared default instance.
         */
        private Builder() {
            super(Sample.defaultInstance);
        }
    }
}
