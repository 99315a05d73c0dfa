/*
 * Bundle is a protobuf-lite message with an optional name string (field 1) and a repeated list of
 * Attachment messages (field 2). Each attachment is parsed with Attachment.parser() and the same
 * extension registry, so reading a Bundle also reads its nested attachments. The dispatcher i
 * covers instance and builder creation, visitor merging and stream reading. Batch parses each of
 * its items with parser().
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
import java.util.List;

public final class Bundle extends GeneratedMessageLite<Bundle, Bundle.Builder> implements MessageLiteOrBuilder {
    private static final Bundle defaultInstance;
    private static volatile Parser<Bundle> parser;
    private Internal.ProtobufList<Attachment> attachments = GeneratedMessageLite.j();
    /**
     * Only the name has a presence bit (value 1); the attachment list has none.
     */
    private int bits;
    private String name = "";

    private Bundle() {
    }

    static {
        // The instance is stored in defaultInstance before p() is called on it, so the Builder
        // constructor and the parser wrap this same object.
        Bundle bundle = new Bundle();
        defaultInstance = bundle;
        bundle.p();
    }

    public List<Attachment> getAttachmentsList() {
        return this.attachments;
    }

    public boolean hasName() {
        return (this.bits & 1) == 1;
    }

    public String getName() {
        return this.name;
    }

    public static Parser<Bundle> parser() {
        return defaultInstance.d();
    }

    @Override
    protected final Object i(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object firstArg, Object secondArg) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new Bundle();
            case IS_INITIALIZED:
                return defaultInstance;
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) firstArg;
                Bundle bundle = (Bundle) secondArg;
                // The visitor gets both sides' presence flags for the name but only the two lists
                // for attachments, and its results replace this object's fields.
                this.name = visitor.e(hasName(), this.name, bundle.hasName(), bundle.name);
                this.attachments = visitor.f(this.attachments, bundle.attachments);
                if (visitor == GeneratedMessageLite.MergeFromVisitor.a) {
                    this.bits |= bundle.bits;
                }
                return this;
            case MAKE_IMMUTABLE:
                this.attachments.h();
                return null;
            case NEW_BUILDER:
                return new Builder();
            case MERGE_FROM_STREAM:
                CodedInputStream protoInput = (CodedInputStream) firstArg;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) secondArg;
                boolean done = false;
                while (!done) {
                    try {
                        // Tag 10 is field 1 length-delimited (the name) and 18 is field 2
                        // length-delimited (one attachment). A tag of 0 ends the loop.
                        int tag = protoInput.z();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            String value = protoInput.x();
                            this.bits |= 1;
                            this.name = value;
                        } else if (tag == 18) {
                            if (!this.attachments.x()) {
                                this.attachments = GeneratedMessageLite.q(this.attachments);
                            }
                            // Every occurrence of tag 18 appends one more Attachment, so repeated
                            // entries accumulate in stream order.
                            this.attachments.add(protoInput.p(Attachment.parser(), extensionRegistry));
                        } else if (!w(tag, protoInput)) {
                            // Any other tag goes to w. A false result ends the loop with the
                            // fields read so far left in place.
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
                    synchronized (Bundle.class) {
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

    public static final class Builder extends GeneratedMessageLite.Builder<Bundle, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            // Builders start from the shared default instance. The constructor is private, so only
            // the NEW_BUILDER branch of this class creates them.
            super(Bundle.defaultInstance);
        }
    }
}
