/*
 * Batch is a protobuf-lite message holding a repeated list of Bundle messages, an optional 64-bit
 * timestamp and a repeated list of raw byte blobs. Only the timestamp has a presence bit; the two
 * lists carry no flags and are passed to the visitor as whole lists. The dispatcher i handles
 * instance and builder creation, visitor merging and stream reading. In stream reading, each
 * Bundle entry is parsed by Bundle's own parser. Record holds three Batch fields and reads each
 * one with parser(), and it uses getDefaultInstance() as the value for absent fields.
 */
package snapshot;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.util.List;

public final class Batch extends GeneratedMessageLite<Batch, Batch.Builder> implements MessageLiteOrBuilder {
    private static final Batch defaultInstance;
    private static volatile Parser<Batch> parser;
    private int bits;
    private Internal.ProtobufList<ByteString> blobs = GeneratedMessageLite.j();
    private Internal.ProtobufList<Bundle> items = GeneratedMessageLite.j();
    private long timestamp;

    private Batch() {
    }

    static {
        Batch batch = new Batch();
        defaultInstance = batch;
        batch.p();
    }

    public List<Bundle> getItemsList() {
        return this.items;
    }

    public boolean hasTimestamp() {
        return (this.bits & 1) == 1;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public List<ByteString> getBlobsList() {
        return this.blobs;
    }

    public static Parser<Batch> parser() {
        return defaultInstance.d();
    }

    public static Batch getDefaultInstance() {
        return defaultInstance;
    }

    @Override
    protected final Object i(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object firstArg, Object secondArg) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new Batch();
            case IS_INITIALIZED:
                return defaultInstance;
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) firstArg;
                Batch batch = (Batch) secondArg;
                this.items = visitor.f(this.items, batch.items);
                this.timestamp = visitor.i(hasTimestamp(), this.timestamp, batch.hasTimestamp(), batch.timestamp);
                this.blobs = visitor.f(this.blobs, batch.blobs);
                if (visitor == GeneratedMessageLite.MergeFromVisitor.a) {
                    this.bits |= batch.bits;
                }
                return this;
            case MAKE_IMMUTABLE:
                // Both list fields get h() here, and neither is replaced, unlike in the stream
                // branch.
                this.items.h();
                this.blobs.h();
                return null;
            case NEW_BUILDER:
                return new Builder();
            case MERGE_FROM_STREAM:
                CodedInputStream protoInput = (CodedInputStream) firstArg;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) secondArg;
                boolean done = false;
                while (!done) {
                    try {
                        // Wire tags: 10 is field 1 length-delimited (one Bundle), 17 is field 2
                        // with wire type 1, the fixed 64-bit type (timestamp), and 26 is field 3
                        // length-delimited (one blob).
                        int tag = protoInput.z();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            // When x() reports false, the field is swapped for the list that q
                            // returns before adding, so the add goes to that list and not the one
                            // the field held before.
                            if (!this.items.x()) {
                                this.items = GeneratedMessageLite.q(this.items);
                            }
                            this.items.add(protoInput.p(Bundle.parser(), extensionRegistry));
                        } else if (tag == 17) {
                            // Here the bit is set before the value is read. If the read throws,
                            // hasTimestamp() reports true while the timestamp keeps its earlier
                            // value.
                            this.bits |= 1;
                            this.timestamp = protoInput.m();
                        } else if (tag == 26) {
                            if (!this.blobs.x()) {
                                this.blobs = GeneratedMessageLite.q(this.blobs);
                            }
                            this.blobs.add(protoInput.j());
                        } else if (!w(tag, protoInput)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Parsing errors leave as unchecked RuntimeExceptions: an
                        // InvalidProtocolBufferException gets h(this) applied, and any other
                        // IOException is first wrapped in a new InvalidProtocolBufferException
                        // with the same message.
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
                    synchronized (Batch.class) {
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(defaultInstance);
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
        // The stream branch and GET_DEFAULT_INSTANCE both break to here and return the shared
        // default instance, not this object.
        return defaultInstance;
    }

    public static final class Builder extends GeneratedMessageLite.Builder<Batch, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(Batch.defaultInstance);
        }
    }
}
