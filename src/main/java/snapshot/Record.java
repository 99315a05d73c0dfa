/*
 * Record groups three Batch fields, a Sample and a repeated list of Event messages; no other
 * message here contains it. readFrom passes an InputStream and the shared default instance to
 * GeneratedMessageLite.s. The Batch getters never return null: they fall back to Batch's default
 * instance. Record's stream branch reads every nested message with that message's own parser().
 * When a single-message field appears again in the stream, the branch passes the new value through
 * a builder instead of simply replacing it.
 */
package snapshot;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;

public final class Record extends GeneratedMessageLite<Record, Record.Builder> implements MessageLiteOrBuilder {
    private static final Record defaultInstance;
    private static volatile Parser<Record> parser;
    /**
     * Presence flags for the single-message fields: 1 first, 2 second, 4 third and 8 metrics. The
     * events list has no flag.
     */
    private int bits;
    private Internal.ProtobufList<Event> events = GeneratedMessageLite.j();
    private Batch first;
    private Sample metrics;
    private Batch second;
    private Batch third;

    private Record() {
    }

    static {
        Record record = new Record();
        defaultInstance = record;
        record.p();
    }

    /**
     * Failures surface as the declared InvalidProtocolBufferException.
     */
    public static Record readFrom(InputStream inputStream) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.s(defaultInstance, inputStream);
    }

    public Batch getFirst() {
        Batch batch = this.first;
        // An absent Batch field is null internally. Callers get Batch's shared default instance
        // instead, so they can call its getters without a null check.
        return batch == null ? Batch.getDefaultInstance() : batch;
    }

    public Batch getSecond() {
        Batch batch = this.second;
        return batch == null ? Batch.getDefaultInstance() : batch;
    }

    public Batch getThird() {
        Batch batch = this.third;
        return batch == null ? Batch.getDefaultInstance() : batch;
    }

    @Override
    protected final Object i(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object firstArg, Object secondArg) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new Record();
            case IS_INITIALIZED:
                return defaultInstance;
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) firstArg;
                Record record = (Record) secondArg;
                // Message fields go to the visitor as bare references, without presence flags,
                // unlike the scalar fields in the other messages.
                this.first = visitor.a(this.first, record.first);
                this.second = visitor.a(this.second, record.second);
                this.third = visitor.a(this.third, record.third);
                this.metrics = visitor.a(this.metrics, record.metrics);
                this.events = visitor.f(this.events, record.events);
                if (visitor == GeneratedMessageLite.MergeFromVisitor.a) {
                    this.bits |= record.bits;
                }
                return this;
            case MAKE_IMMUTABLE:
                this.events.h();
                return null;
            case NEW_BUILDER:
                return new Builder();
            case MERGE_FROM_STREAM:
                CodedInputStream protoInput = (CodedInputStream) firstArg;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) secondArg;
                boolean done = false;
                while (!done) {
                    try {
                        // All five fields are length-delimited (wire type 2). 10, 18, 26, 34 and
                        // 42 are fields 1 to 5 (for example 34 = 4 << 3 | 2), mapping to first,
                        // second, third, metrics and events.
                        int tag = protoInput.z();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            // A builder is taken from the earlier value only if this field was
                            // already read once. First occurrence: bits lacks 1, so the builder is
                            // null and the new Batch is stored directly. Second occurrence: bit 1
                            // is set, so the new Batch goes to the builder through s, and the
                            // builder's m() result becomes first.
                            Batch.Builder builder = (this.bits & 1) == 1 ? (Batch.Builder) this.first.c() : null;
                            Batch batch = protoInput.p(Batch.parser(), extensionRegistry);
                            this.first = batch;
                            if (builder != null) {
                                builder.s(batch);
                                this.first = (Batch) builder.m();
                            }
                            // The bit is set only after the read and any builder step succeed. A
                            // failed first read therefore leaves the field marked absent.
                            this.bits |= 1;
                        } else if (tag == 18) {
                            Batch.Builder builder2 = (this.bits & 2) == 2 ? (Batch.Builder) this.second.c() : null;
                            Batch batch2 = protoInput.p(Batch.parser(), extensionRegistry);
                            this.second = batch2;
                            if (builder2 != null) {
                                builder2.s(batch2);
                                this.second = (Batch) builder2.m();
                            }
                            this.bits |= 2;
                        } else if (tag == 26) {
                            Batch.Builder builder3 = (this.bits & 4) == 4 ? (Batch.Builder) this.third.c() : null;
                            Batch batch3 = protoInput.p(Batch.parser(), extensionRegistry);
                            this.third = batch3;
                            if (builder3 != null) {
                                builder3.s(batch3);
                                this.third = (Batch) builder3.m();
                            }
                            this.bits |= 4;
                        } else if (tag == 34) {
                            // Metrics follows the same pattern with Sample's builder and bit 8.
                            Sample.Builder builder4 = (this.bits & 8) == 8 ? (Sample.Builder) this.metrics.c() : null;
                            Sample sample = protoInput.p(Sample.parser(), extensionRegistry);
                            this.metrics = sample;
                            if (builder4 != null) {
                                builder4.s(sample);
                                this.metrics = (Sample) builder4.m();
                            }
                            this.bits |= 8;
                        } else if (tag == 42) {
                            if (!this.events.x()) {
                                // If x() reports false, the list is replaced with q's result
                                // before each Event is appended. Events accumulate in stream
                                // order.
                                this.events = GeneratedMessageLite.q(this.events);
                            }
                            this.events.add(protoInput.p(Event.parser(), extensionRegistry));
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
                if (parser == null) {
                    synchronized (Record.class) {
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

    public static final class Builder extends GeneratedMessageLite.Builder<Record, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(Record.defaultInstance);
        }
    }
}
