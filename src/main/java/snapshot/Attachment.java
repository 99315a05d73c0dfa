/*
 * Attachment is a protobuf-lite message with two optional fields, a label string from field 1 and
 * a byte payload from field 2, each tracked by a presence bit. The base class drives it through
 * the dispatcher i, passing a MethodToInvoke selector: the branches create instances and builders,
 * combine two Attachments through a visitor, fill fields from a CodedInputStream and lazily build
 * one shared parser. Bundle reads its repeated attachments with parser().
 */
package snapshot;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class Attachment extends GeneratedMessageLite<Attachment, Attachment.Builder> implements MessageLiteOrBuilder {
    private static final Attachment defaultInstance;
    private static volatile Parser<Attachment> parser;
    /**
     * Presence flags: value 1 marks the label as read, value 2 the data. Both are set while
     * reading the stream and OR-ed in during a merge.
     */
    private int bits;
    private ByteString data = ByteString.e;
    private String label = "";

    private Attachment() {
    }

    static {
        Attachment attachment = new Attachment();
        defaultInstance = attachment;
        attachment.p();
    }

    public boolean hasLabel() {
        return (this.bits & 1) == 1;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean hasData() {
        return (this.bits & 2) == 2;
    }

    public ByteString getData() {
        return this.data;
    }

    public static Parser<Attachment> parser() {
        return defaultInstance.d();
    }

    @Override
    protected final Object i(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object firstArg, Object secondArg) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new Attachment();
            case IS_INITIALIZED:
                return defaultInstance;
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) firstArg;
                Attachment attachment = (Attachment) secondArg;
                this.label = visitor.e(hasLabel(), this.label, attachment.hasLabel(), attachment.label);
                this.data = visitor.h(hasData(), this.data, attachment.hasData(), attachment.data);
                // Presence bits are combined only when the visitor is the MergeFromVisitor.a
                // instance; with any other visitor they stay as they were. Example: this.bits 1
                // and the other side's bits 2 give 3.
                if (visitor == GeneratedMessageLite.MergeFromVisitor.a) {
                    this.bits |= attachment.bits;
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
                        // Tags follow the protobuf wire format, which is the field number shifted
                        // left by three plus the wire type. So 10 is field 1 with length-delimited
                        // type 2, 18 is field 2 with the same type, and 0 ends the loop.
                        int tag = protoInput.z();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            // The string goes into a local first, so if reading it throws, neither
                            // the presence bit nor the label changes.
                            String value = protoInput.x();
                            this.bits |= 1;
                            this.label = value;
                        } else if (tag == 18) {
                            this.bits |= 2;
                            this.data = protoInput.j();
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
                // Double-checked locking: the volatile read skips the lock once a parser exists.
                // The second check inside the lock means threads that raced past the first check
                // still create only one parser.
                if (parser == null) {
                    synchronized (Attachment.class) {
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

    public static final class Builder extends GeneratedMessageLite.Builder<Attachment, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(Attachment.defaultInstance);
        }
    }
}
