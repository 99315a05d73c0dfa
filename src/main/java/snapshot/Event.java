/*
 * Event is a protobuf-lite message with three optional scalar fields: a 32-bit priority (field 1),
 * a fixed 64-bit offset (field 2) and a title string (field 3). Its public surface is limited to
 * presence checks and parser(); the field values themselves are reachable only through the visitor
 * and stream branches of the dispatcher i. Record reads its repeated events with parser().
 */
package snapshot;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class Event extends GeneratedMessageLite<Event, Event.Builder> implements MessageLiteOrBuilder {
    private static final Event defaultInstance;
    private static volatile Parser<Event> parser;
    /**
     * Presence flags: 1 for priority, 2 for offset and 4 for title. They follow field number
     * order, not the order in which the fields are declared.
     */
    private int bits;
    private long offset;
    private int priority;
    private String title = "";

    private Event() {
    }

    static {
        Event event = new Event();
        defaultInstance = event;
        event.p();
    }

    public boolean hasPriority() {
        return (this.bits & 1) == 1;
    }

    public boolean hasOffset() {
        return (this.bits & 2) == 2;
    }

    public boolean hasTitle() {
        return (this.bits & 4) == 4;
    }

    public static Parser<Event> parser() {
        return defaultInstance.d();
    }

    @Override
    protected final Object i(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object firstArg, Object secondArg) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new Event();
            case IS_INITIALIZED:
                return defaultInstance;
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) firstArg;
                Event event = (Event) secondArg;
                // Each scalar is given to a visitor method matched to its type (c for int, i for
                // long, e for String), together with both sides' presence flags.
                this.priority = visitor.c(hasPriority(), this.priority, event.hasPriority(), event.priority);
                this.offset = visitor.i(hasOffset(), this.offset, event.hasOffset(), event.offset);
                this.title = visitor.e(hasTitle(), this.title, event.hasTitle(), event.title);
                if (visitor == GeneratedMessageLite.MergeFromVisitor.a) {
                    this.bits |= event.bits;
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
                        // Wire tags: 8 is field 1 with varint type 0, 17 is field 2 with fixed
                        // 64-bit type 1, and 26 is field 3 length-delimited. For example, 17 = 2
                        // << 3 | 1.
                        int tag = protoInput.z();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 8) {
                            // For both numeric fields the bit is set before the read. If the read
                            // throws, the bit stays set over the old value. The title instead goes
                            // through a local first.
                            this.bits |= 1;
                            this.priority = protoInput.n();
                        } else if (tag == 17) {
                            this.bits |= 2;
                            this.offset = protoInput.m();
                        } else if (tag == 26) {
                            String value = protoInput.x();
                            this.bits |= 4;
                            this.title = value;
                        } else if (!w(tag, protoInput)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e.h(this));
                    } catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).h(this));
                    } catch (Throwable t) {
                        // Throwables other than IO errors pass out unchanged.
                        throw t;
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                if (parser == null) {
                    synchronized (Event.class) {
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(defaultInstance);
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
        // Stream reading and GET_DEFAULT_INSTANCE both return the shared default instance from
        // here.
        return defaultInstance;
    }

    public static final class Builder extends GeneratedMessageLite.Builder<Event, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(Event.defaultInstance);
        }
    }
}
